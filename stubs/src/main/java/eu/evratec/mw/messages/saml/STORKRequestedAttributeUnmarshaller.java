/*
 * Stand-in for the STORK messages library (not served by any registry): unmarshaller of
 * stork:RequestedAttribute, registered in /stork-xmltooling-config.xml. Unlike OpenSAML's own, it
 * keeps stork:AttributeValue children (e.g. the age of isAgeOver) as attribute values.
 */
package eu.evratec.mw.messages.saml;

import org.opensaml.saml2.metadata.RequestedAttribute;
import org.opensaml.saml2.metadata.impl.RequestedAttributeUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;

/**
 * Unmarshalls a STORK requested attribute with its values.
 */
public class STORKRequestedAttributeUnmarshaller extends RequestedAttributeUnmarshaller {

	@Override
	protected void processChildElement(XMLObject parent, XMLObject child) throws UnmarshallingException {
		if (STORKExtensions.STORK_NS.equals(child.getElementQName().getNamespaceURI())
				&& "AttributeValue".equals(child.getElementQName().getLocalPart())) {
			((RequestedAttribute) parent).getAttributeValues().add(child);
		} else {
			super.processChildElement(parent, child);
		}
	}
}
