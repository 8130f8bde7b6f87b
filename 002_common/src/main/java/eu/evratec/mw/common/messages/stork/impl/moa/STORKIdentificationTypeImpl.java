/*
 * Holds one identification-type text value for an element with no children. The unmarshaller fills
 * it from the element text, and the marshaller writes it back as text.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKIdentificationType;

import java.util.Collections;
import java.util.List;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.validation.AbstractValidatingXMLObject;

public class STORKIdentificationTypeImpl extends AbstractValidatingXMLObject
																		implements STORKIdentificationType{
	
    /**
     * Null until setValue runs; the string is stored without any check.
     */
    private String type;
    
    /**
     * Constructor
     * 
     * @param namespaceURI
     * @param elementLocalName
     * @param namespacePrefix
     */
    protected STORKIdentificationTypeImpl(String namespaceURI, String elementLocalName,
            String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
    }
    
    /** {@inheritDoc} */
	public String getValue() {
		return this.type;
	}

	/** {@inheritDoc} */
	public void setValue(String uri) {
		this.type = uri;
	}
	
	/** {@inheritDoc} */
	public List<XMLObject> getOrderedChildren() {
        // Only text is carried, so there are no child objects.
        return Collections.emptyList();
    }
}
