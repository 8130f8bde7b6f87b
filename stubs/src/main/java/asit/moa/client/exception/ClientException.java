/* Stand-in for the MOA-ID client library (not served by any registry): the exception of a failed
 * call of the eID login service client. */
package asit.moa.client.exception;

/**
 * Signals that the eID login service could not be asked or gave no usable answer.
 */
public class ClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClientException(String message) {

		super(message);
	}

	public ClientException(String message, Throwable cause) {

		super(message, cause);
	}
}
