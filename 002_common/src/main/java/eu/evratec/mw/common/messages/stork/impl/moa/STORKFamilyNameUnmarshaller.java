/*
 * Reads a family-name element back: its text becomes the value, and an attribute with local name
 * primary becomes the primary attribute.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKFamilyName;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.BaseXMLObjectUnmarshaller;
import org.opensaml.xml.io.UnmarshallingException;
import org.w3c.dom.Attr;

/**
 * A thread-safe Unmarshaller for FamilyName objects.
 */
public class STORKFamilyNameUnmarshaller extends BaseXMLObjectUnmarshaller {
	
    protected void processElementContent(XMLObject xmlObject, String elementContent) {  
        STORKFamilyName familyName = (STORKFamilyName) xmlObject;
        familyName.setValue(elementContent);
    }
    
    protected void processAttribute(XMLObject xmlObject, Attr attribute)
    		throws UnmarshallingException {

    	// Objects of any other type skip the primary check but still reach the base call below.
    	if (xmlObject instanceof STORKFamilyName) {
			STORKFamilyName fn = (STORKFamilyName) xmlObject;

			// The match uses the local name alone, so a primary attribute in any namespace is
			// accepted.
			if (attribute.getLocalName().equals("primary")) {	
				fn.setPrimaryAttribute(attribute.getValue());
			}
		}
    	// Every attribute, primary included, is also passed to the base class.
    	super.processAttribute(xmlObject, attribute);
	}
}
