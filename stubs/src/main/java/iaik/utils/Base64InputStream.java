/*
 * Stand-in for the IAIK JCE library (not served by any registry): an input stream that Base64
 * decodes (or encodes) the stream it reads. The JDK does the Base64 work.
 */
package iaik.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

/**
 * Reads the underlying stream and returns its Base64 decoded bytes (or, when created for
 * encoding, its Base64 encoding). Line breaks and other white space in Base64 input are ignored;
 * any other character outside the Base64 alphabet raises a {@link Base64Exception}.
 * The underlying stream is read completely on the first read.
 */
public class Base64InputStream extends InputStream {

	private final InputStream in;
	private final boolean decode;
	private InputStream result;

	/**
	 * @param in the stream to read
	 * @param decode <code>true</code> to decode Base64 text, <code>false</code> to encode bytes
	 */
	public Base64InputStream(InputStream in, boolean decode) {
		this.in = in;
		this.decode = decode;
	}

	private InputStream result() throws IOException {
		if (result == null) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) != -1;) {
				if (!decode) {
					buffer.write(chunk, 0, n);
					continue;
				}
				for (int i = 0; i < n; i++) {
					if (!Character.isWhitespace((char) (chunk[i] & 0xff))) {
						buffer.write(chunk[i]);
					}
				}
			}
			byte[] data = buffer.toByteArray();
			if (decode) {
				try {
					data = Base64.getDecoder().decode(data);
				} catch (IllegalArgumentException e) {
					throw new Base64Exception("Invalid Base64 data: " + e.getMessage(), e);
				}
			} else {
				data = Base64.getMimeEncoder().encode(data);
			}
			result = new ByteArrayInputStream(data);
		}
		return result;
	}

	@Override
	public int read() throws IOException {
		return result().read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return result().read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
