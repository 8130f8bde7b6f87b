/*
 * Checks three parts of statistic logging: the configured logger writing to the H2 database, the
 * provider's choice when logger.impl names a class that is no logger, and the CSV line format. The
 * second test swaps the mapper's configuration, so it restores it in a finally block.
 */
package at.gv.egiz.moodle.eidconnector.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.gv.egiz.moodle.eidconnector.ConfiguredTestBase;
import at.gv.egiz.moodle.eidconnector.core.config.Configuration;
import at.gv.egiz.moodle.eidconnector.core.config.JConfigMapper;
import at.gv.egiz.moodle.eidconnector.logging.impl.CSVStatisticLogger;
import at.gv.egiz.moodle.eidconnector.logging.impl.DatabaseStatisticLogger;
import at.gv.egiz.moodle.eidconnector.logging.impl.SimpleStatisticLogger;
import at.iaik.commons.jconfig.JConfigDefaultConfiguration;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.jconfig.DefaultConfiguration;
import org.junit.Test;

/**
 * The configured Database logger (logger.impl, logger.database.enabled in the test
 * configuration) writes a statistic_log row; a logger.impl that is no StatisticLogger gives the
 * fallback logger; the CSV logger quotes a field holding the delimiter.
 */
public class StatisticLoggerTest extends ConfiguredTestBase {

	@Test
	public void databaseLoggerWritesRow() throws Exception {

		StatisticLogger logger = StatisticLoggerProvider.getInstance();
		assertTrue(logger instanceof DatabaseStatisticLogger);
		logger.log(new Date(), "issuer", "sp", "digest", "AT", 3, 30, "custom");

		// rs.next() only proves that at least one row exists; the columns must hold the country,
		// the age 30 and the custom value passed above.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:eidconnector;MODE=LEGACY;DB_CLOSE_DELAY=-1", "sa", "");
				ResultSet rs = c.createStatement().executeQuery(
						"SELECT citizen_country, citizen_age, custom_field_1 FROM statistic_log")) {
			assertTrue(rs.next());
			assertEquals("AT", rs.getString(1));
			assertEquals(30, rs.getInt(2));
			assertEquals("custom", rs.getString(3));
		}
	}

	@Test
	public void loggerOfAnotherTypeFallsBackToSimpleLogger() throws Exception {

		org.jconfig.Configuration internal = new DefaultConfiguration("other");
		internal.setProperty("logger.impl", "java.lang.Object", "internal");
		JConfigMapper.setConfig(internal);
		try {
			assertTrue(StatisticLoggerProvider.getInstance() instanceof SimpleStatisticLogger);
		} finally {
			// Rebuilds the configuration from TEST_CONFIG, since the mapper would otherwise keep
			// the one-property configuration for later tests.
			JConfigMapper.setConfig(JConfigDefaultConfiguration.getInstance(null, TEST_CONFIG,
					Configuration.DEFAULT_CFG_RESOURCE_URI));
		}
	}

	@Test
	public void csvLoggerQuotesDelimiter() {

		StringWriter out = new StringWriter();
		// The %m layout writes only the message, with no level, time or line separator, so the
		// captured text is exactly one CSV line.
		WriterAppender appender = new WriterAppender(new PatternLayout("%m"), out);
		Logger.getLogger(CSVStatisticLogger.class).addAppender(appender);
		try {
			new CSVStatisticLogger().log(new Date(0), "a;b", "sp", null, "AT", 3, null);
		}
		finally {
			Logger.getLogger(CSVStatisticLogger.class).removeAppender(appender);
		}
		// Date(0) is the epoch, printed in UTC. The field holding the delimiter gets quotes, and
		// the two null arguments become empty fields, the last one after the trailing semicolon.
		assertEquals("1970-01-01T00:00:00.000Z;\"a;b\";sp;;AT;3;", out.toString());
	}
}
