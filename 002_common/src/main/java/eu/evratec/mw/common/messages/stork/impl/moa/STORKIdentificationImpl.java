/*
 * Groups one identification value child and one identification type child. The unmarshaller
 * attaches each parsed child through its setter, and getOrderedChildren hands the children back to
 * OpenSAML in a fixed order for marshalling and tree walks.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKIdentification;
import eu.evratec.mw.common.messages.stork.moa.STORKIdentificationType;
import eu.evratec.mw.common.messages.stork.moa.STORKIdentificationValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.validation.AbstractValidatingXMLObject;

public class STORKIdentificationImpl extends AbstractValidatingXMLObject
																		implements STORKIdentification{
	
	/**
	 * A single slot; setting it again replaces the earlier child.
	 */
	private STORKIdentificationValue value;
	
	/**
	 * A single slot as well; null leaves the type child out of the children list.
	 */
	private STORKIdentificationType type;
    
    /**
     * Constructor
     * 
     * @param namespaceURI
     * @param elementLocalName
     * @param namespacePrefix
     */
    protected STORKIdentificationImpl(String namespaceURI, String elementLocalName,
            String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
    }
    
    /** {@inheritDoc} */
	public STORKIdentificationValue getIdentificationValue() {
		return this.value;
	}

	/** {@inheritDoc} */
	public void setIdentificationValue(STORKIdentificationValue value) {
		this.value = value;
	}
	
    /** {@inheritDoc} */
	public STORKIdentificationType getIdentificationType() {
		return this.type;
	}

    /** {@inheritDoc} */
	public void setIdentificationType(STORKIdentificationType type) {
		this.type = type;
	}
	
	/** {@inheritDoc} */
	public List<XMLObject> getOrderedChildren() {

        // A new list is built on every call, so it always matches the current fields.
        ArrayList<XMLObject> children = new ArrayList<XMLObject>();
        
        if (this.value != null) {
            children.add(this.value);
        }
        if (this.type != null) {
            children.add(this.type);
        }
        
        // When neither child is set, this returns null instead of an empty list.
        if(children.size() == 0){
        	return null;
        }
        
        // Example: with both children set the result is [value, type]; with only the type set it
        // is [type]. Adding to the returned list throws UnsupportedOperationException.
        return Collections.unmodifiableList(children);
    }
}
