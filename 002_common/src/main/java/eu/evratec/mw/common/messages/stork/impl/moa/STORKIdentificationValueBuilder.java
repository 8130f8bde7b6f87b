/*
 * Creates identification-value element objects; the no-argument form uses the person-data
 * namespace, the local name Value and the prefix pr, and the three-argument form takes all three.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.data.MOAAssertion;
import eu.evratec.mw.common.messages.stork.moa.STORKIdentificationValue;

import org.opensaml.xml.AbstractXMLObjectBuilder;

/**
 * A thread safe builder for the IdentificationValue object
 */
public class STORKIdentificationValueBuilder extends AbstractXMLObjectBuilder<STORKIdentificationValue> {

    public STORKIdentificationValue buildObject(String namespaceURI, String localName,
            String namespacePrefix) {
        return new STORKIdentificationValueImpl(namespaceURI, localName, namespacePrefix);
    }
    
    public STORKIdentificationValue buildObject() {
        // Delegates so that both forms return the same implementation class.
        return buildObject(MOAAssertion.PERSON_DATA_NAMESPACE, "Value",
        																	"pr");
    }

}
