/*
 * Copies an element's text into a given-name object during unmarshalling.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKGivenName;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.BaseXMLObjectUnmarshaller;

/**
 * A thread-safe Unmarshaller for GivenName objects.
 */
public class STORKGivenNameUnmarshaller extends BaseXMLObjectUnmarshaller {
    
	protected void processElementContent(XMLObject xmlObject, String elementContent) {  
        // Throws ClassCastException for any non-STORKGivenName object.
        STORKGivenName givenName = (STORKGivenName) xmlObject;
        givenName.setValue(elementContent);
    }
}
