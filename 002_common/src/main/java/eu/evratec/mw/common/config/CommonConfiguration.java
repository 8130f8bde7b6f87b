/*
 * Gives typed access to the common properties by reading each key from the shared
 * AssembledConfiguration on every call, so nothing is cached here. registerConfiguration must run
 * before AssembledConfiguration.assembleConfiguration, because resources registered after assembly
 * are ignored. The getters then need assembly to have happened, since the shared configuration
 * object is only created there. Checking of these keys is done by CommonConfigurationValidator,
 * which registerConfiguration adds to the validation pass.
 */
package eu.evratec.mw.common.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hold common configuration properties
 * 
 */
public class CommonConfiguration {
	/**
	 * Names the system property whose value, if set, is a file path. That file is loaded ahead of
	 * the bundled defaults, so its entries override them, while system properties themselves still
	 * take precedence over both.
	 */
	private static final String COMMON_CONFIG_SYSTEM_PROPERTY = "config.common";
	private static final String DEFAULT_COMMON_CONFIG = "commons_default.properties";
	public static final String PROPERTY_KEY_ENABLE_HTTP = "common.http.enable";
	public static final String PROPERTY_KEY_SESSIONSTORE_TIMEOUT = "common.sessionstore.timeout";
	public static final String PROPERTY_KEY_ASSERTIONSTORE_TIMEOUT = "common.assertionstore.timeout.seconds";
	public static final String PROPERTY_KEY_MOASPSS_CONFIG_PATH = "common.moa.spss.config.path";
	public static final String PROPERTY_KEY_MOASPSS_TRUSTPROFILEID = "common.moa.spss.trustprofileid";
	public final static String PROPERTY_KEY_ASSERTION_BUILDER_SUBJ_CONF_DATA_NOTONORAFTER = "common.saml2.assertionbuilder.subjectconfirmationdata.notonorafter";
	public final static String PROPERTY_KEY_ASSERTION_BUILDER_CONDITIONS_NOTONORAFTER = "common.saml2.assertionbuilder.conditions.notonorafter";
	public final static String PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_GIVEN_NAME = "common.saml2.assertionbuilder.attributes.withheld.givenname";
	public final static String PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_SUR_NAME = "common.saml2.assertionbuilder.attributes.withheld.surname";
	public final static String PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_DATE_OF_BIRTH = "common.saml2.assertionbuilder.attributes.withheld.dateofbirth";
	public final static String PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_IDENTIFIER = "common.saml2.assertionbuilder.attributes.withheld.identifier";
	public final static String PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_NATIONALITY = "common.saml2.assertionbuilder.attributes.withheld.nationality";
	public final static String PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_AGE = "common.saml2.assertionbuilder.attributes.withheld.age";
	public final static String PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_ISAGEOVER = "common.saml2.assertionbuilder.attributes.withheld.isageover";
	public final static String PROPERTY_KEY_ERROR_PAGE = "common.error.page";
	static final Logger log = LoggerFactory.getLogger(CommonConfiguration.class);

	/**
	 * Singleton pattern.
	 */
	private static CommonConfiguration instance = new CommonConfiguration();

	/**
	 * Method to retrieve the single instance of this class.
	 */
	public static CommonConfiguration getInstance() {
		// The instance is created eagerly when the class loads, so every caller gets the same
		// stateless object.
		return instance;
	}

	/**
	 * Private constructor to ensure that only one can be created.
	 */
	private CommonConfiguration() {
	}

	/**
	 * Like the other int and boolean getters, this relies on validation having passed earlier,
	 * because the library's conversion throws when a value is absent or not convertible.
	 */
	public int getSAMLSubjectConfirmationDataNotOnOrAfter() {
		return AssembledConfiguration
				.getIntegerProperty(PROPERTY_KEY_ASSERTION_BUILDER_SUBJ_CONF_DATA_NOTONORAFTER);
	}

	public int getSAMLConditionsNotOnOrAfter() {
		return AssembledConfiguration.getIntegerProperty(PROPERTY_KEY_ASSERTION_BUILDER_CONDITIONS_NOTONORAFTER);
	}

	public boolean getSAMLAssertionWithheldGivenName() {
		return AssembledConfiguration.getBooleanProperty(PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_GIVEN_NAME);
	}

	public boolean getSAMLAssertionWithheldSurName() {
		return AssembledConfiguration.getBooleanProperty(PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_SUR_NAME);
	}

	public boolean getSAMLAssertionWithheldDateOfBirth() {
		return AssembledConfiguration.getBooleanProperty(PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_DATE_OF_BIRTH);
	}

	public boolean getSAMLAssertionWithheldIdentifier() {
		return AssembledConfiguration.getBooleanProperty(PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_IDENTIFIER);
	}

	public boolean getSAMLAssertionWithheldNationality() {
		return AssembledConfiguration.getBooleanProperty(PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_NATIONALITY);
	}

	public boolean getSAMLAssertionWithheldAge() {
		return AssembledConfiguration.getBooleanProperty(PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_AGE);
	}

	public boolean getSAMLAssertionWithheldIsAgeOver() {
		return AssembledConfiguration.getBooleanProperty(PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_ISAGEOVER);
	}

	public String getMOASPSSConfigPath() {
		return AssembledConfiguration.getStringProperty(PROPERTY_KEY_MOASPSS_CONFIG_PATH);
	}

	public String getMOASPSSTrustProfileID() {
		return AssembledConfiguration.getStringProperty(PROPERTY_KEY_MOASPSS_TRUSTPROFILEID);
	}

	/**
	 * The stored value is multiplied by 1000, so 300 gives 300000, while the session store timeout
	 * below is returned unscaled. Both keys are validated with Integer.parseInt, so a value
	 * outside int range fails validation even though it is read as long.
	 */
	public long getAssertionStoreTimeout() {
		return AssembledConfiguration.getLongProperty(PROPERTY_KEY_ASSERTIONSTORE_TIMEOUT) * 1000;
	}

	public long getSessionStoreTimeout() {
		return AssembledConfiguration.getLongProperty(PROPERTY_KEY_SESSIONSTORE_TIMEOUT);
	}

	public String getErrorPage() {
		return AssembledConfiguration.getStringProperty(PROPERTY_KEY_ERROR_PAGE);
	}

	public boolean isHttpEnabled() {
		return AssembledConfiguration.getBooleanProperty(PROPERTY_KEY_ENABLE_HTTP);
	}

    /**
     * Both registrations append to static lists, so calling this twice registers the resource and
     * the validator twice.
     */
    public static void registerConfiguration() {
        AssembledConfiguration.registerResource(new ConfigurationResource(DEFAULT_COMMON_CONFIG, COMMON_CONFIG_SYSTEM_PROPERTY));
        AssembledConfiguration.registerValidator(new CommonConfigurationValidator());
    }

}
