/* Stand-in for the IAIK commons library (not served by any registry): resource reading. */
package at.iaik.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Input/output utility functions.
 */
public final class IOUtil {

	private IOUtil() {

	}

	/**
	 * Opens a resource given as an existing file path, as a URL (e.g. "file:", "http:", "jar:"),
	 * or as a class path resource (with or without "classpath:" in front).
	 * 
	 * @return the opened stream, or null if uri is null or empty.
	 * @throws FileNotFoundException
	 *           if the resource cannot be found.
	 */
	public static InputStream getResourceAsStream(String uri) throws IOException {

		if (uri == null || uri.trim().length() == 0) {

			return null;
		}
		uri = uri.trim();
		String name = uri.startsWith("classpath:") ? uri.substring("classpath:".length()) : uri;
		if (name == uri) {

			File file = new File(uri);
			if (file.isFile()) {

				return new FileInputStream(file);
			}
			// Two or more letters before the colon: a URL scheme (one letter would be a drive).
			if (uri.matches("[A-Za-z][A-Za-z0-9+.-]+:.*")) {

				return new URL(uri).openStream();
			}
		}
		if (name.startsWith("/")) {

			name = name.substring(1);
		}
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		InputStream in = cl != null ? cl.getResourceAsStream(name) : null;
		if (in == null) {

			in = IOUtil.class.getClassLoader().getResourceAsStream(name);
		}
		if (in == null) {

			throw new FileNotFoundException("Resource \"" + uri + "\" not found.");
		}
		return in;
	}

	/**
	 * Reads the stream to its end and closes it.
	 * 
	 * @return the data read, or null if the stream is null.
	 */
	public static byte[] toByteArray(InputStream in) throws IOException {

		if (in == null) {

			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {

				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
		finally {
			in.close();
		}
	}
}
