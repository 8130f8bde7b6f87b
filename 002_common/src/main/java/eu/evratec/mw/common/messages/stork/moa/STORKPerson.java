package eu.evratec.mw.common.messages.stork.moa;

import org.opensaml.xml.validation.ValidatingXMLObject;

/**
 * The pr:Person element inside the PersonData attribute of a MOA assertion: Identification, Name
 * and DateOfBirth.
 */
public interface STORKPerson extends ValidatingXMLObject {

	public STORKIdentification getIdentification();

	public void setIdentification(STORKIdentification identification);

	public STORKName getName();

	public void setName(STORKName name);

	public STORKDateOfBirth getDateOfBirth();

	public void setDateOfBirth(STORKDateOfBirth dateOfBirth);
}
