/*
 * Attaches parsed child objects to an identification object: a value child goes into the value
 * slot, a type child into the type slot, and any other child goes to the base class.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKIdentification;
import eu.evratec.mw.common.messages.stork.moa.STORKIdentificationType;
import eu.evratec.mw.common.messages.stork.moa.STORKIdentificationValue;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.BaseXMLObjectUnmarshaller;
import org.opensaml.xml.io.UnmarshallingException;

/**
 * A thread-safe Unmarshaller for Identification objects.
 */
public class STORKIdentificationUnmarshaller extends BaseXMLObjectUnmarshaller {
    
	@Override
	protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject) throws UnmarshallingException {
		

       // Throws ClassCastException if the parent is not a STORKIdentification.
       STORKIdentification storkIdentification = (STORKIdentification) parentXMLObject;
       
       // The choice rests on the built child's Java type, not on its element name; a second value
       // child replaces the first through the setter.
       if (childXMLObject instanceof STORKIdentificationValue) {
           storkIdentification.setIdentificationValue((STORKIdentificationValue) childXMLObject);
       } else if(childXMLObject instanceof STORKIdentificationType){
    	   storkIdentification.setIdentificationType((STORKIdentificationType) childXMLObject);
       }  else {
           // Children that are neither kind fall through to the base class's handling.
           super.processChildElement(parentXMLObject, childXMLObject);
       }
		
	}
}
