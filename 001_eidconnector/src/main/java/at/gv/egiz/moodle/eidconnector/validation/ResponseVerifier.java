package at.gv.egiz.moodle.eidconnector.validation;

import eu.evratec.mw.common.exceptions.SecurityException;
import eu.evratec.mw.messages.saml.STORKResponse;

/**
 * Interface for verifying the signature of a {@link STORKResponse}.
 */
public interface ResponseVerifier {

  /**
   * Verifies the digital signature, Issuer-Element, Standard-Validation etc.
   *
   * @param response SAMLResponse with ResponseFromCountry to verify.
   * @throws SecurityException Thrown on processing error, or signature validation failure.
   */
  void verify(STORKResponse response) throws SecurityException;
}
