/*
 * Stand-in for the MOA-SP signature verification library (not served by any registry): the
 * exception raised when a verification request cannot be processed (no signature at the given
 * location, no signing certificate, unknown trust profile, unreadable configuration ...).
 * A signature that is processed but found invalid or untrusted is no exception; it is reported
 * through the check codes of the response.
 */
package at.gv.egovernment.moa.spss;

/**
 * A verification request could not be processed.
 */
public class MOAException extends Exception {

	private static final long serialVersionUID = 1L;

	public MOAException(String message) {
		super(message);
	}

	public MOAException(String message, Throwable cause) {
		super(message, cause);
	}
}
