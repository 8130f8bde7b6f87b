/* Stand-in for the IAIK commons library (not served by any registry): one "is age over" result. */
package at.iaik.commons.xmlschema.saml;

/**
 * The result of an "is the person at least <em>age</em> years old" check.
 */
public class AgeOverData {

	private final Integer age;

	private final boolean fulfilled;

	/**
	 * @param age
	 *          the age asked for, or null if unknown.
	 * @param fulfilled
	 *          whether the person is at least that old.
	 */
	public AgeOverData(Integer age, boolean fulfilled) {

		this.age = age;
		this.fulfilled = fulfilled;
	}

	public Integer getAge() {

		return age;
	}

	public boolean isFulfilled() {

		return fulfilled;
	}

	/**
	 * @return e.g. "18:true", or "true" without age.
	 */
	@Override
	public String toString() {

		return (age != null ? age + ":" : "") + fulfilled;
	}
}
