/*
 * Stand-in for the STORK messages library (not served by any registry): reads attribute values and
 * runs an OpenSAML validator suite.
 */
package eu.evratec.vidp.messages.util;

import eu.evratec.vidp.messages.exception.SAMLValidationException;

import java.util.List;

import org.opensaml.saml2.core.Attribute;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSAny;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.validation.ValidationException;
import org.opensaml.xml.validation.ValidatorSuite;

/**
 * SAML helper methods.
 */
public final class SAMLUtil {

	private SAMLUtil() {
	}

	/**
	 * @return the text of the first value of the attribute, or null if it has none.
	 */
	public static String getAttributeStringValue(Attribute attribute) {
		if (attribute == null || attribute.getAttributeValues().isEmpty()) {
			return null;
		}
		XMLObject value = attribute.getAttributeValues().get(0);
		if (value instanceof XSString) {
			return ((XSString) value).getValue();
		}
		if (value instanceof XSAny) {
			return ((XSAny) value).getTextContent();
		}
		return value.getDOM() != null ? value.getDOM().getTextContent() : null;
	}

	/**
	 * @return the string value of the first attribute with the given name, or null.
	 */
	public static String getAttributeStringValue(List<Attribute> attributes, String name) {
		for (Attribute attribute : attributes) {
			if (name.equals(attribute.getName())) {
				return getAttributeStringValue(attribute);
			}
		}
		return null;
	}

	/**
	 * Validates the object and its children with the validator suite registered under the id.
	 */
	public static void verifySAMLObjectStandardValidation(XMLObject object, String validatorSuiteId)
			throws SAMLValidationException {
		ValidatorSuite suite = Configuration.getValidatorSuite(validatorSuiteId);
		if (suite == null) {
			throw new SAMLValidationException("Unknown validator suite " + validatorSuiteId);
		}
		try {
			suite.validate(object);
		} catch (ValidationException e) {
			throw new SAMLValidationException(e.getMessage(), e);
		}
	}
}
