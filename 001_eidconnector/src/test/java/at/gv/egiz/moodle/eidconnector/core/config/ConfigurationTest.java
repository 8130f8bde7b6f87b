/*
 * Reads the test site configuration as text, makes two invalid variants by string replacement, and
 * checks that Configuration.init refuses each one before the unchanged resource is inited. The
 * refusals come first, and isConfigurationInited is checked between them and the valid init to
 * show that a refused init leaves the configuration uninited.
 */
package at.gv.egiz.moodle.eidconnector.core.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.gv.egiz.moodle.eidconnector.ConfiguredTestBase;
import at.iaik.commons.jconfig.JConfigDefaultConfigurationException;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Start-up: invalid configurations are refused before the valid one is inited (once inited,
 * the configuration stays so; surefire runs each test class in its own JVM).
 */
public class ConfigurationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void initRefusesInvalidAndAcceptsValidConfiguration() throws Exception {

		String valid;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(ConfiguredTestBase.TEST_CONFIG);
				Scanner s = new Scanner(in, "UTF-8")) {
			// The delimiter \A matches only at the start of input, so next() returns the whole
			// resource as one token.
			valid = s.useDelimiter("\\A").next();
		}

		assertRefused(valid.replace("<moodle.existing.accounts>true", "<moodle.existing.accounts>false")
				.replace("<moodle.new.accounts>true", "<moodle.new.accounts>false"));
		assertRefused(valid.replace("<category name=\"AT\">", "<category name=\"Austria\">"));
		assertFalse(Configuration.isConfigurationInited());

		Configuration.init(ConfiguredTestBase.TEST_CONFIG);
		assertTrue(Configuration.isConfigurationInited());
	}

	private void assertRefused(String config) throws Exception {

		File file = folder.newFile();
		Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
		try {
			// fail throws an AssertionError, which the catch below does not take, so an accepted
			// configuration fails the test.
			Configuration.init(file.getPath());
			fail("invalid configuration accepted: " + file);
		}
		catch (JConfigDefaultConfigurationException e) {
			// expected
		}
	}
}
