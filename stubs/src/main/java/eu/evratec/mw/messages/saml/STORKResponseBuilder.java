/*
 * Stand-in for the STORK messages library (not served by any registry): builder of STORKResponse,
 * registered for samlp:Response in /stork-xmltooling-config.xml.
 */
package eu.evratec.mw.messages.saml;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.core.Response;

/**
 * Builds STORKResponse objects.
 */
public class STORKResponseBuilder extends AbstractSAMLObjectBuilder<Response> {

	public STORKResponse buildObject() {
		return buildObject(SAMLConstants.SAML20P_NS, Response.DEFAULT_ELEMENT_LOCAL_NAME, SAMLConstants.SAML20P_PREFIX);
	}

	public STORKResponse buildObject(String namespaceURI, String localName, String namespacePrefix) {
		return new STORKResponse(namespaceURI, localName, namespacePrefix);
	}
}
