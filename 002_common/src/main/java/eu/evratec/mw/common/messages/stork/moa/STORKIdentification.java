/*
 * Declares the Identification child of a person, holding its Value and Type elements as separate
 * XML objects that STORKPersonImpl orders first among its children.
 */
package eu.evratec.mw.common.messages.stork.moa;

import org.opensaml.xml.validation.ValidatingXMLObject;

/**
 * The pr:Identification element of a person: Value and Type.
 */
public interface STORKIdentification extends ValidatingXMLObject {

	public STORKIdentificationValue getIdentificationValue();

	public void setIdentificationValue(STORKIdentificationValue value);

	public STORKIdentificationType getIdentificationType();

	public void setIdentificationType(STORKIdentificationType type);
}
