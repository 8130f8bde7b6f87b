package at.gv.egiz.moodle.eidconnector.logging.impl;

import at.gv.egiz.moodle.eidconnector.logging.StatisticLogger;

import java.util.Date;

/**
 * Does not log anything (NOP).
 */
public class NOPStatisticLogger implements StatisticLogger {

  /*
   * (non-Javadoc)
   * 
   * @see at.gv.egiz.moodle.eidconnector.logging.StatisticLogger#log(java.util.
   * Date, java.lang.String, java.lang.String, java.lang.String,
   * java.lang.String, java.lang.Integer, java.lang.Integer,
   * java.lang.Object[])
   */
  @Override
  public void log(Date timestamp, String assertionIssuerId, String spID,
    String sha1OfEID, String citizenCountryCode, Integer citizenQAALevel,
    Integer age, Object... other) {
    // NOP
  }

}
