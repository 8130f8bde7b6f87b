/*
 * Creates family-name element objects; the no-argument form uses the person-data namespace, the
 * local name FamilyName and the prefix pr, and the three-argument form takes all three from the
 * caller.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.data.MOAAssertion;
import eu.evratec.mw.common.messages.stork.moa.STORKFamilyName;

import org.opensaml.xml.AbstractXMLObjectBuilder;

/**
 * A thread safe builder for the FamilyName object
 */
public class STORKFamilyNameBuilder extends AbstractXMLObjectBuilder<STORKFamilyName> {

    public STORKFamilyName buildObject(String namespaceURI, String localName,
            String namespacePrefix) {
        return new STORKFamilyNameImpl(namespaceURI, localName, namespacePrefix);
    }
    
    public STORKFamilyName buildObject() {
        // Delegates so that both forms construct the same implementation class.
        return buildObject(MOAAssertion.PERSON_DATA_NAMESPACE, "FamilyName",
																	"pr");
    }

}
