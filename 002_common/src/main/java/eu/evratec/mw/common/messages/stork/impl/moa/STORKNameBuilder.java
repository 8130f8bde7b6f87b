/*
 * Creates name element objects; the no-argument form uses the person-data namespace, the local
 * name Name and the prefix pr, and the three-argument form takes all three.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.data.MOAAssertion;
import eu.evratec.mw.common.messages.stork.moa.STORKName;

import org.opensaml.xml.AbstractXMLObjectBuilder;

/**
 * A thread safe builder for the Name object
 */
public class STORKNameBuilder extends AbstractXMLObjectBuilder<STORKName> {

    public STORKName buildObject(String namespaceURI, String localName,
            String namespacePrefix) {
        return new STORKNameImpl(namespaceURI, localName, namespacePrefix);
    }
    
    public STORKName buildObject() {
        // Delegates so that both forms construct the same implementation class.
        return buildObject(MOAAssertion.PERSON_DATA_NAMESPACE, "Name",
        											"pr");
    }

}
