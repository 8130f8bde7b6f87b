/*
 * Writes an identification-type object's stored value as the text content of its DOM element
 * during marshalling.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKIdentificationType;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.BaseXMLObjectMarshaller;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * A thread safe Marshaller for IdentificationType objects.
 */
public class STORKIdentificationTypeMarshaller extends BaseXMLObjectMarshaller{
    
    protected void marshallElementContent(XMLObject xmlObject, Element domElement)
            throws MarshallingException {
        // Any object that does not implement STORKIdentificationType makes this cast throw
        // ClassCastException.
        STORKIdentificationType type = (STORKIdentificationType) xmlObject;
        XMLHelper.appendTextContent(domElement, type.getValue());
    }
}
