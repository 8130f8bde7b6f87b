/*
 * Checks that every key CommonConfiguration reads is present and well-formed, using the inherited
 * helpers over three fixed key arrays. It runs when AssembledConfiguration.validateConfiguration
 * iterates its registered validators.
 */
package eu.evratec.mw.common.config;

import eu.evratec.mw.common.exceptions.ConfigurationException;

/**
 * Validates common configuration properties.
 */
public class CommonConfigurationValidator extends AbstractConfigurationValidator implements ConfigurationValidator {

	/**
	 * These values must be non-empty, not merely present.
	 */
	private static final String[] REQUIRED_STRING_PROPERTIES = {
			CommonConfiguration.PROPERTY_KEY_MOASPSS_CONFIG_PATH,
			CommonConfiguration.PROPERTY_KEY_MOASPSS_TRUSTPROFILEID,
			CommonConfiguration.PROPERTY_KEY_ERROR_PAGE
			};

	private static final String[] REQUIRED_BOOLEAN_PROPERTIES = {
			CommonConfiguration.PROPERTY_KEY_ENABLE_HTTP,
			CommonConfiguration.PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_GIVEN_NAME,
			CommonConfiguration.PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_SUR_NAME,
			CommonConfiguration.PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_DATE_OF_BIRTH,
			CommonConfiguration.PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_IDENTIFIER,
			CommonConfiguration.PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_NATIONALITY,
			CommonConfiguration.PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_AGE,
			CommonConfiguration.PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_ISAGEOVER
			};

	/**
	 * Each value must parse with Integer.parseInt, so "30" passes, while "30s" or an absent key
	 * throws. An empty value fails parsing as well.
	 */
	private static final String[] REQUIRED_INTEGER_PROPERTIES = {
			CommonConfiguration.PROPERTY_KEY_SESSIONSTORE_TIMEOUT,
			CommonConfiguration.PROPERTY_KEY_ASSERTIONSTORE_TIMEOUT,
			CommonConfiguration.PROPERTY_KEY_ASSERTION_BUILDER_CONDITIONS_NOTONORAFTER,
			CommonConfiguration.PROPERTY_KEY_ASSERTION_BUILDER_SUBJ_CONF_DATA_NOTONORAFTER
			};

	/**
	 * Calls all methods to validate the different kind of properties. Throws
	 * ConfigurationException if a property does not exist or has the wrong type.
	 * 
	 */
	public void validate() throws ConfigurationException {
		// The order only decides which error is reported, since the first failing key throws and
		// the later groups are not checked.
		validateBooleanProperties(REQUIRED_BOOLEAN_PROPERTIES);
		validateIntegerProperties(REQUIRED_INTEGER_PROPERTIES);
		validateStringProperties(REQUIRED_STRING_PROPERTIES);
	}


}
