/*
 * Holds one identification-value text for an element with no children. The unmarshaller fills it
 * from the element text, and the marshaller writes it back as text.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKIdentificationValue;

import java.util.Collections;
import java.util.List;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.validation.AbstractValidatingXMLObject;

public class STORKIdentificationValueImpl extends AbstractValidatingXMLObject
																		implements STORKIdentificationValue{
	
    /**
     * Null until setValue is called; the text is kept as given.
     */
    private String value;
    
    /**
     * Constructor
     * 
     * @param namespaceURI
     * @param elementLocalName
     * @param namespacePrefix
     */
    protected STORKIdentificationValueImpl(String namespaceURI, String elementLocalName,
            String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
    }

	/** {@inheritDoc} */
	public String getValue() {
		return this.value;
	}

	/** {@inheritDoc} */
	public void setValue(String value) {
		this.value = value;
	}
	
	/** {@inheritDoc} */
	public List<XMLObject> getOrderedChildren() {
        // Only text is carried, so no child objects are reported.
        return Collections.emptyList();
    }
}
