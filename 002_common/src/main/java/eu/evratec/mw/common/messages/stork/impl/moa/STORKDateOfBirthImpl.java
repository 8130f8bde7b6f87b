/*
 * Holds one date-of-birth text value for an OpenSAML element that has no child elements. The
 * unmarshaller fills it through setValue, and the marshaller reads it through getValue to write
 * the element text.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKDateOfBirth;

import java.util.Collections;
import java.util.List;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.validation.AbstractValidatingXMLObject;

public class STORKDateOfBirthImpl extends AbstractValidatingXMLObject
																		implements STORKDateOfBirth{
																		
    /**
     * Null until setValue runs; the text is stored as given, with no format check.
     */
    private String dateOfBirth;
    
    /**
     * Constructor
     * 
     * @param namespaceURI
     * @param elementLocalName
     * @param namespacePrefix
     */
    protected STORKDateOfBirthImpl(String namespaceURI, String elementLocalName,
            String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
    }
    
    /** {@inheritDoc} */
	public String getValue() {
		return this.dateOfBirth;
	}

	/** {@inheritDoc} */
	public void setValue(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}
	
	/** {@inheritDoc} */
	public List<XMLObject> getOrderedChildren() {
        // The element carries only text, so the framework finds no child objects to marshall or
        // walk.
        return Collections.emptyList();
    }
}
