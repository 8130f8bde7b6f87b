/*
 * Carries out the complete PEPS SAML response check behind a single authenticate call. Only the
 * decoding of the request into a STORKResponse is left to subclasses. The steps run in a fixed
 * order: parameter check, decode, status check, response signature/verification, assertion
 * verification, attribute extraction, then a statistics record. A failed step throws before any
 * later step runs. The first failed step aborts with AUTH_PROVIDER_ERROR, and the verifier's
 * detail goes only to the log.
 */
package at.gv.egiz.moodle.eidconnector.auth.impl;

import at.gv.egiz.moodle.eidconnector.EIDConnectorException;
import at.gv.egiz.moodle.eidconnector.ErrorCode;
import at.gv.egiz.moodle.eidconnector.auth.AuthenticationProvider;
import at.gv.egiz.moodle.eidconnector.auth.data.SubjectAttributes;
import at.gv.egiz.moodle.eidconnector.logging.StatisticLoggerProvider;
import at.gv.egiz.moodle.eidconnector.validation.AssertionVerifier;
import at.gv.egiz.moodle.eidconnector.validation.PEPSConnectorAssertionVerifier;
import at.gv.egiz.moodle.eidconnector.validation.PEPSConnectorResponseVerifier;
import at.gv.egiz.moodle.eidconnector.validation.ResponseVerifier;
import at.iaik.commons.util.CryptUtil;
import at.iaik.commons.util.MiscUtil;

import eu.evratec.mw.messages.saml.STORKResponse;
import eu.evratec.vidp.messages.util.SAMLUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.ws.transport.http.HttpServletRequestAdapter;
import org.opensaml.xml.util.XMLHelper;

/**
 * This is the shared flow for PEPS responses. A subclass only turns the request into a
 * STORKResponse. This class checks the status, verifies the response and the first assertion,
 * collects attributes and writes a statistics record. Every failure is reported as
 * AUTH_PROVIDER_ERROR.
 */
public abstract class PEPSAuthenticationProvider implements AuthenticationProvider {

    /**
     * Request parameter name that both isResponsible and the subclasses read the encoded response
     * from.
     */
    protected static final String SAML_RESPONSE_PARAM_NAME = "SAMLResponse";
    private final Logger log = Logger.getLogger(PEPSAuthenticationProvider.class);

    @Override
    public SubjectAttributes authenticate(HttpServletRequest request) throws EIDConnectorException {

        log.debug("Requested URL = " + request.getRequestURL());
        // Rejects a missing or empty parameter before a subclass tries to decode it, so
        // getSTORKResponse can rely on a non-empty value.
        if (MiscUtil.isEmpty(request.getParameter(SAML_RESPONSE_PARAM_NAME))) {
            throw new EIDConnectorException(
                    ErrorCode.AUTH_PROVIDER_ERROR,
                    "Missing parameter \"" + SAML_RESPONSE_PARAM_NAME + "\"");
        }
        STORKResponse samlResponse = getSTORKResponse(request);
        log.debug("SAML response: " + XMLHelper.prettyPrintXML(samlResponse.getDOM()));
        /* verify that STORK response is success */
        String statusCodeValue = samlResponse.getStatus().getStatusCode().getValue();
        // Only the exact SAML success URI passes; any other top-level status, such as a requester
        // or responder error, aborts.
        if (!statusCodeValue.equals(StatusCode.SUCCESS_URI)) {
            log.error("Received ErrorResponse from PEPS: " + statusCodeValue);
            throw new EIDConnectorException(
                    ErrorCode.AUTH_PROVIDER_ERROR,
                    "ErrorResponse response from PEPS.");
        }
        log.debug("Got SAML response with success message.");

        /**
         * SAML response
         */
        log.debug("Starting validation of SAML response");
        ResponseVerifier responseVerifier = new PEPSConnectorResponseVerifier();
        try {
            // The response is verified before any assertion content is read, so unverified data
            // never reaches the attribute extraction.
            responseVerifier.verify(samlResponse);
        } catch (eu.evratec.mw.common.exceptions.SecurityException e) {
            log.error("Error validating response message from PEPS.", e);
            throw new EIDConnectorException(ErrorCode.AUTH_PROVIDER_ERROR,
                    "Error validating response message from PEPS.");
        }
        log.info("Received SAML response from: " + samlResponse.getIssuer().getValue());
        log.info("SAML response succesfully verified!");

        // Only the first assertion is verified and used; any further assertions in the response
        // are ignored.
        if (samlResponse.getAssertions().isEmpty()) {
            throw new EIDConnectorException(ErrorCode.AUTH_PROVIDER_ERROR,
                    "Assertion missing in SAMLResponse.");
        }
        Assertion assertion = samlResponse.getAssertions().get(0);

        /**
         * SAML assertion
         */
        log.debug("Starting validation of SAML assertion");
        AssertionVerifier assertionVerifier = new PEPSConnectorAssertionVerifier();
        try {
            // Passes the client peer address, no expected ID (null) and the full request URL as
            // inputs to the assertion checks.
            assertionVerifier.verify(assertion,
                    new HttpServletRequestAdapter(request).getPeerAddress(), // IP
                    null, // ID
                    request.getRequestURL().toString()); // URL
        } catch (eu.evratec.mw.common.exceptions.SecurityException e) {
            log.error("Error verifying assertion from PEPS", e);
            throw new EIDConnectorException(ErrorCode.AUTH_PROVIDER_ERROR,
                    "Error validating assertion received from PEPS.");
        }
        log.info("SAML assertion succesfully verified!");

        /**
         * Attributes
         */
        List<AttributeStatement> attributeStatements = assertion.getAttributeStatements();
        // Exactly one AttributeStatement is accepted; zero, two or more statements, or a null
        // list, abort.
        if ((attributeStatements == null) || (attributeStatements.size() != 1)) {
            throw new EIDConnectorException(ErrorCode.AUTH_PROVIDER_ERROR,
                    "One single AttributeStatement element expected in SAMLResponse.");
        }
        AttributeStatement attributeStatement = attributeStatements.get(0);

        SubjectAttributes sa = new SubjectAttributes();

        List<Attribute> attributes = attributeStatement.getAttributes();
        if(attributes != null) {
            Iterator<Attribute> attributeIt = attributes.iterator();
            while(attributeIt.hasNext()) {
                Attribute attribute = attributeIt.next();
                // The value is looked up by attribute name in the full attribute list, and
                // attributes for which that lookup gives null are left out of the result.
                String stringValue = SAMLUtil.getAttributeStringValue(attributes,
                        attribute.getName());
                if(stringValue != null) {
                    log.debug("Adding attribute \"" + attribute.getName() + "\".");
                    sa.set(attribute.getName(), stringValue);
                }
            }
        }
        log.debug("PEPS Authentication Provider returns: " + sa);

        // Prefers the assertion's issuer for the statistics record and falls back to the response
        // issuer; both absent gives null.
        String issuer = null;
        if(assertion.getIssuer() != null) {
            issuer = assertion.getIssuer().getValue();
        }
        if(issuer == null && samlResponse.getIssuer() != null) {
            issuer = samlResponse.getIssuer().getValue();
        }
        // The eIdentifier is written only as a Base64 "SHA" hash, never in clear, and null is
        // written when it is empty.
        StatisticLoggerProvider.getInstance().log(
                new Date(),
                issuer,
                samlResponse.getDestination(),
                MiscUtil.isNotEmpty(sa.getEIdentifier()) ? CryptUtil.calcBase64Hash(
                    sa.getEIdentifier().getBytes(), "SHA") : null,
                sa.get(SubjectAttributes.NATIONALITY),
                sa.getQAALevelValue(),
                sa.getAgeValue());
        // Marks the result as already logged, since the statistics record was just written here.
        sa.setAlreadyLogged(true);

        return sa;
    }

    @Override
    public boolean isResponsible(HttpServletRequest request) throws EIDConnectorException {

        // Claims any request that carries a non-empty SAMLResponse parameter, without decoding or
        // checking it.
        return MiscUtil.isNotEmpty(request.getParameter(SAML_RESPONSE_PARAM_NAME));
    }

    /**
     * 
     * @param request
     * @return the SAML response
     * @throws EIDConnectorException
     */
    protected abstract STORKResponse getSTORKResponse(HttpServletRequest request) throws EIDConnectorException;
}
