/*
 * Copies an element's text into an identification-value object during unmarshalling.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKIdentificationValue;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.BaseXMLObjectUnmarshaller;

/**
 * A thread-safe Unmarshaller for IdentificationValue objects.
 */
public class STORKIdentificationValueUnmarshaller extends BaseXMLObjectUnmarshaller {
    
	protected void processElementContent(XMLObject xmlObject, String elementContent) {  
        // Throws ClassCastException for any object that is not a STORKIdentificationValue.
        STORKIdentificationValue value = (STORKIdentificationValue) xmlObject;
        value.setValue(elementContent);
    }
}
