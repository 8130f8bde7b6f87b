/*
 * Stand-in for the IAIK ECC library (not served by any registry): the elliptic curve provider
 * the connector registers at start-up. It offers no algorithms of its own; elliptic curve
 * algorithms (EC key factories, ECDSA) are served by the JDK's providers.
 */
package iaik.security.ecc.provider;

import java.security.Provider;
import java.security.Security;

/**
 * Security provider registered under the name {@value #PROVIDER_NAME}.
 */
public final class ECCProvider extends Provider {

	private static final long serialVersionUID = 1L;

	/** Name under which this provider is registered. */
	public static final String PROVIDER_NAME = "IAIK_ECC";

	public ECCProvider() {
		super(PROVIDER_NAME, 1.0, "Stand-in elliptic curve provider; algorithms are served by the JDK providers");
	}

	/**
	 * Registers this provider after the providers already installed, so that the JDK's own
	 * providers keep their precedence. Calling it again does nothing.
	 */
	public static void addAsProvider() {
		if (Security.getProvider(PROVIDER_NAME) == null) {
			Security.addProvider(new ECCProvider());
		}
	}
}
