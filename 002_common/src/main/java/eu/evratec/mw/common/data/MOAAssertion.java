/*
 * Declares a SAML 1 assertion type with string getters and setters for a person's identification
 * value and type, given and family name, date of birth, a qualified-certificate flag and a BKU
 * URL. Every accessor may throw MOAAssertionException, so callers must handle a missing or
 * malformed attribute on both read and write. The constants fix the element name and the
 * namespaces that implementations use for these attributes.
 */
package eu.evratec.mw.common.data;

import eu.evratec.mw.common.exceptions.MOAAssertionException;

import javax.xml.namespace.QName;

import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml1.core.Assertion;

/**
 * 
 * The MOA-version of a SAML Assertion
 * contains methods for easier getting and setting of basic
 * MOA-specific fields
 * 
 */
public interface MOAAssertion extends Assertion {
	/**
	 * Reuses the local name inherited from Assertion, but binds it to the SAML 1 namespace with
	 * the fixed prefix saml.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName(SAMLConstants.SAML1_NS, DEFAULT_ELEMENT_LOCAL_NAME,
			"saml");
	
	public static final String MOA_ATTRIBUTE_NAMESPACE = "http://reference.e-government.gv.at/namespace/moa/20020822#";
	
	public static final String PERSON_DATA_NAMESPACE = "http://reference.e-government.gv.at/namespace/persondata/20020228#";
	
	/**
	 * The concatenation yields the MOA namespace followed by cm, so the value ends in 20020822#cm.
	 */
	public static final String MOA_CONFIRMATION_METHOD = MOA_ATTRIBUTE_NAMESPACE + "cm";
	
	public static final String MOA_IDENTIFICATION_TYPE_BASE_ID = "urn:publicid:gv.at:baseid";
	
	
	/**
	 * getter methods for MOA Assertions
	 */
	public String getIdentificationValue() throws MOAAssertionException;
	public String getIdentificationType() throws MOAAssertionException;
	public String getGivenName() throws MOAAssertionException;
	public String getFamilyName() throws MOAAssertionException;
	public String getDateOfBirth() throws MOAAssertionException;
	public String getIsQualifiedCertificate() throws MOAAssertionException;
	public String getBKUUrl() throws MOAAssertionException;
	
	
	/**
	 * 	setter methods for MOA Assertions
	 */
	public void setIdentificationValue(String value) throws MOAAssertionException;
	public void setIdentificationType(String value) throws MOAAssertionException;
	public void setGivenName(String value) throws MOAAssertionException;
	public void setFamilyName(String value) throws MOAAssertionException;
	public void setDateOfBirth(String value) throws MOAAssertionException;
	public void setIsQualifiedCertificate(String value) throws MOAAssertionException;
	public void setBKUUrl(String value) throws MOAAssertionException;
	
}
