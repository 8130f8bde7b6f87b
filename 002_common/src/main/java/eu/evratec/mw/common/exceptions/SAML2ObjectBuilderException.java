/*
 * Checked exception holding a message, a cause or both, with each constructor passing straight to
 * Exception.
 */
package eu.evratec.mw.common.exceptions;

public class SAML2ObjectBuilderException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public SAML2ObjectBuilderException() {
		super();
	}

	/**
	 * With only a cause, the message becomes the cause's toString.
	 */
	public SAML2ObjectBuilderException(Exception exception) {
		super(exception);
	}

	public SAML2ObjectBuilderException(String message, Exception exception) {
		super(message, exception);
	}

	public SAML2ObjectBuilderException(String message) {
		super(message);
	}
}
