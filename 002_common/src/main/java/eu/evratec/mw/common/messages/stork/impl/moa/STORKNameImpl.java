/*
 * Groups one given-name child and one family-name child under a name element. Setters store the
 * parsed children, and getOrderedChildren returns them in a fixed order, which OpenSAML follows
 * when it marshalls and walks the tree.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKFamilyName;
import eu.evratec.mw.common.messages.stork.moa.STORKGivenName;
import eu.evratec.mw.common.messages.stork.moa.STORKName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.validation.AbstractValidatingXMLObject;

public class STORKNameImpl extends AbstractValidatingXMLObject
																		implements STORKName{
	
	/**
	 * A single slot; setting it again replaces the earlier child.
	 */
	private STORKFamilyName familyName;
	/**
	 * A single slot as well; null leaves the given name out of the children list.
	 */
	private STORKGivenName givenName;
    
    /**
     * Constructor
     * 
     * @param namespaceURI
     * @param elementLocalName
     * @param namespacePrefix
     */
    protected STORKNameImpl(String namespaceURI, String elementLocalName,
            String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
    }
    
    /** {@inheritDoc} */
	public STORKFamilyName getFamilyName() {
		return this.familyName;
	}
	
	/** {@inheritDoc} */
	public STORKGivenName getGivenName() {
		return this.givenName;
	}

	/** {@inheritDoc} */
	public void setFamilyName(STORKFamilyName name) {
		this.familyName = name;
	}

    /** {@inheritDoc} */
	public void setGivenName(STORKGivenName name) {
		this.givenName = name;
	}
	
	/** {@inheritDoc} */
	public List<XMLObject> getOrderedChildren() {

        // A new list is built on every call, so it reflects the current fields.
        ArrayList<XMLObject> children = new ArrayList<XMLObject>();
        
        // The given name is added before the family name, so it comes first in the returned order.
        if (this.givenName != null) {
            children.add(this.givenName);
        }
        if (this.familyName != null) {
            children.add(this.familyName);
        }
        
        // When neither child is set, this returns null rather than an empty list.
        if(children.size() == 0){
        	return null;
        }
        
        // Example: with both children set the result is [givenName, familyName]; with only the
        // family name set it is [familyName]. Adding to the returned list throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(children);
    }
}
