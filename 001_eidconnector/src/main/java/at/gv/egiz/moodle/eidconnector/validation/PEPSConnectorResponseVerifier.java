package at.gv.egiz.moodle.eidconnector.validation;

import at.gv.egiz.moodle.eidconnector.core.config.Configuration;

import eu.evratec.mw.common.exceptions.SecurityException;
import eu.evratec.mw.common.exceptions.SignatureVerificationException;
import eu.evratec.mw.messages.saml.STORKResponse;
import eu.evratec.vidp.messages.exception.SAMLValidationException;
import eu.evratec.vidp.messages.util.SAMLUtil;

import org.apache.log4j.Logger;

/**
 * Verify a STORKResponse from the PEPS-Connector, including all subelements
 */
public class PEPSConnectorResponseVerifier implements ResponseVerifier {

  private final Logger log = Logger.getLogger(this.getClass().getName());

  /**
   * Verifies the SAML-Response
   * @throws SecurityException 
   */
  @Override
  public void verify(STORKResponse response) throws SecurityException {
    this.verifySignature(response);
    this.log.trace("Signature of SAML response valid.");
    this.verifyStandardValidation(response);
    this.log.trace("SAML response format valid.");
    this.verifyIssuer(response.getIssuer().getValue());
    this.log.trace("Issuer of SAML response is known: " + response.getIssuer().getValue());
  }

  /**
   * Verifies the digital signature, both digest value and X.509 certificate.
   *
   * @param response SAMLResponse with ResponseFromCountry to verify.
   * @throws SecurityException Thrown on processing error, or signature validation failure.
   */
  private void verifySignature(STORKResponse response) throws SecurityException {
    try {
      if (!response.isSigned()) {
        String msg = "SAML Response is not signed.";
        throw new SecurityException(msg);
      }
      MOASPSSVerifier verifier = new MOASPSSVerifier();
      verifier.verifySAMLObjectSignature(response);
    } catch (SAMLValidationException e) {
      String msg = "Error validating SAMLResponse from PEPS";
      this.log.error(msg, e);
      throw new SecurityException(msg, e);
    } catch (SignatureVerificationException e) {
      String msg = "Error validating Signature of SAMLResponse";
      this.log.error(msg, e);
      throw new SecurityException(msg, e);
    }
  }

  /**
   * Verify the standard STORK application schema validation.
   *
   * @param response SAMLResponse with ResponseFromCountry to verify.
   * @throws SecurityException Thrown if validation fails.
   */
  private void verifyStandardValidation(STORKResponse response) throws SecurityException {
    try {
      SAMLUtil.verifySAMLObjectStandardValidation(response, "saml2-core-schema-and-stork-validator");
    } catch (SAMLValidationException e) {
      String msg = "SAML Response received not valid.";
      throw new SecurityException(msg, e);
    }
  }

  private void verifyIssuer(String issuer) throws SecurityException {
    if (!Configuration.isSTORKResponseValidationTrustedIssuer(issuer)) {
      throw new SecurityException("Issuer not trusted.");
    }
  }
}
