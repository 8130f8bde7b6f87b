/*
 * Creates identification element objects; the no-argument form uses the person-data namespace, the
 * local name Identification and the prefix pr, and the three-argument form takes all three.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.data.MOAAssertion;
import eu.evratec.mw.common.messages.stork.moa.STORKIdentification;

import org.opensaml.xml.AbstractXMLObjectBuilder;

/**
 * A thread safe builder for the Identification object
 */
public class STORKIdentificationBuilder extends AbstractXMLObjectBuilder<STORKIdentification> {

    public STORKIdentification buildObject(String namespaceURI, String localName,
            String namespacePrefix) {
        return new STORKIdentificationImpl(namespaceURI, localName, namespacePrefix);
    }
    
    public STORKIdentification buildObject() {
        // Delegates so that both forms construct the same implementation class.
        return buildObject(MOAAssertion.PERSON_DATA_NAMESPACE, "Identification",
        													"pr");
    }

}
