package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.data.MOAAssertion;
import eu.evratec.mw.common.messages.stork.moa.STORKPerson;

import org.opensaml.xml.AbstractXMLObjectBuilder;

/**
 * A thread safe builder for the Person object
 */
public class STORKPersonBuilder extends AbstractXMLObjectBuilder<STORKPerson> {

    public STORKPerson buildObject(String namespaceURI, String localName,
            String namespacePrefix) {
        return new STORKPersonImpl(namespaceURI, localName, namespacePrefix);
    }
    
    /**
     * Defaults to the Person element in the persondata namespace with the "pr" prefix. Its
     * children are built separately.
     */
    public STORKPerson buildObject() {
        return buildObject(MOAAssertion.PERSON_DATA_NAMESPACE, "Person",
        											"pr");
    }

}
