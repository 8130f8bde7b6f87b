/*
 * Creates identification-type element objects; the no-argument form uses the person-data
 * namespace, the local name Type and the prefix pr, and the three-argument form takes all three.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.data.MOAAssertion;
import eu.evratec.mw.common.messages.stork.moa.STORKIdentificationType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

/**
 * A thread safe builder for the IdentificationType object
 */
public class STORKIdentificationTypeBuilder extends AbstractXMLObjectBuilder<STORKIdentificationType> {

    public STORKIdentificationType buildObject(String namespaceURI, String localName,
            String namespacePrefix) {
        return new STORKIdentificationTypeImpl(namespaceURI, localName, namespacePrefix);
    }
    
    public STORKIdentificationType buildObject() {
        // Delegates so that both forms build the same implementation class.
        return buildObject(MOAAssertion.PERSON_DATA_NAMESPACE, "Type",
        														"pr");
    }

}
