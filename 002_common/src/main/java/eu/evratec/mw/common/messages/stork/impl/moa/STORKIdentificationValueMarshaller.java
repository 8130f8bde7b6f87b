/*
 * Writes an identification-value object's stored value as the text content of its DOM element
 * during marshalling.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKIdentificationValue;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.BaseXMLObjectMarshaller;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * A thread safe Marshaller for IdentificationValue objects.
 */
public class STORKIdentificationValueMarshaller extends BaseXMLObjectMarshaller{
    
    protected void marshallElementContent(XMLObject xmlObject, Element domElement)
            throws MarshallingException {
        // Any object that does not implement STORKIdentificationValue makes this cast throw
        // ClassCastException.
        STORKIdentificationValue value = (STORKIdentificationValue) xmlObject;
        XMLHelper.appendTextContent(domElement, value.getValue());
    }
}
