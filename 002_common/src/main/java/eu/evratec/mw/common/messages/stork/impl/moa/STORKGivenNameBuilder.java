/*
 * Creates given-name element objects; the no-argument form uses the person-data namespace, the
 * local name GivenName and the prefix pr, and the three-argument form takes all three.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.data.MOAAssertion;
import eu.evratec.mw.common.messages.stork.moa.STORKGivenName;

import org.opensaml.xml.AbstractXMLObjectBuilder;

/**
 * A thread safe builder for the GivenName object
 */
public class STORKGivenNameBuilder extends AbstractXMLObjectBuilder<STORKGivenName> {

    public STORKGivenName buildObject(String namespaceURI, String localName,
            String namespacePrefix) {
        return new STORKGivenNameImpl(namespaceURI, localName, namespacePrefix);
    }
    
    public STORKGivenName buildObject() {
        // Delegates so that both forms produce the same implementation class.
        return buildObject(MOAAssertion.PERSON_DATA_NAMESPACE, "GivenName",
															"pr");
    }

}
