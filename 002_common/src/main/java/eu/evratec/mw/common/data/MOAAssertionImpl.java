/*
 * Reads and writes person data and MOA attributes inside a SAML 1 assertion that must hold exactly
 * one AttributeStatement. The name, birth date and identification accessors all go through
 * getSTORKPerson, which digs a STORKPerson out of the PersonData attribute and reads or changes
 * its fields in place, so those setters need that attribute to exist already. The bkuURL and
 * IsQualifiedCertificate accessors use plain text attributes: getAttributeValue reads the text of
 * the single value, and the setters call addAttribute, which drops old copies and appends a fresh
 * attribute. A missing attribute or a list of the wrong length raises MOAAssertionException.
 */
package eu.evratec.mw.common.data;

import eu.evratec.mw.common.exceptions.MOAAssertionException;
import eu.evratec.mw.common.messages.stork.moa.STORKPerson;
import eu.evratec.vidp.messages.builder.STORKMessagesBuilder;

import java.util.List;

import org.opensaml.saml1.core.Attribute;
import org.opensaml.saml1.core.AttributeStatement;
import org.opensaml.saml1.core.AttributeValue;
import org.opensaml.saml1.core.impl.AssertionImpl;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSAny;
import org.opensaml.xml.schema.impl.XSAnyBuilder;
import org.opensaml.xml.schema.impl.XSAnyImpl;

/**
 * A MOA-specific Assertion implementation 
 */
public class MOAAssertionImpl extends AssertionImpl implements MOAAssertion {

	private static final String ATTRIBUTE_NAME_PERSON_DATA = "PersonData";
	private static final String ATTRIBUTE_NAME_BKU_URL = "bkuURL";
	private static final String ATTRIBUTE_NAME_IS_QUAL_CERT = "IsQualifiedCertificate";

	/**
	 * Protected, so instances come from MOAAssertionBuilder in this package or from subclasses.
	 */
	protected MOAAssertionImpl(String namespaceURI, String elementLocalName,
			String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	public String getDateOfBirth() throws MOAAssertionException {
		return this.getSTORKPerson().getDateOfBirth().getValue();
	}

	public String getFamilyName() throws MOAAssertionException {
		return this.getSTORKPerson().getName().getFamilyName().getValue();
	}

	public String getGivenName() throws MOAAssertionException {
		return this.getSTORKPerson().getName().getGivenName().getValue();
	}

	public String getIdentificationType() throws MOAAssertionException {
		return this.getSTORKPerson().getIdentification().getIdentificationType()
				.getValue();
	}

	public String getIdentificationValue() throws MOAAssertionException {
		return this.getSTORKPerson().getIdentification().getIdentificationValue()
				.getValue();
	}

	/**
	 * Walks statement, then attribute, then value: in the single statement, the first attribute
	 * named PersonData must have one value whose one child element is the STORKPerson, and a list
	 * of any other length throws.
	 */
	private STORKPerson getSTORKPerson() throws MOAAssertionException {
		List<AttributeStatement> attrStatementsList = this
				.getAttributeStatements();
		
		AttributeStatement stmnt = retrieveSingleElementFromList(attrStatementsList);
		
		List<Attribute> attributes = stmnt.getAttributes();

		// Personendaten erhalten
		for (int i = 0; i < attributes.size(); i++) {
			Attribute att = attributes.get(i);
			// Returns on the first match, so later attributes with the same name are never read.
			if (att.getAttributeName().equals(ATTRIBUTE_NAME_PERSON_DATA)) {
				List<XMLObject> attValues = att.getAttributeValues();
				// The value must be an XSAnyImpl, or the cast fails with ClassCastException; its
				// unknown children hold the parsed person element.
				XSAnyImpl any = (XSAnyImpl) retrieveSingleElementFromList(attValues);
				List<XMLObject> unknownObjects = any.getUnknownXMLObjects();
				return (STORKPerson) retrieveSingleElementFromList(unknownObjects);
			}
		}
		throw new MOAAssertionException("Unable to find STORKPerson Element.");
	}
	
	public String getBKUUrl() throws MOAAssertionException {
		return getAttributeValue(ATTRIBUTE_NAME_BKU_URL);
	}

	public String getIsQualifiedCertificate() throws MOAAssertionException {
		return getAttributeValue(ATTRIBUTE_NAME_IS_QUAL_CERT);
	}
	
	/**
	 * Same lookup as getSTORKPerson, but returns the text content of the single value instead of a
	 * child element, and the first attribute with the name wins.
	 */
	private String getAttributeValue(String attrName) throws MOAAssertionException {
		List<AttributeStatement> attrStatementsList = this
			.getAttributeStatements();
		AttributeStatement stmnt = retrieveSingleElementFromList(attrStatementsList);
		List<Attribute> attributes = stmnt.getAttributes();

		for (int i = 0; i < attributes.size(); i++) {
			Attribute att = attributes.get(i);
			if (att.getAttributeName().equals(attrName)) {
				List<XMLObject> attValues = att.getAttributeValues();
				XSAnyImpl any = (XSAnyImpl) retrieveSingleElementFromList(attValues);
				return any.getTextContent();
			}
		}

		throw new MOAAssertionException("Unable to find " + attrName + " Attribute Element.");
	}

	/**
	 * SAML Objects may also be nested in lists. Since we have one Assertion per
	 * request / reponse (will be 1 AttributeStatement as well), we will also
	 * get one element in each list.
	 * 
	 * Note: This method assumes that a list with a single element is returned,
	 * not a list that more objects!
	 */
	private <T extends XMLObject> T retrieveSingleElementFromList(List<T> list)
			throws MOAAssertionException {
		// An empty list and a list with two or more elements both fail, so absence and duplication
		// are reported alike.
		if (list.size() != 1)
			throw new MOAAssertionException(
					"Unexpected length of list - should contain excatly one element.");
		return list.get(0);
	}

	/**
	 * Replaces any attribute of this name, so that getAttributeValue returns the new value. It
	 * fails unless exactly one AttributeStatement exists.
	 */
	public void addAttribute(String name, String value, String namespace)
			throws MOAAssertionException {
		List<AttributeStatement> stmnts = this.getAttributeStatements();
		AttributeStatement stmnt = retrieveSingleElementFromList(stmnts);
		List<Attribute> atts = stmnt.getAttributes();
		// Walks backwards so that removing index i shifts only elements already checked; for
		// [bkuURL, X, bkuURL] it removes index 2, keeps index 1 and removes index 0, leaving [X].
		for (int i = atts.size() - 1; i >= 0; i--) {
			if (name.equals(atts.get(i).getAttributeName())) {
				atts.remove(i);
			}
		}
		
		 Attribute att = (Attribute) STORKMessagesBuilder
		 	.buildXMLObject(Attribute.DEFAULT_ELEMENT_NAME);
		 att.setAttributeNamespace(namespace);
		 att.setAttributeName(name);
		 // The value is text in an AttributeValue element, the form that getAttributeValue reads
		 // back with getTextContent.
		 XSAny attValue = new XSAnyBuilder().buildObject(AttributeValue.DEFAULT_ELEMENT_NAME);
		 attValue.setTextContent(value);
		 att.getAttributeValues().add(attValue);
		 atts.add(att);
		 
	}

	public void setBKUUrl(String bkuURL) throws MOAAssertionException {
		// Creates the attribute if it is absent, unlike the person setters, but still needs
		// exactly one AttributeStatement.
		addAttribute(ATTRIBUTE_NAME_BKU_URL, bkuURL, MOA_ATTRIBUTE_NAMESPACE);
	}

	public void setDateOfBirth(String dateOfBirth) throws MOAAssertionException {
		// Changes the STORKPerson object in place, and throws rather than creating PersonData when
		// that attribute is missing.
		this.getSTORKPerson().getDateOfBirth().setValue(dateOfBirth);
	}

	public void setFamilyName(String familyName) throws MOAAssertionException {
		this.getSTORKPerson().getName().getFamilyName().setValue(familyName);
	}

	public void setGivenName(String givenName) throws MOAAssertionException {
		this.getSTORKPerson().getName().getGivenName().setValue(givenName);
	}

	public void setIdentificationType(String identificationType) throws MOAAssertionException {
		this.getSTORKPerson().getIdentification().getIdentificationType().setValue(identificationType);
	}

	public void setIdentificationValue(String identificationValue) throws MOAAssertionException {
		this.getSTORKPerson().getIdentification().getIdentificationValue().setValue(identificationValue);
	}

	public void setIsQualifiedCertificate(String isQualifiedCertificate) throws MOAAssertionException {
		addAttribute(ATTRIBUTE_NAME_IS_QUAL_CERT, isQualifiedCertificate, MOA_ATTRIBUTE_NAMESPACE);
	}

}
