package eu.evratec.mw.common.exceptions;

/**
 * Exception thrown by the configuration validators if a property is missing or invalid.
 * AssembledConfiguration.validateConfiguration wraps it into the Commons Configuration type.
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}
}
