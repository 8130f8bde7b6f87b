package eu.evratec.mw.common.messages.stork.moa;

import org.opensaml.xml.validation.ValidatingXMLObject;

/**
 * The pr:Type element of an identification, e.g. urn:publicid:gv.at:baseid.
 */
public interface STORKIdentificationType extends ValidatingXMLObject {

	/**
	 * @return the text of the element
	 */
	public String getValue();

	/**
	 * @param value the text of the element
	 */
	public void setValue(String value);
}
