/* Stand-in for the IAIK commons library (not served by any registry): miscellaneous checks and
 * string helpers. */
package at.iaik.commons.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.text.StrSubstitutor;

/**
 * Miscellaneous utility functions.
 */
public final class MiscUtil {

	/** The ISO 3166-1 alpha-2 country codes known to the JDK (upper case). */
	private static final Set<String> COUNTRY_CODES = new HashSet<String>(Arrays.asList(Locale.getISOCountries()));

	private MiscUtil() {

	}

	/**
	 * @return true if the text is null or has length 0.
	 */
	public static boolean isEmpty(String text) {

		return text == null || text.length() == 0;
	}

	/**
	 * @return true if the array is null or has no elements.
	 */
	public static boolean isEmpty(Object[] array) {

		return array == null || array.length == 0;
	}

	public static boolean isNotEmpty(String text) {

		return !isEmpty(text);
	}

	public static boolean isNotEmpty(Object[] array) {

		return !isEmpty(array);
	}

	/**
	 * @return true if every given text is neither null nor empty (false for no texts at all).
	 */
	public static boolean areAllNotEmpty(String... texts) {

		if (isEmpty(texts)) {

			return false;
		}
		for (String text : texts) {

			if (isEmpty(text)) {

				return false;
			}
		}
		return true;
	}

	/**
	 * @return true if every given text is null or empty.
	 */
	public static boolean areAllEmpty(String... texts) {

		if (texts != null) {

			for (String text : texts) {

				if (isNotEmpty(text)) {

					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @throws IllegalArgumentException if the object is null.
	 */
	public static void assertNotNull(Object object, String name) {

		if (object == null) {

			throw new IllegalArgumentException("\"" + name + "\" must not be null.");
		}
	}

	/**
	 * @throws IllegalArgumentException if the array is null or empty.
	 */
	public static void assertNotEmpty(Object[] array, String name) {

		if (isEmpty(array)) {

			throw new IllegalArgumentException("\"" + name + "\" must not be empty.");
		}
	}

	/**
	 * @return true if the text equals one of the candidates.
	 */
	public static boolean in(String text, String[] candidates) {

		if (candidates != null) {

			for (String candidate : candidates) {

				if (text == null ? candidate == null : text.equals(candidate)) {

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return true if the text equals one of the candidates, ignoring case.
	 */
	public static boolean inIgnoreCase(String text, String[] candidates) {

		if (candidates != null) {

			for (String candidate : candidates) {

				if (text == null ? candidate == null : text.equalsIgnoreCase(candidate)) {

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks for an ISO 3166-1 alpha-2 country code, ignoring case (e.g. "AT" and "at").
	 */
	public static boolean isValidCountryCode(String code) {

		return isValidCountryCode(code, true);
	}

	/**
	 * Checks for an ISO 3166-1 alpha-2 country code.
	 * 
	 * @param ignoreCase
	 *          if false, only the upper case form (e.g. "AT") is accepted.
	 */
	public static boolean isValidCountryCode(String code, boolean ignoreCase) {

		if (code == null || code.length() != 2) {

			return false;
		}
		return COUNTRY_CODES.contains(ignoreCase ? code.toUpperCase(Locale.ENGLISH) : code);
	}

	/**
	 * Replaces references to system properties (<code>${name}</code>) in the text. Unknown
	 * references are left as they are.
	 */
	public static String substituteSysProps(String text) {

		return text == null ? null : StrSubstitutor.replaceSystemProperties(text);
	}

	/**
	 * Returns a copy of the properties with system property references in every value replaced.
	 */
	public static Properties substituteSysProps(Properties properties) {

		if (properties == null) {

			return null;
		}
		Properties result = new Properties();
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {

			Object value = entry.getValue();
			result.put(entry.getKey(), value instanceof String ? substituteSysProps((String) value) : value);
		}
		return result;
	}

	/**
	 * Removes one leading slash, e.g. "/eid" becomes "eid".
	 */
	public static String removePrecedingSlash(String text) {

		return text != null && text.startsWith("/") ? text.substring(1) : text;
	}
}
