package eu.evratec.mw.common.messages.stork.moa;

import org.opensaml.xml.validation.ValidatingXMLObject;

/**
 * The pr:Value element of an identification.
 */
public interface STORKIdentificationValue extends ValidatingXMLObject {

	/**
	 * @return the text of the element
	 */
	public String getValue();

	/**
	 * @param value the text of the element
	 */
	public void setValue(String value);
}
