package eu.evratec.mw.common.exceptions;

/**
 * Exception thrown if a received message or assertion fails a security check
 * (signature, format, issuer, subject confirmation, conditions).
 */
public class SecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	public SecurityException(String message) {
		super(message);
	}

	public SecurityException(String message, Exception exception) {
		super(message, exception);
	}
}
