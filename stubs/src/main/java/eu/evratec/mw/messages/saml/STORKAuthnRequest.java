/*
 * Stand-in for the STORK messages library (not served by any registry): a SAML 2
 * samlp:AuthnRequest whose Extensions hold the STORK requested attributes
 * (storkp:RequestedAttributes with stork:RequestedAttribute children). STORKBootstrap registers
 * STORKAuthnRequestBuilder for samlp:AuthnRequest, so unmarshalling a request gives this class.
 */
package eu.evratec.mw.messages.saml;

import java.util.ArrayList;
import java.util.List;

import org.opensaml.saml2.core.impl.AuthnRequestImpl;
import org.opensaml.saml2.metadata.RequestedAttribute;
import org.opensaml.xml.ElementExtensibleXMLObject;
import org.opensaml.xml.XMLObject;

/**
 * A SAML 2 AuthnRequest with the STORK requested attributes.
 */
public class STORKAuthnRequest extends AuthnRequestImpl {

	protected STORKAuthnRequest(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	/**
	 * @return a new list with the requested attributes in document order, empty if there are none.
	 */
	public List<RequestedAttribute> getRequestedAttributes() {
		List<RequestedAttribute> result = new ArrayList<RequestedAttribute>();
		XMLObject container = STORKExtensions.find(getExtensions(), STORKExtensions.REQUESTED_ATTRIBUTES_NAME);
		if (container instanceof ElementExtensibleXMLObject) {
			for (XMLObject child : ((ElementExtensibleXMLObject) container).getUnknownXMLObjects()) {
				if (child instanceof RequestedAttribute) {
					result.add((RequestedAttribute) child);
				}
			}
		}
		return result;
	}
}
