/*
 * Stand-in for the IAIK JCE library (not served by any registry): the byte array helpers the
 * connector uses (hexadecimal and Base64 text). The JDK does the Base64 work.
 */
package iaik.utils;

import java.util.Base64;

/**
 * Byte array to text conversions.
 */
public final class Util {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private Util() {
	}

	/**
	 * Returns the bytes as upper case hexadecimal digits, two per byte, with the separator
	 * between two bytes (e.g. <code>toString(new byte[] {1, (byte) 0xab}, ":")</code> gives
	 * "01:AB").
	 *
	 * @param bytes the bytes to format
	 * @param separator the text put between two bytes
	 * @return the hexadecimal text
	 */
	public static String toString(byte[] bytes, String separator) {
		StringBuilder sb = new StringBuilder(bytes.length * (2 + separator.length()));
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]).append(HEX_DIGITS[bytes[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * Returns the bytes Base64 encoded (RFC 2045 alphabet, padded, on a single line).
	 *
	 * @param bytes the bytes to encode
	 * @return the Base64 text
	 */
	public static String toBase64String(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}
}
