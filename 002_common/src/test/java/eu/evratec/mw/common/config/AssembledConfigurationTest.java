/*
 * Exercises the static AssembledConfiguration lifecycle of register, assemble, validate and
 * initialize against commons_default.properties, system properties and a file named by
 * config.common. Since the configuration is global, each test starts and ends with
 * TestSupport.resetConfig, and any system property a test sets is cleared afterwards.
 */
package eu.evratec.mw.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.evratec.mw.common.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AssembledConfigurationTest {

	private static final String WITHHELD_AGE = CommonConfiguration.PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_AGE;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetConfig();
	}

	@After
	public void tearDown() throws Exception {
		// Both properties feed later assemblies, so leaving them set would change the outcome of
		// other tests in the same JVM.
		System.clearProperty(WITHHELD_AGE);
		System.clearProperty("config.common");
		TestSupport.resetConfig();
	}

	@Test
	public void assemblesValidatesAndReadsTheDefaults() throws Exception {
		CommonConfiguration.registerConfiguration();
		AssembledConfiguration.assembleConfiguration();
		AssembledConfiguration.validateConfiguration();
		AssembledConfiguration.initializeConfigurations();

		// commons_default.properties gives the timeout in seconds; the library hands on milliseconds.
		assertEquals(600000L, CommonConfiguration.getInstance().getAssertionStoreTimeout());
	}

	@Test
	public void nonBooleanRequiredPropertyFailsValidation() throws Exception {
		// Set before assembly so the value reaches the assembled configuration; "maybe" is neither
		// true nor false.
		System.setProperty(WITHHELD_AGE, "maybe");
		CommonConfiguration.registerConfiguration();
		AssembledConfiguration.assembleConfiguration();
		assertValidationFails(WITHHELD_AGE);
	}

	@Test
	public void missingRequiredPropertyFailsValidation() throws Exception {
		Properties props = defaults();
		props.remove(CommonConfiguration.PROPERTY_KEY_ERROR_PAGE);
		// Registers a copy of the defaults lacking the error page key, plus the common validator,
		// instead of calling registerConfiguration.
		AssembledConfiguration.registerResource(new ConfigurationResource(write(props).getPath(), null));
		AssembledConfiguration.registerValidator(new CommonConfigurationValidator());
		AssembledConfiguration.assembleConfiguration();
		assertValidationFails(CommonConfiguration.PROPERTY_KEY_ERROR_PAGE);
	}

	@Test
	public void fileNamedByConfigCommonWinsOverTheDefaults() throws Exception {
		Properties props = new Properties();
		props.setProperty(CommonConfiguration.PROPERTY_KEY_ERROR_PAGE, "override.jsp");
		// Only the error page is in this file; the other keys still come from the defaults, as the
		// second assertion shows.
		System.setProperty("config.common", write(props).getPath());
		CommonConfiguration.registerConfiguration();
		AssembledConfiguration.assembleConfiguration();
		AssembledConfiguration.validateConfiguration();

		assertEquals("override.jsp", CommonConfiguration.getInstance().getErrorPage());
		assertEquals(5, CommonConfiguration.getInstance().getSAMLConditionsNotOnOrAfter());
	}

	/**
	 * Validation must fail with the Commons Configuration exception whose cause, the project's own
	 * ConfigurationException, names the offending key at the end of its message.
	 */
	private static void assertValidationFails(String key) {
		try {
			AssembledConfiguration.validateConfiguration();
			fail("validation passed");
		} catch (ConfigurationException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().endsWith(key));
		}
	}

	private static Properties defaults() throws Exception {
		Properties props = new Properties();
		try (InputStream in = AssembledConfigurationTest.class.getResourceAsStream("/commons_default.properties")) {
			props.load(in);
		}
		return props;
	}

	private static File write(Properties props) throws Exception {
		// Temporary file removed when the JVM exits, so each test gets its own path.
		File file = File.createTempFile("commons", ".properties");
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		}
		return file;
	}
}
