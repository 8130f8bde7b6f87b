package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKDateOfBirth;
import eu.evratec.mw.common.messages.stork.moa.STORKIdentification;
import eu.evratec.mw.common.messages.stork.moa.STORKName;
import eu.evratec.mw.common.messages.stork.moa.STORKPerson;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.BaseXMLObjectUnmarshaller;
import org.opensaml.xml.io.UnmarshallingException;

/**
 * A thread-safe Unmarshaller for Person objects.
 */
public class STORKPersonUnmarshaller extends BaseXMLObjectUnmarshaller {
    
	/**
	 * Routes each child by its object type. Other children of the person are passed on to the
	 * base class rather than being stored here.
	 */
	@Override
	protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject) throws UnmarshallingException {
		
       STORKPerson storkPerson = (STORKPerson) parentXMLObject;
       
       if (childXMLObject instanceof STORKIdentification) {
           storkPerson.setIdentification((STORKIdentification) childXMLObject);
       } else if (childXMLObject instanceof STORKName) {
           storkPerson.setName((STORKName) childXMLObject);
       } else if (childXMLObject instanceof STORKDateOfBirth) {
           storkPerson.setDateOfBirth((STORKDateOfBirth) childXMLObject);
       } else {
           super.processChildElement(parentXMLObject, childXMLObject);
       }
	}
}
