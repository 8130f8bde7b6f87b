/*
 * Stand-in for the STORK messages library (not served by any registry): thrown when a SAML object
 * fails validation.
 */
package eu.evratec.vidp.messages.exception;

/**
 * A SAML object failed validation.
 */
public class SAMLValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public SAMLValidationException(String message) {
		super(message);
	}

	public SAMLValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
