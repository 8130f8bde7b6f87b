/*
 * Unmarshals MOA assertions by inheriting the SAML 1 assertion unmarshaller unchanged, with no
 * behaviour of its own.
 */
package eu.evratec.mw.common.data;

import org.opensaml.saml1.core.impl.AssertionUnmarshaller;

/**
 * Unmarshaller for MOA-specific assertions
 */
public class MOAAssertionUnmarshaller extends AssertionUnmarshaller {

	/**
     * Constructor
     */
    public MOAAssertionUnmarshaller() {
        super();
    }
    
}
