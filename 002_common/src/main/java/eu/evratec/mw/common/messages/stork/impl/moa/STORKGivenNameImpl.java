/*
 * Holds one given-name text value for an element with no children. The unmarshaller sets it from
 * the element text, and the marshaller reads it back to write that text.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKGivenName;

import java.util.Collections;
import java.util.List;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.validation.AbstractValidatingXMLObject;

public class STORKGivenNameImpl extends AbstractValidatingXMLObject
																		implements STORKGivenName{
	
    /**
     * Null until setValue is called; the text is kept as given.
     */
    private String givenName;
    
    /**
     * Constructor
     * 
     * @param namespaceURI
     * @param elementLocalName
     * @param namespacePrefix
     */
    protected STORKGivenNameImpl(String namespaceURI, String elementLocalName,
            String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
    }

	/** {@inheritDoc} */
	public String getValue() {
		return this.givenName;
	}

	/** {@inheritDoc} */
	public void setValue(String name) {
		this.givenName = name;
	}
	
	/** {@inheritDoc} */
	public List<XMLObject> getOrderedChildren() {
        // Only text is carried, so no child objects are reported to the framework.
        return Collections.emptyList();
    }
}
