/* Stand-in for the IAIK commons library (not served by any registry): data conversions. */
package at.iaik.commons.util;

import java.util.Base64;

/**
 * Conversion utility functions.
 */
public final class ConvertUtil {

	private ConvertUtil() {

	}

	/**
	 * Encodes the data in Base64 (with padding).
	 * 
	 * @param singleLine
	 *          true: one line; false: lines of 76 characters separated by CRLF (MIME).
	 * @param urlSafe
	 *          true: the URL and file name safe alphabet ('-' and '_' instead of '+' and '/').
	 */
	public static String toBase64String(byte[] data, boolean singleLine, boolean urlSafe) {

		String encoded = (urlSafe ? Base64.getUrlEncoder() : Base64.getEncoder()).encodeToString(data);
		return singleLine ? encoded : encoded.replaceAll("(.{76})(?=.)", "$1\r\n");
	}
}
