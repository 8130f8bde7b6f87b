/*
 * Stand-in for the IAIK JCE library (not served by any registry): the provider class the
 * connector registers at start-up. It offers no algorithms of its own; every algorithm the
 * connector asks for (SHA-1, SHA-256, RSA, X.509 ...) is served by the JDK's providers.
 */
package iaik.security.provider;

import java.security.Provider;
import java.security.Security;

/**
 * Security provider registered under the name {@value #PROVIDER_NAME}.
 */
public final class IAIK extends Provider {

	private static final long serialVersionUID = 1L;

	/** Name under which this provider is registered. */
	public static final String PROVIDER_NAME = "IAIK";

	public IAIK() {
		super(PROVIDER_NAME, 1.0, "Stand-in provider; algorithms are served by the JDK providers");
	}

	/**
	 * Registers this provider after the providers already installed, so that the JDK's own
	 * providers keep their precedence. Calling it again does nothing.
	 */
	public static void addAsProvider() {
		if (Security.getProvider(PROVIDER_NAME) == null) {
			Security.addProvider(new IAIK());
		}
	}
}
