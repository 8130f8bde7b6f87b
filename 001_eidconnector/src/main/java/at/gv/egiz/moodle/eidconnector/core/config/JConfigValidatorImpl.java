/*
 * Checks the loaded eid-connector configuration category by category before Configuration.init
 * accepts it. Configuration.init builds this validator, calls validate() and throws if
 * getMaxSeverity() is ERROR or worse, so the Level passed to each check decides whether a missing
 * or malformed entry only gets logged or stops startup. doValidate runs one private method per
 * top-level category, and nested categories (moaid, auth, eid-http-header-mappings) are walked in
 * loops. Checks done directly rather than through an assert helper log the problem themselves and
 * then raise the recorded severity with updateMaxSeverity.
 */
package at.gv.egiz.moodle.eidconnector.core.config;

import at.iaik.commons.jconfig.JConfigDefaultConfiguration;
import at.iaik.commons.jconfig.JConfigDefaultValidator;
import at.iaik.commons.util.JConfigUtil;
import at.iaik.commons.util.MiscUtil;

import java.net.URL;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jconfig.Category;

/**
 * Validator for the eid-connector configuration.
 */
public class JConfigValidatorImpl extends JConfigDefaultValidator {

	/** Class logger. */
    private Logger log = Logger.getLogger(getClass());

	/**
	 * Creates a new instance of JConfigDefaultValidator.
	 * 
	 * @param cfg
	 *            the JConfig configuration
	 */
	public JConfigValidatorImpl(JConfigDefaultConfiguration cfg) {

		super(cfg);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.iaik.commons.jconfig.JConfigDefaultValidator#getApplicationName()
	 */
	@Override
	public String getApplicationName() {

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.iaik.commons.jconfig.JConfigDefaultValidator#doValidate()
	 */
	@Override
	public void doValidate() {

		// There is no early return when this check fails, so every later category check still runs
		// and adds its own findings.
		assertConfigurationWasLoaded(Level.FATAL);

		assertMoodle();
		assertGeneral();
		assertInternal();
		// Both names are the ones Configuration.init hands to HibernateUtil.initHibernate, and the
		// create methods read their settings from "hibernate/<name>", so each database needs its
		// own category.
		assertHibernate(Configuration.HBM_NAME_EID_CONNECTOR);
		assertHibernate(Configuration.HBM_NAME_MOODLE);
		assertAuth();
		assertEIDHTTPHeaderMappings();
		assertError();
		assertSTORKResponseValidation();
		assertMOAID();
	}

	@SuppressWarnings("deprecation")
	private void assertHibernate(String category) {

		// FATAL because Configuration.init sets up Hibernate for both databases; if the category
		// is absent, none of its properties are checked.
		if (assertCategory("hibernate" + '/' + category, Level.FATAL)) {

			assertProperty("hibernate.bytecode.use_reflection_optimizer", Level.INFO);

			if (assertProperty("hibernate.hbm2ddl.auto", Level.DEBUG)) {

				// Accepts only one of these five strings for the schema handling mode.
				assertPropertyFormat("hibernate.hbm2ddl.auto", new String[] {"none", "validate", "update", "create", "create-drop"});
			}

			if (assertProperty("hibernate.cache.provider_class", Level.INFO)) {

			    assertProperty("net.sf.ehcache.configurationResourceName", Level.INFO);
			}

			// The c3p0 pool settings are checked only when a connection provider class is
			// configured.
			if (assertProperty("hibernate.connection.provider_class", Level.WARN)) {

				assertIntProperty("hibernate.c3p0.acquire_increment", Level.INFO);
				assertIntProperty("hibernate.c3p0.idle_test_period", Level.INFO);
				assertIntProperty("hibernate.c3p0.timeout", Level.INFO);
				assertIntProperty("hibernate.c3p0.max_size", Level.INFO);
				assertIntProperty("hibernate.c3p0.max_statements", Level.INFO);
				assertIntProperty("hibernate.c3p0.min_size", Level.INFO);
				assertBooleanProperty("hibernate.c3p0.testConnectionOnCheckin", Level.INFO);
				assertBooleanProperty("hibernate.c3p0.testConnectionOnCheckout", Level.INFO);
				assertProperty("hibernate.c3p0.preferredTestQuery", Level.INFO);
			}

			assertBooleanProperty("hibernate.connection.autoReconnect", Level.INFO);
			assertBooleanProperty("hibernate.connection.autoReconnectForPools", Level.INFO);
			assertBooleanProperty("hibernate.connection.is-connection-validation-required", Level.INFO);

			assertProperty("hibernate.current_session_context_class", Level.WARN);
			// Dialect, driver class and connection URL are checked at ERROR, so a missing one
			// makes Configuration.init throw.
			assertProperty("hibernate.dialect", Level.ERROR);

			assertBooleanProperty("hibernate.connection.useUnicode", Level.WARN);
			assertProperty("hibernate.connection.characterEncoding", Level.WARN);
			assertProperty("hibernate.connection.charSet", Level.WARN);

			if (assertProperty("hibernate.show_sql", Level.DEBUG)) {

				assertProperty("hibernate.format_sql", Level.DEBUG);
			}

			assertProperty("hibernate.connection.driver_class", Level.ERROR);
			assertProperty("hibernate.connection.url", Level.ERROR);
			assertProperty("hibernate.connection.username", Level.INFO);
			assertProperty("hibernate.connection.password", Level.INFO);
		}
	}

	private void assertMOAID() {

		// The moaid category is optional (INFO). Every nested category is checked here, including
		// the STORK one that getMOAIDInstanceNames leaves out.
		if (assertCategory("moaid", Level.INFO)) {

			JConfigDefaultConfiguration cfg = getJConfigDefaultConfiguration();
			Category cat = cfg.getCategory("moaid");
			Category[] nc = JConfigUtil.getNestedCategories(cat);

			for (Category lCat : nc) {

				assertMOAIDInstance(lCat.getCategoryName());
			}
		}
	}

	private void assertMOAIDInstance(String instance) {

		if (assertCategory("moaid" + '/' + instance, Level.ERROR)) {

			if (assertURLProperty("getauthenticationdata.url")) {

				JConfigDefaultConfiguration cfg = getJConfigDefaultConfiguration();
				URL url = cfg.getURLProperty("getauthenticationdata.url", "moaid" + '/' + instance);

				if ("https".equalsIgnoreCase(url.getProtocol())) {

					// required for "https" protocol
					assertProperty("keystore.uri");
					assertProperty("keystore.type");
					assertProperty("keystore.password", Level.WARN);
					assertProperty("key.password", Level.WARN);
					assertProperty("truststore.uri");
					assertProperty("truststore.type");
					assertProperty("truststore.password", Level.WARN);
				}

				if (assertProperty("default.qaa.level", Level.DEBUG)) {

					// JConfigMapper.getMOAIDQAALevel parses this value and returns null if it is
					// not a number, so the 1 to 4 range is enforced only here.
					assertIntRangeProperty("default.qaa.level", Level.ERROR, 1, 4);
				}

				if (assertProperty("default.nationality.code", Level.DEBUG)) {

					assertCountryCodeProperty("default.nationality.code", Level.ERROR);
				}
			}
		}
	}

	private void assertGeneral() {

		if (assertCategory("general", Level.FATAL)) {

			assertProperty("resourcebundle");
		}
	}

	private void assertInternal() {

		if (assertCategory("internal", Level.ERROR)) {

			// Any non-negative validity in seconds is accepted, including 0.
			assertIntRangeProperty("ticket.validity.seconds", 0, Integer.MAX_VALUE);
			assertBooleanProperty("ticket.remove.after.usage");
			assertBooleanProperty("show.authenticator.errors");
			assertBooleanProperty("maintenancemode", Level.WARN);
			assertProperty("eid-connector.httpheader.service", Level.WARN);
			assertProperty("eid-connector.httpheader.service.value", Level.WARN);
			assertBooleanProperty("force.calculate.age", Level.DEBUG);
			// This flag and logger.database.enabled decide whether IdMapping and StatisticLog are
			// added to the eid-connector Hibernate configuration.
			assertBooleanProperty("eid.transformation.enabled", Level.WARN);
			assertProperty("logger.impl", Level.DEBUG);
			assertBooleanProperty("logger.database.enabled", Level.WARN);
		}
	}

	private void assertError() {

		if (assertCategory("error", Level.ERROR)) {

			// specific e-mail addresses are optional
			assertProperty("mailto", Level.WARN);
			assertProperty("cc", Level.INFO);
			assertProperty("bcc", Level.INFO);
			assertProperty("subject", Level.INFO);
			assertProperty("body", Level.INFO);
		}
	}

	private void assertEIDHTTPHeaderMappings() {

		if (assertCategory("eid-http-header-mappings", Level.INFO)) {

			JConfigDefaultConfiguration cfg = getJConfigDefaultConfiguration();
			Category cat = cfg.getCategory("eid-http-header-mappings");
			Category[] nc = JConfigUtil.getNestedCategories(cat);

			for (Category lCat : nc) {

				// Both entries are ERROR because getEIDHTTPHeaderMappings silently drops any
				// mapping that lacks either one.
				assertProperty("eid-http-header-mappings" + '/' + lCat.getCategoryName(), "eid-attribute", Level.ERROR);
				assertProperty("eid-http-header-mappings" + '/' + lCat.getCategoryName(), "http-header", Level.ERROR);
			}
		}
	}

	private void assertAuth() {

		if (assertCategory("auth", Level.INFO)) {

			JConfigDefaultConfiguration cfg = getJConfigDefaultConfiguration();
			Category cat = cfg.getCategory("auth");
			Category[] nc = JConfigUtil.getNestedCategories(cat);

			for (Category lCat : nc) {

			    // Each nested name must be a country code or the STORK id (compared ignoring
			    // case): "AT" and "stork" pass, while "AUT" is logged as an error.
			    if (!Configuration.CONFIG_STORK_AUTHENTICATOR_ID.equalsIgnoreCase(lCat.getCategoryName()) &&
			            !MiscUtil.isValidCountryCode(lCat.getCategoryName(), false)) {

			        log.error("Country code (ISO 3166-1 alpha-2) category name " +
			                "\"" + lCat.getCategoryName() + "\" found but invalid in category \"auth\" " +
			                "of configuration.");
			        // The error above goes straight to the log, so only this call makes the
			        // invalid name count toward refusing the configuration.
			        updateMaxSeverity(Level.ERROR);
			    }

				assertProperty("auth" + '/' + lCat.getCategoryName(), "startauthentication.url", Level.INFO);
				assertProperty("auth" + '/' + lCat.getCategoryName(), "authentication.provider.impl", Level.ERROR);
				assertBooleanProperty("auth" + '/' + lCat.getCategoryName(), "enabled", Level.INFO);
			}
		}
	}

	private void assertMoodle() {

	    if (assertCategory("moodle", Level.ERROR)) {
	        assertProperty("moodle.ticket.consumer.service", Level.ERROR);
	        assertProperty("moodle.start.page", Level.ERROR);
	        assertProperty("moodle.httpheader.username", Level.ERROR);
	        assertProperty("moodle.allow.auth.types", Level.ERROR);
	        // Both hash algorithm entries must name a message digest algorithm.
	        assertMessageDigestProperty("moodle.hash.algorithm.password", Level.ERROR);
	        assertMessageDigestProperty("moodle.hash.algorithm.username", Level.ERROR);
	        assertBooleanProperty("moodle.existing.accounts", Level.ERROR);
	        assertProperty("moodle.password.salt", Level.INFO);
	        assertCharsetProperty("moodle.password.oldcharset", Level.WARN);
	        assertBooleanProperty("moodle.new.accounts", Level.ERROR);

	        // Level.ALL is the lowest log4j level, so these repeated checks cannot raise the
	        // severity; they only make sure both flags are valid booleans before they are
	        // combined.
	        if (assertBooleanProperty("moodle.existing.accounts", Level.ALL) && assertBooleanProperty("moodle.new.accounts", Level.ALL)) {

	            // The defaults of true match isMoodleNewAccountsEnabled and
	            // isMoodleExistingAccountsEnabled, so an absent flag counts as enabled.
	            boolean newAccounts = getJConfigDefaultConfiguration().getBooleanProperty("moodle.new.accounts", true, "moodle");
	            boolean existingAccounts = getJConfigDefaultConfiguration().getBooleanProperty("moodle.existing.accounts", true, "moodle");

	            // Both flags false would mean neither existing nor new Moodle accounts could be
	            // used, so the combination is rejected at ERROR.
	            if (!newAccounts && !existingAccounts) {

	                log.error("At least on of " +
	                        "\"moodle.existing.accounts\" and \"moodle.new.accounts\" has to be set in category " +
	                        "\"moodle\".");
	                updateMaxSeverity(Level.ERROR);
	            }
	        }
	    }
	}

	private void assertSTORKResponseValidation() {

		if (assertCategory("STORKResponseValidation", Level.ERROR)) {

			// The four STORKResponseValidation getters in JConfigMapper read these entries, so
			// each one missing is an ERROR.
			assertProperty("trusted.issuers", Level.ERROR);
			assertProperty("expected.audience", Level.ERROR);
			assertProperty("signature-verification.config-path", Level.ERROR);
			assertProperty("signature-verification.profile", Level.ERROR);
		}
	}
}
