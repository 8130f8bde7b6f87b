/*
 * Stand-in for the MOA-SP signature verification library (not served by any registry): the
 * service verifying XML signatures. Apache xmlsec (secure validation) checks the signature; the
 * signing certificate is checked against a trust profile (layout: see SPSSFactory).
 */
package at.gv.egovernment.moa.spss.api;

import at.gv.egovernment.moa.spss.MOAException;
import at.gv.egovernment.moa.spss.api.common.CheckResult;
import at.gv.egovernment.moa.spss.api.xmlverify.VerifySignatureInfo;
import at.gv.egovernment.moa.spss.api.xmlverify.VerifySignatureLocation;
import at.gv.egovernment.moa.spss.api.xmlverify.VerifyXMLSignatureRequest;
import at.gv.egovernment.moa.spss.api.xmlverify.VerifyXMLSignatureResponse;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.keys.content.X509Data;
import org.apache.xml.security.signature.XMLSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Verifies XML signatures. Codes of the results: see {@link VerifyXMLSignatureResponse}.
 */
public final class SignatureVerificationService {

	private static final Logger LOG = LoggerFactory.getLogger(SignatureVerificationService.class);

	private static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

	/** Namespace prefix of the SAML elements whose ID attributes are registered as XML IDs. */
	private static final String SAML_NS_PREFIX = "urn:oasis:names:tc:SAML:";

	/** ID attributes of SAML 2 (ID) and SAML 1 (AssertionID, ResponseID, RequestID) elements. */
	private static final String[] SAML_ID_ATTRIBUTES = { "ID", "AssertionID", "ResponseID", "RequestID" };

	/** Longest certificate chain followed. */
	private static final int MAX_CHAIN_LENGTH = 10;

	private static final SignatureVerificationService INSTANCE = new SignatureVerificationService();

	private SignatureVerificationService() {
		Init.init();
	}

	public static SignatureVerificationService getInstance() {
		return INSTANCE;
	}

	/**
	 * Verifies the signature the request points at and checks its signing certificate against
	 * the request's trust profile.
	 *
	 * @param request the verification request
	 * @return the signature check and the certificate check
	 * @throws MOAException if the signature cannot be found or evaluated, it carries no X.509
	 *             certificate, or the trust profile cannot be read
	 */
	public VerifyXMLSignatureResponse verifyXMLSignature(VerifyXMLSignatureRequest request) throws MOAException {
		Element signatureElement = locateSignature(request.getSignatureInfo());
		List<X509Certificate> trusted = SPSSFactory.getTrustedCertificates(request.getTrustProfileId());
		Date time = request.getDateTime() != null ? request.getDateTime() : new Date();

		registerSAMLIds(signatureElement.getOwnerDocument().getDocumentElement());

		XMLSignature signature;
		List<X509Certificate> keyInfoCertificates = new ArrayList<X509Certificate>();
		try {
			signature = new XMLSignature(signatureElement, null, true);
			KeyInfo keyInfo = signature.getKeyInfo();
			for (int i = 0; keyInfo != null && i < keyInfo.lengthX509Data(); i++) {
				X509Data data = keyInfo.itemX509Data(i);
				for (int j = 0; j < data.lengthCertificate(); j++) {
					keyInfoCertificates.add(data.itemCertificate(j).getX509Certificate());
				}
			}
		} catch (XMLSecurityException e) {
			throw new MOAException("Cannot evaluate the signature: " + e.getMessage(), e);
		}
		if (keyInfoCertificates.isEmpty()) {
			throw new MOAException("The signature carries no X.509 certificate in its KeyInfo.");
		}

		// the signing certificate is the one whose key verifies the signature
		X509Certificate signer = null;
		String failure = "signature value or reference digest does not verify";
		for (X509Certificate candidate : keyInfoCertificates) {
			try {
				if (signature.checkSignatureValue(candidate)) {
					signer = candidate;
					break;
				}
			} catch (XMLSecurityException e) {
				failure = e.getMessage();
			}
		}
		CheckResult signatureCheck = signer != null ? new CheckResult(0, "signature valid") : new CheckResult(1, failure);
		CheckResult certificateCheck = checkCertificate(signer != null ? signer : keyInfoCertificates.get(0),
				keyInfoCertificates, trusted, time);
		LOG.debug("Signature check: {}, certificate check: {} (trust profile \"{}\").", signatureCheck,
				certificateCheck, request.getTrustProfileId());
		return new VerifyXMLSignatureResponse(signatureCheck, certificateCheck);
	}

	/**
	 * Selects the signature element with the location's XPath, the first content node being the
	 * context node.
	 */
	private static Element locateSignature(VerifySignatureInfo info) throws MOAException {
		NodeList nodes = info.getVerifySignatureEnvironment().getNodes();
		Node context = nodes != null && nodes.getLength() > 0 ? nodes.item(0) : null;
		if (context == null) {
			throw new MOAException("The content to verify is empty.");
		}
		final VerifySignatureLocation location = info.getVerifySignatureLocation();
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new NamespaceContext() {

			public String getNamespaceURI(String prefix) {
				Map<String, String> declarations = location.getNamespaceDeclarations();
				String uri = declarations != null ? declarations.get(prefix) : null;
				return uri != null ? uri : XMLConstants.NULL_NS_URI;
			}

			public String getPrefix(String namespaceURI) {
				return null;
			}

			public Iterator<String> getPrefixes(String namespaceURI) {
				return Collections.<String> emptyList().iterator();
			}
		});
		Node found;
		try {
			found = (Node) xpath.evaluate(location.getXPathExpression(), context, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			throw new MOAException("Invalid signature location \"" + location.getXPathExpression() + "\".", e);
		}
		if (!(found instanceof Element) || !DSIG_NS.equals(found.getNamespaceURI())
				|| !"Signature".equals(found.getLocalName())) {
			throw new MOAException("No signature found at \"" + location.getXPathExpression() + "\".");
		}
		return (Element) found;
	}

	/**
	 * Registers the ID attributes of the SAML elements as XML IDs, so that same-document
	 * references ("#id") resolve.
	 */
	private static void registerSAMLIds(Element element) {
		String ns = element.getNamespaceURI();
		if (ns != null && ns.startsWith(SAML_NS_PREFIX)) {
			for (String name : SAML_ID_ATTRIBUTES) {
				Attr id = element.getAttributeNode(name);
				if (id != null) {
					element.setIdAttributeNode(id, true);
				}
			}
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				registerSAMLIds((Element) child);
			}
		}
	}

	/**
	 * Checks that the certificate is one of the trusted certificates or is issued by one of them,
	 * directly or through CA certificates of the KeyInfo, all valid at the given time.
	 */
	private static CheckResult checkCertificate(X509Certificate certificate, List<X509Certificate> supplied,
			List<X509Certificate> trusted, Date time) {
		X509Certificate current = certificate;
		for (int depth = 0; depth < MAX_CHAIN_LENGTH; depth++) {
			if (!isValidAt(current, time)) {
				return new CheckResult(2, "certificate \"" + current.getSubjectX500Principal() + "\" not valid at " + time);
			}
			if (trusted.contains(current)) {
				return new CheckResult(0, "certificate trusted");
			}
			X509Certificate issuer = findIssuer(current, trusted);
			if (issuer != null) {
				return isValidAt(issuer, time) ? new CheckResult(0, "certificate trusted")
						: new CheckResult(2, "trusted certificate \"" + issuer.getSubjectX500Principal() + "\" not valid at " + time);
			}
			issuer = findIssuer(current, supplied);
			if (issuer == null || issuer.equals(current)) {
				break;
			}
			current = issuer;
		}
		return new CheckResult(1, "certificate \"" + certificate.getSubjectX500Principal()
				+ "\" does not chain to the trust profile");
	}

	/**
	 * @return the CA certificate among the candidates that issued the certificate, or <code>null</code>
	 */
	private static X509Certificate findIssuer(X509Certificate certificate, List<X509Certificate> candidates) {
		for (X509Certificate candidate : candidates) {
			if (candidate.getBasicConstraints() >= 0
					&& candidate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
				try {
					certificate.verify(candidate.getPublicKey());
					return candidate;
				} catch (GeneralSecurityException e) {
					// not signed by this candidate's key
				}
			}
		}
		return null;
	}

	private static boolean isValidAt(X509Certificate certificate, Date time) {
		try {
			certificate.checkValidity(time);
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}
}
