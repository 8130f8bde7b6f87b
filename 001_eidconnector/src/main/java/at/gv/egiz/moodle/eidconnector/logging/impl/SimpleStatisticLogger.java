/*
 * Writes each login statistic as a single DEBUG message built with ToStringBuilder, pairing every
 * value with its field name. Nothing is stored, and no output appears unless DEBUG is enabled for
 * this class's logger.
 */
package at.gv.egiz.moodle.eidconnector.logging.impl;

import at.gv.egiz.moodle.eidconnector.logging.StatisticLogger;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs using DEBUG log level.
 */
public class SimpleStatisticLogger implements StatisticLogger {

  /** Slf4j logger instance. */
  private Logger log = LoggerFactory.getLogger(SimpleStatisticLogger.class);

  /* (non-Javadoc)
   * @see 
   *   at.gv.egiz.moodle.eidconnector.logging.StatisticLogger#log(java.util.Date,
   *   java.lang.String, java.lang.String, java.lang.String, java.lang.String,
   *   java.lang.Integer, java.lang.Integer, java.lang.Object[])
   */
  @Override
  public void log(final Date timestamp, final String assertionIssuerId,
    final String spID, final String sha1OfEID,
    final String citizenCountryCode, final Integer citizenQAALevel,
    final Integer age, final Object... other) {

    ToStringBuilder tos = new ToStringBuilder(this);
    tos.append("timestamp", timestamp)
      .append("assertionIssuerId", assertionIssuerId)
      .append("spID", spID)
      .append("sha1OfEID", sha1OfEID)
      .append("citizenCountryCode", citizenCountryCode)
      .append("citizenQAALevel", citizenQAALevel)
      .append("age", age);

    // Extra values are named customField1, customField2 and so on in array order, so three extras
    // give customField1 to customField3; a null array adds none, while null entries are still
    // appended.
    if (other != null) {
      for (int i = 0; i < other.length; i++) {
        tos.append("customField" + (i + 1), other[i]);
      }
    }
    log.debug(tos.toString());
  }

}
