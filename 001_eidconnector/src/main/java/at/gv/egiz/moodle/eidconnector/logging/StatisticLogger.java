package at.gv.egiz.moodle.eidconnector.logging;

import java.util.Date;

/**
 * Interface to be implemented by objects responsible of logging anonymous
 * statistical information pertaining to user logins.
 * <p>Users of this interface should use the {@code StatisticLoggerProvider} to
 * acquire an instance of this interface.</p>
 *
 * @see StatisticLoggerProvider
 */
public interface StatisticLogger {

  /**
   * Called by the Moodle eID-Connector to log statistical information.
   *
   * @param timestamp timestamp of login.
   * @param assertionIssuerId the assertion issuer's ID.
   * @param spID the service provider's ID.
   * @param sha1OfEID the "full" SHA-1 hash code of the user's eIdentifier.
   * @param citizenCountryCode the user's country code.
   * @param citizenQAALevel country's QAA level as a Moodle values.
   * @param age the user's age, or <code>null</code>, if age could not be
   *   determined.
   * @param other place for other optional values.
   */
  public void log(Date timestamp, final String assertionIssuerId,
    final String spID, final String sha1OfEID,
    final String citizenCountryCode, final Integer citizenQAALevel,
    final Integer age, final Object... other);

}
