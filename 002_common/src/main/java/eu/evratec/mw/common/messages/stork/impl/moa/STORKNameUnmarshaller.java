package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKFamilyName;
import eu.evratec.mw.common.messages.stork.moa.STORKGivenName;
import eu.evratec.mw.common.messages.stork.moa.STORKName;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.BaseXMLObjectUnmarshaller;
import org.opensaml.xml.io.UnmarshallingException;

/**
 * A thread-safe Unmarshaller for Name objects.
 */
public class STORKNameUnmarshaller extends BaseXMLObjectUnmarshaller {
    
	/**
	 * Routes each child by its object type. A repeated GivenName or FamilyName replaces the
	 * earlier one, so the last occurrence wins.
	 */
	@Override
	protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject) throws UnmarshallingException {
		
       STORKName storkName = (STORKName) parentXMLObject;
       
       if (childXMLObject instanceof STORKGivenName) {
           storkName.setGivenName((STORKGivenName) childXMLObject);
       } else if (childXMLObject instanceof STORKFamilyName) {
           storkName.setFamilyName((STORKFamilyName) childXMLObject);
       } else {
           super.processChildElement(parentXMLObject, childXMLObject);
       }
	}
}
