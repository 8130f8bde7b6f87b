/*
 * Turns a family-name object into DOM form. The stored value becomes the element text, and a
 * non-null primary string becomes an attribute named primary. OpenSAML calls the attribute step
 * and the content step separately on the same element.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKFamilyName;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.BaseXMLObjectMarshaller;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * A thread safe Marshaller for FamilyName objects.
 */
public class STORKFamilyNameMarshaller extends BaseXMLObjectMarshaller{
    
    protected void marshallElementContent(XMLObject xmlObject, Element domElement)
            throws MarshallingException {
        STORKFamilyName familyName = (STORKFamilyName) xmlObject;
        XMLHelper.appendTextContent(domElement, familyName.getValue());
    }
    
    protected void marshallAttributes(XMLObject xmlObject, Element domElement)
    		throws MarshallingException {
    	STORKFamilyName familyName = (STORKFamilyName) xmlObject;

		// Only a null value omits the attribute; an empty string is still written, as primary="".
		if (familyName.getPrimaryAttribute() != null) {
			// A null namespace makes an unqualified attribute, which the unmarshaller matches by
			// local name.
			domElement.setAttributeNS(null, "primary", familyName.getPrimaryAttribute());
		}
    }
}
