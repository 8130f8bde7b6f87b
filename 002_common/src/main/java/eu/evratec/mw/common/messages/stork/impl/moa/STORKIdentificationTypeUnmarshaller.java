/*
 * Copies an element's text into an identification-type object during unmarshalling.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKIdentificationType;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.BaseXMLObjectUnmarshaller;

/**
 * A thread-safe Unmarshaller for IdentificationType objects.
 */
public class STORKIdentificationTypeUnmarshaller extends BaseXMLObjectUnmarshaller {
    
	protected void processElementContent(XMLObject xmlObject, String elementContent) {  
        // Throws ClassCastException for any object that is not a STORKIdentificationType.
        STORKIdentificationType type = (STORKIdentificationType) xmlObject;
        type.setValue(elementContent);
    }
}
