/*
 * Writes a date-of-birth object's stored value as the text content of its DOM element while
 * OpenSAML marshalls the object tree.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKDateOfBirth;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.BaseXMLObjectMarshaller;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * A thread safe Marshaller for DateOfBirth objects.
 */
public class STORKDateOfBirthMarshaller extends BaseXMLObjectMarshaller{
    
	protected void marshallElementContent(XMLObject xmlObject, Element domElement)
            throws MarshallingException {
        // Any object that does not implement STORKDateOfBirth makes this cast throw
        // ClassCastException.
        STORKDateOfBirth dateOfBirth = (STORKDateOfBirth) xmlObject;
        XMLHelper.appendTextContent(domElement, dateOfBirth.getValue());
    }
}
