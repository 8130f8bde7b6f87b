/*
 * Stand-in for the STORK messages library (not served by any registry): builds SAML objects through
 * the OpenSAML builders registered at STORKBootstrap.bootstrap(), and STORK attributes (a
 * saml2:Attribute with the stork:AttributeStatus attribute).
 */
package eu.evratec.vidp.messages.builder;

import eu.evratec.mw.messages.saml.STORKExtensions;

import javax.xml.namespace.QName;

import org.opensaml.common.IdentifierGenerator;
import org.opensaml.common.impl.RandomIdentifierGenerator;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeValue;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.XMLObjectBuilder;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.schema.impl.XSStringBuilder;

/**
 * Factory methods for SAML and STORK objects.
 */
public final class STORKMessagesBuilder {

	private static final IdentifierGenerator ID_GENERATOR = new RandomIdentifierGenerator();

	private STORKMessagesBuilder() {
	}

	/**
	 * Builds the object registered for the element name; unknown names get the default provider
	 * (xs:any).
	 */
	public static XMLObject buildXMLObject(QName elementName) {
		XMLObjectBuilder<?> builder = Configuration.getBuilderFactory().getBuilder(elementName);
		if (builder == null) {
			builder = Configuration.getBuilderFactory().getBuilder(Configuration.getDefaultProviderQName());
		}
		return builder.buildObject(elementName);
	}

	/**
	 * @return a random identifier that is a valid xs:ID (starts with '_').
	 */
	public static String generateID() {
		return ID_GENERATOR.generateIdentifier();
	}

	/**
	 * Builds an element of the given name with the type xs:string.
	 */
	public static XSString buildXSString(QName elementName) {
		XSStringBuilder builder = (XSStringBuilder) Configuration.getBuilderFactory().getBuilder(XSString.TYPE_NAME);
		return builder.buildObject(elementName, XSString.TYPE_NAME);
	}

	/**
	 * Builds a STORK attribute (name format URI) with the given status and, if value is not null,
	 * that attribute value.
	 */
	public static Attribute buildAttribute(String name, String friendlyName, String status, XMLObject value) {
		Attribute attribute = (Attribute) buildXMLObject(Attribute.DEFAULT_ELEMENT_NAME);
		attribute.setName(name);
		attribute.setFriendlyName(friendlyName);
		attribute.setNameFormat(Attribute.URI_REFERENCE);
		if (status != null) {
			attribute.getUnknownAttributes().put(STORKExtensions.ATTRIBUTE_STATUS_NAME, status);
		}
		if (value != null) {
			attribute.getAttributeValues().add(value);
		}
		return attribute;
	}

	/**
	 * Builds a STORK attribute with the given status and, if value is not null, that xs:string
	 * value.
	 */
	public static Attribute buildSTORKStringAttribute(String name, String friendlyName, String value, String status) {
		XSString attributeValue = null;
		if (value != null) {
			attributeValue = buildXSString(AttributeValue.DEFAULT_ELEMENT_NAME);
			attributeValue.setValue(value);
		}
		return buildAttribute(name, friendlyName, status, attributeValue);
	}
}
