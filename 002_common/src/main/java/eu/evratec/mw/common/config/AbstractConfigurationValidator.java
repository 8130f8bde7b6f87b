package eu.evratec.mw.common.config;

import eu.evratec.mw.common.exceptions.ConfigurationException;
import eu.evratec.mw.common.utils.StringUtils;

/**
 * This class holds some useful methods for the derived validator classes.
 *
 */
public abstract class AbstractConfigurationValidator {
	/**
	 * Validates the string configuration properties. Throws ConfigurationException
	 * if a property isn't in the configuration or if it has an empty value.
	 * <p>
	 * Properties not in the property list won't be validated.
	 * 
	 * @param properties
	 *            The list of property keys to validate.
	 * @throws ConfigurationException
	 *             If the validation failed.
	 */
	protected void validateStringProperties(String[] properties) throws ConfigurationException {
		// The loop stops at the first bad key, so later keys in the list are not checked or
		// reported.
		for (String property : properties) {
			String result = AssembledConfiguration.getStringProperty(property);

			if (StringUtils.isEmpty(result)) {
				throw new ConfigurationException("Missing or invalid configuration property " + property);
			}
		}
	}

	/**
	 * Validates the integer configuration properties. Throws ConfigurationException
	 * if a property isn't in the configuration or if it doesn't have an integer
	 * value.
	 * <p>
	 * Properties not in the property list won't be validated.
	 * 
	 * @param properties
	 *            The list of property keys to validate.
	 * @throws ConfigurationException
	 *             If the validation failed.
	 */
	protected void validateIntegerProperties(String[] properties) throws ConfigurationException {
		for ( String property : properties) {
			String result = AssembledConfiguration.getStringProperty(property);
			// Checked separately because Integer.parseInt(null) would also throw
			// NumberFormatException and give the less useful "Invalid" message.
			if (result == null) {
				throw new ConfigurationException("Missing configuration property " + property);
			}

			try {
				// Only the syntax is checked and the value is discarded. parseInt does not trim
				// and rejects anything outside the int range, so " 30" fails and so does a timeout
				// too large for int, even one later read as long.
				Integer.parseInt(result);
			} 
			catch (NumberFormatException e) {
				throw new ConfigurationException("Invalid configuration property " + property);
			}
		}
	}

	/**
	 * Validates the boolean configuration properties. Throws
	 * ConfigurationException if a property isn't in the configuration or if it
	 * doesn't have a boolean value.
	 * <p>
	 * Properties not in the property list won't be validated.
	 * 
	 * @param properties
	 *            The list of property keys to validate.
	 * @throws ConfigurationException
	 *             If the validation failed.
	 */
	protected void validateBooleanProperties(String[] properties) throws ConfigurationException {
		for (String property : properties) {
			String result = AssembledConfiguration.getStringProperty(property);

			if (result == null) {
				throw new ConfigurationException("Missing or invalid configuration boolean property " + property);
			}

			// Surrounding spaces are dropped and case is ignored, so " TRUE " passes. Any other
			// spelling is rejected here.
			result = result.trim();
			if (!result.equalsIgnoreCase("true") && !result.equalsIgnoreCase("false")) {
				throw new ConfigurationException("Invalid configuration property " + property);
			}
		}
	}

}
