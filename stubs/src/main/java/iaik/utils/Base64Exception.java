/*
 * Stand-in for the IAIK JCE library (not served by any registry): the exception signalling
 * malformed Base64 data.
 */
package iaik.utils;

import java.io.IOException;

/**
 * Thrown when data to be Base64 decoded is not valid Base64.
 */
public class Base64Exception extends IOException {

	private static final long serialVersionUID = 1L;

	public Base64Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
