/* Stand-in for the IAIK commons library (not served by any registry): the exception raised when a
 * configuration cannot be loaded or is invalid. */
package at.iaik.commons.jconfig;

/**
 * Thrown if a configuration could not be found, could not be read or is invalid.
 */
public class JConfigDefaultConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception.
	 * 
	 * @param message
	 *            the message.
	 */
	public JConfigDefaultConfigurationException(String message) {

		super(message);
	}

	/**
	 * Creates a new exception.
	 * 
	 * @param message
	 *            the message.
	 * @param cause
	 *            the cause.
	 */
	public JConfigDefaultConfigurationException(String message, Throwable cause) {

		super(message, cause);
	}
}
