package eu.evratec.mw.common.config;

/**
 * Exception thrown when an error occurs during configuration initialization
 * 
 * 
 */
public class ConfigurationInitializationException extends Exception {

	/**
	 * Needed because Exception is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor.
	 */
	public ConfigurationInitializationException() {
		super();
	}

	/**
	 * Constructor that accepts a message
	 * 
	 * @param message
	 *            the message
	 */
	public ConfigurationInitializationException(String message) {
		super(message);
	}

	/**
	 * Constructor that accepts an Exception.
	 * 
	 * @param exception
	 *            the exception
	 */
	public ConfigurationInitializationException(Exception exception) {
		// Without a separate message, the cause's toString becomes the message.
		super(exception);
	}

	/**
	 * Constructor that accepts a message and an Exception
	 * 
	 * @param message
	 *            the message
	 * @param exception
	 *            the exception
	 */
	public ConfigurationInitializationException(String message, Exception exception) {
		// AssembledConfiguration.initializeConfigurations wraps this exception into a
		// ConfigurationException.
		super(message, exception);
	}

}
