/*
 * Stand-in for the MOA-SP signature verification library (not served by any registry): where
 * the signature to verify lies within the content.
 */
package at.gv.egovernment.moa.spss.api.xmlverify;

import java.util.Map;

/**
 * An XPath 1.0 expression selecting the dsig:Signature element, and the namespace prefixes it
 * uses (prefix to namespace URI).
 */
public class VerifySignatureLocation {

	private final String xPathExpression;
	private final Map<String, String> namespaceDeclarations;

	public VerifySignatureLocation(String xPathExpression, Map<String, String> namespaceDeclarations) {
		this.xPathExpression = xPathExpression;
		this.namespaceDeclarations = namespaceDeclarations;
	}

	public String getXPathExpression() {
		return xPathExpression;
	}

	public Map<String, String> getNamespaceDeclarations() {
		return namespaceDeclarations;
	}
}
