package eu.evratec.mw.common.data;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;
import org.opensaml.common.xml.SAMLConstants;

/**
 * AssertionBuilder 
 * 
 * Builder for MOA Assertions, as they are a bit different from the STORK Assertions 
 * on the VIDP side
 */
public class MOAAssertionBuilder extends AbstractSAMLObjectBuilder<MOAAssertion> {

	/**
     * Constructor
     */
    public MOAAssertionBuilder() {
        super();
    }
	
	/** {@inheritDoc} */
	public MOAAssertionImpl buildObject() {
		// Same namespace and local name as DEFAULT_ELEMENT_NAME, but prefix "saml1". Use the
		// three-argument form to get another prefix.
		return new MOAAssertionImpl(SAMLConstants.SAML1_NS, MOAAssertion.DEFAULT_ELEMENT_LOCAL_NAME,
				SAMLConstants.SAML1_PREFIX);
	}

	/** {@inheritDoc} */
	public MOAAssertionImpl buildObject(String namespaceURI, String localName,
			String namespacePrefix) {
		return new MOAAssertionImpl(namespaceURI, localName, namespacePrefix);
	}

}
