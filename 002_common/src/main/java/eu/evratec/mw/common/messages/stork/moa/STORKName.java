package eu.evratec.mw.common.messages.stork.moa;

import org.opensaml.xml.validation.ValidatingXMLObject;

/**
 * The pr:Name element of a person: GivenName and FamilyName.
 */
public interface STORKName extends ValidatingXMLObject {

	public STORKGivenName getGivenName();

	public void setGivenName(STORKGivenName name);

	public STORKFamilyName getFamilyName();

	public void setFamilyName(STORKFamilyName name);
}
