package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKDateOfBirth;
import eu.evratec.mw.common.messages.stork.moa.STORKIdentification;
import eu.evratec.mw.common.messages.stork.moa.STORKName;
import eu.evratec.mw.common.messages.stork.moa.STORKPerson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.validation.AbstractValidatingXMLObject;

/**
 * Container for the Identification, Name and DateOfBirth children of a person, each of which may
 * be absent. It holds no text of its own.
 */
public class STORKPersonImpl extends AbstractValidatingXMLObject
																		implements STORKPerson{
	
	private STORKIdentification identification;
	private STORKName name;
	private STORKDateOfBirth dateOfBirth;
    
    /**
     * Constructor
     * 
     * @param namespaceURI
     * @param elementLocalName
     * @param namespacePrefix
     */
    protected STORKPersonImpl(String namespaceURI, String elementLocalName,
            String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
    }
    
    /** {@inheritDoc} */
	public STORKIdentification getIdentification() {
		return this.identification;
	}

	/** {@inheritDoc} */
	public void setIdentification(STORKIdentification identification) {
		this.identification = prepareForAssignment(this.identification, identification);
	}

	/** {@inheritDoc} */
	public STORKName getName() {
		return this.name;
	}

	/** {@inheritDoc} */
	public void setName(STORKName name) {
		this.name = prepareForAssignment(this.name, name);
	}

	/** {@inheritDoc} */
	public STORKDateOfBirth getDateOfBirth() {
		return this.dateOfBirth;
	}

	/** {@inheritDoc} */
	public void setDateOfBirth(STORKDateOfBirth dateOfBirth) {
		this.dateOfBirth = prepareForAssignment(this.dateOfBirth, dateOfBirth);
	}
	
	/** {@inheritDoc} */
	public List<XMLObject> getOrderedChildren() {

        // The persondata schema order: Identification, Name, DateOfBirth.
        ArrayList<XMLObject> children = new ArrayList<XMLObject>();
        
        if (this.identification != null) {
            children.add(this.identification);
        }
        if (this.name != null) {
            children.add(this.name);
        }
        if (this.dateOfBirth != null) {
            children.add(this.dateOfBirth);
        }
        
        // Like the sibling containers, null rather than an empty list when no child is set.
        if(children.size() == 0){
        	return null;
        }
        
        return Collections.unmodifiableList(children);
    }
}
