/*
 * Checks the SAML assertion inside a PEPS-Connector response against the issuing request and the
 * local configuration. verify runs three steps in a fixed order: a trusted-issuer lookup, checks
 * on every SubjectConfirmationData, and checks on the assertion Conditions. The time checks are
 * shared by both the subject confirmation data and the conditions, each widened by a five-minute
 * clock skew. The first failed check logs an error and throws SecurityException, so the later
 * checks never run.
 */
package at.gv.egiz.moodle.eidconnector.validation;

import at.gv.egiz.moodle.eidconnector.core.config.Configuration;

import eu.evratec.mw.common.exceptions.SecurityException;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.saml2.core.SubjectConfirmationData;

/**
 * Verify the SAMLAssertion of a PEPS-Connector response
 */
public class PEPSConnectorAssertionVerifier implements AssertionVerifier {

  private final Logger log = Logger.getLogger(this.getClass().getName());
  /**
   * Tolerance applied in both directions: notBefore 12:00 is accepted from 11:55 on, and
   * notOnOrAfter 12:00 is rejected only after 12:05.
   */
  private static final int CLOCK_SKEW_MINUTES = 5;

  /**
   * Issuer, subject confirmation and conditions are checked in that order, and the first one that
   * fails stops verification.
   */
  @Override
  public void verify(Assertion assertion, String reqIPAddress, String authnRequestID, String recipient) throws SecurityException {
    // verify issuer
    this.verifyIssuer(assertion.getIssuer().getValue());
    // verify subject confirmation
    this.verifySubjectConfirmation(assertion, reqIPAddress, authnRequestID, recipient);

    // verify conditions against the expected audience
    String expectedAudience = Configuration.getSTORKResponseValidationExpectedAudience();
    this.verifyConditions(assertion, expectedAudience);
  }

  private void verifyIssuer(String issuer) throws SecurityException {
    if (!Configuration.isSTORKResponseValidationTrustedIssuer(issuer)) {
      this.log.error("Issuer \"" + issuer + "\" not trusted.");
      throw new SecurityException("Issuer not trusted.");
    }
    this.log.trace("Issuer \"" + issuer + "\" is trusted.");
  }

  private void verifySubjectConfirmation(Assertion assertion, String reqAddress, String requestID, String recipient) throws SecurityException {
    // Every subject confirmation must pass; with an empty list this loop checks nothing.
    for (SubjectConfirmation sc : assertion.getSubject().getSubjectConfirmations()) {
      this.verifySubjectConfirmationData(sc.getSubjectConfirmationData(), reqAddress, requestID, recipient);
    }
  }

  private void verifySubjectConfirmationData(SubjectConfirmationData scData, String reqAddress, String requestID, String recipient) throws SecurityException {
    // NotBefore is optional and skipped when absent, whereas NotOnOrAfter is always checked.
    if (scData.getNotBefore() != null) {
      this.verifyNotBefore(scData.getNotBefore());
    }
    this.verifyNotOnOrAfter(scData.getNotOnOrAfter());
    this.verifyClientAddress(scData, reqAddress);
    this.verifyInResponseTo(scData, requestID);
    this.verifyRecipient(scData, recipient);
  }

  private void verifyNotBefore(DateTime notBefore) throws SecurityException {
    // Moving notBefore back by the skew lets a slightly fast issuer clock pass.
    DateTime checkDate = notBefore.minusMinutes(CLOCK_SKEW_MINUTES);
    if (checkDate.isAfterNow()) {
      String msg = "Subject/Assertion not yet valid, Timestamp: " + notBefore;
      log.error(msg);
      throw new SecurityException(msg);
    }
    log.trace("Subject/Assertion already valid, notBefore: " + notBefore);
  }

  private void verifyNotOnOrAfter(DateTime notOnOrAfter) throws SecurityException {
    DateTime checkDate = notOnOrAfter.plusMinutes(CLOCK_SKEW_MINUTES);
    if (checkDate.isBeforeNow()) {
      String msg = "Subject/Assertion no longer valid.";
      log.error(msg);
      throw new SecurityException(msg);
    }
    log.trace("Subject/Assertion still valid, notOnOrAfter: " + notOnOrAfter);
  }

  private void verifyClientAddress(SubjectConfirmationData scData, String reqAddress) throws SecurityException {
    // The caller's request IP must equal the Address in the confirmation data exactly as a string;
    // a missing Address fails.
    if (!reqAddress.equals(scData.getAddress())) {
      String msg = "Response coming from wrong Client-Address";
      log.error(msg + " " + reqAddress + " but expected " + scData.getAddress());
      throw new SecurityException(msg);
    }
  }

  private void verifyInResponseTo(SubjectConfirmationData scData, String requestID) throws SecurityException {
    // A null request ID skips this check, so an assertion is then accepted whatever InResponseTo
    // holds.
    if (requestID != null && !requestID.equals(scData.getInResponseTo())) {
      String msg = "Assertion issued for wrong request";
      log.error(msg);
      throw new SecurityException(msg);
    }
  }

  private void verifyRecipient(SubjectConfirmationData scData, String reqRecipient) throws SecurityException {
    // Requires an exact string match between the confirmation's Recipient and the expected
    // recipient.
    if (!scData.getRecipient().equals(reqRecipient)) {
      String msg = "Assertion intended for another recipient";
      log.error("Assertion intended for recipient \"" + scData.getRecipient() + "\" but expected \"" + reqRecipient + "\".");
      throw new SecurityException(msg);
    }
  }

  private void verifyAudience(AudienceRestriction audienceRestriction, String reqAudience) throws SecurityException {
    for (Audience audience : audienceRestriction.getAudiences()) {
      // A match with any one listed audience is enough.
      if (audience.getAudienceURI().equals(reqAudience)) {
        return;
      }
    }
    String msg = "Assertion sent to wrong audience";
    log.error("Assertion intended for wrong audience, expected " + reqAudience);
    throw new SecurityException(msg);
  }

  private void verifyConditions(Assertion assertion, String reqAudience) throws SecurityException {
    Conditions conditions = assertion.getConditions();
    if (conditions.getNotBefore() != null) {
      this.verifyNotBefore(conditions.getNotBefore());
    }
    this.verifyNotOnOrAfter(conditions.getNotOnOrAfter());
    // Only the first AudienceRestriction is examined; any further restrictions are not checked.
    this.verifyAudience(conditions.getAudienceRestrictions().get(0), reqAudience);
  }
}
