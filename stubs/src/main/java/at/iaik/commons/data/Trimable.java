/* Stand-in for the IAIK commons library (not served by any registry): objects whose text fields can
 * be stripped of leading and trailing whitespace. */
package at.iaik.commons.data;

/**
 * Implemented by objects (e.g. form beans) whose text fields can be trimmed.
 */
public interface Trimable {

	/**
	 * Removes leading and trailing whitespace from the text fields of this object.
	 */
	void trim();
}
