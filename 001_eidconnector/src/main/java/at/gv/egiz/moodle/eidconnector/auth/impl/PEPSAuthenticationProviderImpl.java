/*
 * Decodes an HTTP-POST-bound SAMLResponse with OpenSAML's HTTPPostDecoder and hands it to the
 * shared PEPS flow. The decoded message must be a STORKResponse, otherwise the call fails.
 */
package at.gv.egiz.moodle.eidconnector.auth.impl;

import at.gv.egiz.moodle.eidconnector.EIDConnectorException;
import at.gv.egiz.moodle.eidconnector.ErrorCode;

import eu.evratec.mw.messages.saml.STORKResponse;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.opensaml.common.binding.BasicSAMLMessageContext;
import org.opensaml.saml2.binding.decoding.HTTPPostDecoder;
import org.opensaml.ws.transport.http.HttpServletRequestAdapter;

public class PEPSAuthenticationProviderImpl extends PEPSAuthenticationProvider {

    private final Logger log = Logger.getLogger(PEPSAuthenticationProviderImpl.class);

    @Override
    protected STORKResponse getSTORKResponse(HttpServletRequest request) throws EIDConnectorException {
        /* decode SAML response */
        BasicSAMLMessageContext samlMessageContext = new BasicSAMLMessageContext();
        // The decoder reads the form parameters through this adapter around the servlet request.
        samlMessageContext.setInboundMessageTransport(new HttpServletRequestAdapter(request));
        // HTTPPostDecoder applies OpenSAML's POST-binding decoding, including its own checks,
        // before the message reaches the shared verification.
        HTTPPostDecoder postDecoder = new HTTPPostDecoder();
        try {
            // Any decoder failure is wrapped as AUTH_PROVIDER_ERROR and keeps its cause.
            postDecoder.decode(samlMessageContext);
        } catch (Exception e) {
            log.error("Error decoding SAMLResponse message", e);
            throw new EIDConnectorException(ErrorCode.AUTH_PROVIDER_ERROR,
                    "Error decoding SAMLResponse message", e);
        }

        // A successful decode of some other SAML message type is still rejected here, which also
        // keeps the cast below safe.
        if (!(samlMessageContext.getInboundSAMLMessage() instanceof STORKResponse)) {
            throw new EIDConnectorException(ErrorCode.AUTH_PROVIDER_ERROR,
                    "Message received is not a SAMLResponse message");
        }
        return (STORKResponse) samlMessageContext.getInboundSAMLMessage();
    }
}
