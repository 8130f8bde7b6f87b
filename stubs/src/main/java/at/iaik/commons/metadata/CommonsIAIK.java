/* Stand-in for the IAIK commons library (not served by any registry): one-time initialization of the
 * commons library. */
package at.iaik.commons.metadata;

import org.apache.log4j.Logger;

/**
 * Library-wide initialization.
 */
public final class CommonsIAIK {

	private static final Logger LOG = Logger.getLogger(CommonsIAIK.class);

	private static boolean inited = false;

	private CommonsIAIK() {

	}

	/**
	 * Initializes the library once; later calls do nothing. Logs the runtime the library runs on.
	 */
	public static synchronized void init() {

		if (!inited) {
			LOG.info("Commons library initialized (Java " + System.getProperty("java.version") + ", "
					+ System.getProperty("java.vendor") + ", default locale " + java.util.Locale.getDefault() + ").");
			inited = true;
		}
	}
}
