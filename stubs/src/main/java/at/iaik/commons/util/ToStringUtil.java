/* Stand-in for the IAIK commons library (not served by any registry): textual forms of arrays
 * and collections. */
package at.iaik.commons.util;

import java.util.Collection;

/**
 * Utility functions for creating textual representations.
 */
public final class ToStringUtil {

	private ToStringUtil() {

	}

	/**
	 * @return e.g. "[a, b]", or "null" for null.
	 */
	public static String toString(Object[] array) {

		return array == null ? "null" : "[" + toString(array, ", ", "") + "]";
	}

	/**
	 * @return e.g. "[a, b]", or "null" for null.
	 */
	public static String toString(Collection<?> collection) {

		return collection == null ? "null" : toString(collection.toArray());
	}

	/**
	 * Joins the elements, each enclosed in quote, separated by separator, e.g. ("a", "b"), ", ",
	 * "\"" gives <code>"a", "b"</code>.
	 * 
	 * @return the joined text, empty for null or no elements.
	 */
	public static String toString(Object[] array, String separator, String quote) {

		StringBuilder sb = new StringBuilder();
		if (array != null) {

			for (int i = 0; i < array.length; i++) {

				if (i > 0) {

					sb.append(separator);
				}
				sb.append(quote).append(array[i]).append(quote);
			}
		}
		return sb.toString();
	}
}
