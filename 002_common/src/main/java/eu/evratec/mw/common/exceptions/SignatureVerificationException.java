package eu.evratec.mw.common.exceptions;

/**
 * Exception thrown if a signature verification is not successful
 * this is a subclass of Exception
 */
public class SignatureVerificationException extends Exception {

	private static final long serialVersionUID = 1L;

	public SignatureVerificationException() {
		super();
	}
	
	public SignatureVerificationException(String m) {
		super(m);
	}
	
	/**
	 * With only a cause, Throwable sets the message to the cause's toString().
	 */
	public SignatureVerificationException(Exception e) {
		super(e);
	}
	
	public SignatureVerificationException(String m, Exception e) {
		super(m, e);
	}
}
