/* Stand-in for the IAIK commons library (not served by any registry): logging of the platform's
 * character encodings. */
package at.iaik.commons.util;

import java.nio.charset.Charset;

import org.apache.log4j.Logger;

/**
 * Encoding utility functions.
 */
public final class EncodingUtil {

	private EncodingUtil() {

	}

	/**
	 * Logs (level info) the default charset and the encoding related system properties.
	 */
	public static void logEncoding(Logger log) {

		log.info("Default charset: " + Charset.defaultCharset().name() + ", file.encoding = "
				+ System.getProperty("file.encoding") + ", sun.jnu.encoding = " + System.getProperty("sun.jnu.encoding"));
	}
}
