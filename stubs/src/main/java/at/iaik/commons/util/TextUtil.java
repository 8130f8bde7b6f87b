/* Stand-in for the IAIK commons library (not served by any registry): text preparation. */
package at.iaik.commons.util;

/**
 * Text utility functions.
 */
public final class TextUtil {

	private TextUtil() {

	}

	/**
	 * Collapses every run of white space (including line breaks) to one blank and trims the text,
	 * e.g. for wrapping it anew.
	 * 
	 * @return the normalized text, or null for null.
	 */
	public static String normalizeText(String text) {

		return text == null ? null : text.replaceAll("\\s+", " ").trim();
	}

	/**
	 * Prepares a configured message text: the escape sequences "\n" and "\t" written as two
	 * characters become line break and tab, and the text is trimmed.
	 * 
	 * @return the prepared text, or null for null.
	 */
	public static String prepareMessageText(String text) {

		if (text == null) {

			return null;
		}
		return text.trim().replace("\\n", "\n").replace("\\t", "\t");
	}
}
