/*
 * Builds the STORKResponse by decoding the SAMLResponse parameter directly from Base64 and parsing
 * it with a namespace-aware OpenSAML parser pool. The DOCTYPE-rejecting parser feature is enabled.
 * The root element is unmarshalled through OpenSAML's global unmarshaller registry. No HTTP
 * binding decoder is involved, so the binding-level checks that HTTPPostDecoder performs in the
 * other implementation are skipped; the shared superclass verification still runs afterwards.
 * Checked encoding, parsing and unmarshalling exceptions are rethrown as AUTH_PROVIDER_ERROR with
 * the cause kept.
 */
package at.gv.egiz.moodle.eidconnector.auth.impl;

import at.gv.egiz.moodle.eidconnector.EIDConnectorException;
import at.gv.egiz.moodle.eidconnector.ErrorCode;

import eu.evratec.mw.messages.saml.STORKResponse;

import iaik.utils.Base64InputStream;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallerFactory;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.parse.XMLParserException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestPEPSAuthenticationProviderImpl extends PEPSAuthenticationProvider {

    private Logger log = Logger.getLogger(TestPEPSAuthenticationProviderImpl.class);

    @Override
    protected STORKResponse getSTORKResponse(HttpServletRequest request) throws EIDConnectorException {
        try {
            log.warn("Test PEPS Authentication Provider invoked. This version does not check the Destination attribute.");
            // The superclass has already rejected a missing or empty parameter before calling this
            // method, so the value is non-null here.
            String base64EncodedPEPSResponse = request.getParameter(SAML_RESPONSE_PARAM_NAME);
            Base64InputStream base64InputStream =
                    new Base64InputStream(new ByteArrayInputStream(base64EncodedPEPSResponse.getBytes("UTF-8")), true);

            /* STORK/OpenSAML ParserPool */
            BasicParserPool ppMgr = new BasicParserPool();
            // Namespace awareness is needed because OpenSAML picks the unmarshaller by the
            // element's namespace-qualified name.
            ppMgr.setNamespaceAware(true);
            /* reject DOCTYPE declarations to prevent external entity resolution */
            Map<String, Boolean> builderFeatures = new HashMap<String, Boolean>();
            // This Xerces feature makes the parse fail on any DOCTYPE declaration, which surfaces
            // as an XMLParserException.
            builderFeatures.put("http://apache.org/xml/features/disallow-doctype-decl", Boolean.TRUE);
            ppMgr.setBuilderFeatures(builderFeatures);

            Document responseDoc = ppMgr.parse(base64InputStream);
            Element responseRoot = responseDoc.getDocumentElement();

            /* unmarshalling */
            UnmarshallerFactory unmarshallerFactory =
                    Configuration.getUnmarshallerFactory();
            // The unmarshaller is chosen from the root element's qualified name in OpenSAML's
            // global configuration, which must already have been bootstrapped.
            Unmarshaller unmarshaller = unmarshallerFactory.getUnmarshaller(responseRoot);
            return (STORKResponse) unmarshaller.unmarshall(responseRoot);
        } catch (UnsupportedEncodingException e) {
            // The checked parse and unmarshal exceptions are wrapped as AUTH_PROVIDER_ERROR, matching
            // the other providers.
            throw new EIDConnectorException(ErrorCode.AUTH_PROVIDER_ERROR, e);
        } catch (UnmarshallingException e) {
            // Wrapping keeps the original exception as the cause of the AUTH_PROVIDER_ERROR.
            throw new EIDConnectorException(ErrorCode.AUTH_PROVIDER_ERROR, e);
        } catch (XMLParserException e) {
            throw new EIDConnectorException(ErrorCode.AUTH_PROVIDER_ERROR, e);
        }
    }
}
