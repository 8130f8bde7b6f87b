/*
 * Creates date-of-birth element objects; the no-argument form uses the person-data namespace, the
 * local name DateOfBirth and the prefix pr, and the three-argument form lets a caller pick all
 * three.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.data.MOAAssertion;
import eu.evratec.mw.common.messages.stork.moa.STORKDateOfBirth;

import org.opensaml.xml.AbstractXMLObjectBuilder;

/**
 * A thread safe builder for the DateOfBirth object
 */
public class STORKDateOfBirthBuilder extends AbstractXMLObjectBuilder<STORKDateOfBirth> {

    public STORKDateOfBirth buildObject(String namespaceURI, String localName,
            String namespacePrefix) {
        return new STORKDateOfBirthImpl(namespaceURI, localName, namespacePrefix);
    }
    
    public STORKDateOfBirth buildObject() {
        // Both paths go through the three-argument form, so either one yields the same
        // implementation class.
        return buildObject(MOAAssertion.PERSON_DATA_NAMESPACE, "DateOfBirth",
        													"pr");
    }

}
