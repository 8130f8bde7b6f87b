/* Stand-in for the MOA-ID client library (not served by any registry): SSL set-up for client
 * connections. */
package asit.common;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Common utility functions.
 */
public final class Utils {

	private Utils() {

	}

	/**
	 * Creates an SSLSocketFactory that authenticates with the client key store and trusts the
	 * certificates of the trust store.
	 * 
	 * @param keyStoreData
	 *          the client key store (its key password is the key store password)
	 * @param trustStoreData
	 *          the trust store
	 */
	public static SSLSocketFactory configureHTTPSConnection(InputStream keyStoreData, String keyStorePassword,
			String keyStoreType, InputStream trustStoreData, String trustStorePassword, String trustStoreType)
			throws GeneralSecurityException, IOException {

		char[] keyPassword = keyStorePassword != null ? keyStorePassword.toCharArray() : null;
		KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		keyStore.load(keyStoreData, keyPassword);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, keyPassword);

		KeyStore trustStore = KeyStore.getInstance(trustStoreType);
		trustStore.load(trustStoreData, trustStorePassword != null ? trustStorePassword.toCharArray() : null);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trustStore);

		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context.getSocketFactory();
	}
}
