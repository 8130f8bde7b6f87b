/*
 * Marshals MOA assertions by inheriting the SAML 1 assertion marshaller unchanged, with no
 * behaviour of its own.
 */
package eu.evratec.mw.common.data;

import org.opensaml.saml1.core.impl.AssertionMarshaller;

/**
 * Marshaller for MOA-specific assertions
 */
public class MOAAssertionMarshaller extends AssertionMarshaller {
	
	/**
     * Constructor
     */
    public MOAAssertionMarshaller() {
        super();
    }

}
