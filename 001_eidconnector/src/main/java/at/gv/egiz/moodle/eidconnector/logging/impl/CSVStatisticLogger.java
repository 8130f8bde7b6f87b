package at.gv.egiz.moodle.eidconnector.logging.impl;

import at.gv.egiz.moodle.eidconnector.logging.StatisticLogger;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs CSV lines using DEBUG log level.
 */
public class CSVStatisticLogger implements StatisticLogger {

  /**
   * Field delimiter.
   */
  public static final String DELIMITER = ";";

  /**
   * Quote.
   */
  private static final String QUOTE = "\"";

  /**
   * Timestamp pattern: ISO 8601.
   */
  private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

  /** Slf4j logger instance. */
  private Logger log = LoggerFactory.getLogger(CSVStatisticLogger.class);

  @Override
  public void log(Date timestamp, String assertionIssuerId, String spID,
    String sha1OfEID, String citizenCountryCode, Integer citizenQAALevel,
    Integer age, Object... others) {

    StringBuffer result = new StringBuffer();

    // timestamp
    result.append(prepareField(DateFormatUtils.formatUTC(timestamp,
      TIMESTAMP_PATTERN))).append(DELIMITER);

    // assertion issuer ID
    result.append(prepareField(assertionIssuerId)).append(DELIMITER);

    // SP ID
    result.append(prepareField(spID)).append(DELIMITER);

    // sha1OfEID
    result.append(prepareField(sha1OfEID)).append(DELIMITER);

    // country
    result.append(prepareField(citizenCountryCode)).append(DELIMITER);
    
    // QAA
    result.append(prepareField(citizenQAALevel)).append(DELIMITER);

    // age
    result.append(prepareField(age));

    if (others != null && others.length != 0) {
      for (Object other : others) {
        result.append(DELIMITER);
        if (other != null &&  other instanceof Date) {
          result.append(prepareField(DateFormatUtils.formatUTC((Date) other,
              TIMESTAMP_PATTERN)));
        } else {
          result.append(prepareField(other));
        }
      }
    }

    log.debug(result.toString());
  }

  /**
   * Prepares the field's value for CSV output: quotes are doubled and the
   * value is quoted if it contains a delimiter, line break or quote.
   *
   * @param field the field's value.
   * @return the sanitized field's value.
   */
  private static String prepareField(final Object field) {
    if (field == null) {
      return "";
    }

    String value = String.valueOf(field).replaceAll(QUOTE, QUOTE + QUOTE);
    if (value.contains(DELIMITER) || value.contains("\n") || value.contains(QUOTE)) {
      value = QUOTE + value + QUOTE;
    }
    return value;
  }

}
