/*
 * Copies an element's text into a date-of-birth object during unmarshalling, the reverse of the
 * marshaller's step.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKDateOfBirth;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.BaseXMLObjectUnmarshaller;

/**
 * A thread-safe Unmarshaller for DateOfBirth objects.
 */
public class STORKDateOfBirthUnmarshaller extends BaseXMLObjectUnmarshaller {
    
	protected void processElementContent(XMLObject xmlObject, String elementContent) {  
        // Throws ClassCastException for any object that is not a STORKDateOfBirth.
        STORKDateOfBirth dateOfBirth = (STORKDateOfBirth) xmlObject;
        dateOfBirth.setValue(elementContent);
    }
}
