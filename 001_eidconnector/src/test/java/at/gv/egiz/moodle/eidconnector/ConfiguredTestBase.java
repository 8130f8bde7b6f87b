package at.gv.egiz.moodle.eidconnector;

import at.gv.egiz.moodle.eidconnector.core.config.Configuration;

import org.junit.BeforeClass;

/**
 * Base of the tests that need a started connector: inits the configuration (and with it both
 * Hibernate setups) from the test site configuration.
 */
public abstract class ConfiguredTestBase {

	/** The test site configuration (class path resource). */
	public static final String TEST_CONFIG = "test_application_config.xml";

	@BeforeClass
	public static void initConfiguration() throws Exception {

		Configuration.init(TEST_CONFIG);
	}
}
