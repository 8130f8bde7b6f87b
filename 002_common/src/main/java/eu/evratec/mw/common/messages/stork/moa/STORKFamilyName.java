package eu.evratec.mw.common.messages.stork.moa;

import org.opensaml.xml.validation.ValidatingXMLObject;

/**
 * The pr:FamilyName element of a person's name, with its optional "primary" attribute.
 */
public interface STORKFamilyName extends ValidatingXMLObject {

	/**
	 * @return the text of the element
	 */
	public String getValue();

	/**
	 * @param value the text of the element
	 */
	public void setValue(String value);

	/**
	 * @return the value of the "primary" attribute, or null if absent
	 */
	public String getPrimaryAttribute();

	/**
	 * @param value the value of the "primary" attribute, null to omit it
	 */
	public void setPrimaryAttribute(String value);
}
