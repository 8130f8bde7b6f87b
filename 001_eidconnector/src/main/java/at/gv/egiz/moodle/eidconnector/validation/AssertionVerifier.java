package at.gv.egiz.moodle.eidconnector.validation;

import eu.evratec.mw.common.exceptions.SecurityException;

import org.opensaml.saml2.core.Assertion;

/**
 * Interface for verifying the SAML assertions in a {@link eu.evratec.mw.messages.saml.STORKResponse}.
 */
public interface AssertionVerifier {

  /**
   * Verify the SAML assertion of a STORK response.
   *
   * @param assertion
   * @param reqIPAddress
   * @param authnRequestID
   * @param recipient
   */
  void verify(Assertion assertion, String reqIPAddress, String authnRequestID, String recipient) throws SecurityException;
}
