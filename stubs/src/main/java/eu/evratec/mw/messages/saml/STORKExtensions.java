/*
 * Stand-in for the STORK messages library (not served by any registry): the STORK names and the
 * access to the STORK elements in a samlp:Extensions element.
 */
package eu.evratec.mw.messages.saml;

import javax.xml.namespace.QName;

import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.common.Extensions;
import org.opensaml.saml2.common.impl.ExtensionsBuilder;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSAny;
import org.opensaml.xml.schema.impl.XSAnyBuilder;

/**
 * STORK names and the reading and writing of STORK extension elements.
 */
public final class STORKExtensions {

	public static final String STORK_NS = "urn:eu:stork:names:tc:STORK:1.0:assertion";
	public static final String STORK_PREFIX = "stork";
	public static final String STORKP_NS = "urn:eu:stork:names:tc:STORK:1.0:protocol";
	public static final String STORKP_PREFIX = "storkp";

	public static final QName QAA_LEVEL_NAME = new QName(STORK_NS, "QualityAuthenticationAssuranceLevel", STORK_PREFIX);
	public static final QName REQUESTED_ATTRIBUTES_NAME = new QName(STORKP_NS, "RequestedAttributes", STORKP_PREFIX);
	/** The attribute on saml2:Attribute that tells Available, NotAvailable or Withheld. */
	public static final QName ATTRIBUTE_STATUS_NAME = new QName(STORK_NS, "AttributeStatus", STORK_PREFIX);

	private STORKExtensions() {
	}

	/**
	 * @return the first child of the extensions with the given element name, or null.
	 */
	static XMLObject find(Extensions extensions, QName name) {
		if (extensions != null) {
			for (XMLObject child : extensions.getUnknownXMLObjects()) {
				if (name.equals(child.getElementQName())) {
					return child;
				}
			}
		}
		return null;
	}

	static Extensions buildExtensions() {
		return new ExtensionsBuilder().buildObject(SAMLConstants.SAML20P_NS, Extensions.LOCAL_NAME, SAMLConstants.SAML20P_PREFIX);
	}

	static void setQAALevel(Extensions extensions, int level) {
		XSAny qaa = (XSAny) find(extensions, QAA_LEVEL_NAME);
		if (qaa == null) {
			qaa = new XSAnyBuilder().buildObject(QAA_LEVEL_NAME);
			extensions.getUnknownXMLObjects().add(qaa);
		}
		qaa.setTextContent(String.valueOf(level));
	}
}
