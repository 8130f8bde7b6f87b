package eu.evratec.mw.common.messages.stork.impl.moa;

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
        return buildObject("http://reference.e-government.gv.at/namespace/persondata/20020228#", "Person",
        											"pr");
    }

}
