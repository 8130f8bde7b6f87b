/*
 * Stand-in for the STORK messages library (not served by any registry): a SAML 2 samlp:Response
 * that carries the STORK QAA level (stork:QualityAuthenticationAssuranceLevel) in its Extensions.
 * STORKBootstrap registers STORKResponseBuilder for samlp:Response, so unmarshalling or decoding a
 * response gives this class.
 */
package eu.evratec.mw.messages.saml;

import org.opensaml.saml2.core.impl.ResponseImpl;

/**
 * A SAML 2 Response with the STORK QAA level.
 */
public class STORKResponse extends ResponseImpl {

	protected STORKResponse(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	/**
	 * Sets the QAA level, adding the Extensions element when there is none.
	 */
	public void setQAALevel(int level) {
		if (getExtensions() == null) {
			setExtensions(STORKExtensions.buildExtensions());
		}
		STORKExtensions.setQAALevel(getExtensions(), level);
	}
}
