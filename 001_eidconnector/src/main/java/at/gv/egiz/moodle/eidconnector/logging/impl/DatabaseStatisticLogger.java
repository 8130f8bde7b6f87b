/*
 * Persists one login statistic record per call into the eID-Connector database through Hibernate,
 * but only after checking that database logging is enabled in configuration. The first two
 * optional extra values become custom fields and any further ones are dropped; save failures are
 * logged rather than thrown.
 */
package at.gv.egiz.moodle.eidconnector.logging.impl;

import at.gv.egiz.moodle.eidconnector.core.config.Configuration;
import at.gv.egiz.moodle.eidconnector.data.StatisticLog;
import at.gv.egiz.moodle.eidconnector.logging.StatisticLogger;
import at.iaik.commons.util.HibernateUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database logging implementation class for the {@link StatisticLogger}.
 * Will not work unless the Moodle eID-Connector has been configured for
 * database logging support (configuration key "{@code logger.database.enabled}" 
 * in category "{@code internal}").
 */
public class DatabaseStatisticLogger implements StatisticLogger {

  /** Slf4j logger instance. */
  private Logger log = LoggerFactory.getLogger(DatabaseStatisticLogger.class);

  @Override
  public void log(final Date timestamp, final String assertionIssuerId,
    final String spID, final String sha1OfEID,
    final String citizenCountryCode, final Integer citizenQAALevel,
    final Integer age, final Object... other) {

    // The setting is checked on every call, so with logging disabled each call only emits a
    // warning and returns without touching the database.
    if (!Configuration.isDatabaseLoggingSupported()) {
      log.warn("Unable to log to database since database logging has not "
              + "been enabled in configuration (configuration key \""
              + "logger.database.enabled"
              + "\" in category \""
              + "internal" + "\").");
      return;
    }

    StatisticLog sl = new StatisticLog(timestamp, assertionIssuerId, spID,
      sha1OfEID, citizenCountryCode, citizenQAALevel, age);
    // Only other[0] and other[1] are stored, converted with toString, and a null entry leaves its
    // field unset; for example ("a", null, "c") sets only custom field 1.
    if (other != null && other.length > 0) {
      if (other[0] != null) {
        sl.setCustomField1(other[0].toString());
      }
      if (other.length > 1 && other[1] != null) {
        sl.setCustomField2(other[1].toString());
      }
    }
    // Any exception from saving is caught and logged, so a database failure never propagates to
    // the caller.
    try {
      HibernateUtil.saveOrUpdate(Configuration.HBM_NAME_EID_CONNECTOR, sl);
    } catch (Exception e) {
      log.error("Error logging into database.", e);
    }
  }

}
