/*
 * Stand-in for the STORK messages library (not served by any registry): builder of
 * STORKAuthnRequest, registered for samlp:AuthnRequest in /stork-xmltooling-config.xml.
 */
package eu.evratec.mw.messages.saml;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.core.AuthnRequest;

/**
 * Builds STORKAuthnRequest objects.
 */
public class STORKAuthnRequestBuilder extends AbstractSAMLObjectBuilder<AuthnRequest> {

	public STORKAuthnRequest buildObject() {
		return buildObject(SAMLConstants.SAML20P_NS, AuthnRequest.DEFAULT_ELEMENT_LOCAL_NAME, SAMLConstants.SAML20P_PREFIX);
	}

	public STORKAuthnRequest buildObject(String namespaceURI, String localName, String namespacePrefix) {
		return new STORKAuthnRequest(namespaceURI, localName, namespacePrefix);
	}
}
