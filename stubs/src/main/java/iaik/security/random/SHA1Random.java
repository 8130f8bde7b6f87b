/*
 * Stand-in for the IAIK JCE library (not served by any registry): a SHA-1 based pseudo random
 * generator. The random bytes come from the JDK's "SHA1PRNG" SecureRandom (self-seeded from the
 * platform's entropy source).
 */
package iaik.security.random;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * SecureRandom using the SHA-1 PRNG; instantiable through its public no-argument constructor.
 */
public class SHA1Random extends SecureRandom {

	private static final long serialVersionUID = 1L;

	/** Name of the JDK algorithm doing the work. */
	private static final String ALGORITHM = "SHA1PRNG";

	/** The JDK generator all calls go to. */
	private final SecureRandom delegate;

	public SHA1Random() {
		try {
			delegate = SecureRandom.getInstance(ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(ALGORITHM + " is not available", e);
		}
	}

	@Override
	public void nextBytes(byte[] bytes) {
		delegate.nextBytes(bytes);
	}
}
