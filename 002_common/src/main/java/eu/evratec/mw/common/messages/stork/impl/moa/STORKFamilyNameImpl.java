/*
 * Holds a family name's text and an optional primary attribute string for an element with no
 * children. The unmarshaller sets both from the element's text and its primary attribute, and the
 * marshaller writes both back.
 */
package eu.evratec.mw.common.messages.stork.impl.moa;

import eu.evratec.mw.common.messages.stork.moa.STORKFamilyName;

import java.util.Collections;
import java.util.List;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.validation.AbstractValidatingXMLObject;

public class STORKFamilyNameImpl extends AbstractValidatingXMLObject
																		implements STORKFamilyName{
	
    /**
     * Null until set; stored as given.
     */
    private String familyName;
    /**
     * Null unless set; while it is null, the marshaller leaves the primary attribute off the
     * element.
     */
    private String primaryAttribute;
    
    /**
     * Constructor
     * 
     * @param namespaceURI
     * @param elementLocalName
     * @param namespacePrefix
     */
    protected STORKFamilyNameImpl(String namespaceURI, String elementLocalName,
            String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
    }
    
    /** {@inheritDoc} */
	public String getValue() {
		return this.familyName;
	}

	/** {@inheritDoc} */
	public void setValue(String name) {
		this.familyName = name;
	}

	/** {@inheritDoc} */
	public String getPrimaryAttribute() {
		return this.primaryAttribute;
	}

	/** {@inheritDoc} */
	public void setPrimaryAttribute(String value) {
		this.primaryAttribute = value;
	}
	
	/** {@inheritDoc} */
	public List<XMLObject> getOrderedChildren() {
        // Only text and one attribute are carried, so there are no child objects.
        return Collections.emptyList();
    }
}
