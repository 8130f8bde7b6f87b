/* Stand-in for the IAIK commons library (not served by any registry): hashing and random text. */
package at.iaik.commons.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Cryptographic utility functions.
 */
public final class CryptUtil {

	private static final SecureRandom RANDOM = new SecureRandom();

	private CryptUtil() {

	}

	/**
	 * Calculates the digest of the data and returns it Base64 encoded (one line).
	 * 
	 * @param algorithm
	 *          a JCA digest name, e.g. "SHA" (SHA-1) or "SHA-256".
	 * @throws IllegalArgumentException
	 *           if the algorithm is not available.
	 */
	public static String calcBase64Hash(byte[] data, String algorithm) {

		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance(algorithm).digest(data));
		}
		catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("Digest algorithm \"" + algorithm + "\" not available.", e);
		}
	}

	/**
	 * Returns a text of the given length made of characters randomly (SecureRandom) chosen from the
	 * alphabet.
	 */
	public static String calcRandomText(String alphabet, int length) {

		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {

			sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
		}
		return sb.toString();
	}
}
