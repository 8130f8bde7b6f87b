/* Plain stand-in for a STORK PEPS server (not served by any registry), for local runs and tests
 * only: builds the signed SAML 2 Response a PEPS posts back to the connector. No real sign-in
 * happens: the person data is given as options. */
package standin.peps;

import eu.evratec.mw.messages.saml.STORKResponseBuilder;
import eu.evratec.vidp.messages.builder.STORKMessagesBuilder;
import eu.evratec.vidp.messages.common.STORKBootstrap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.Period;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.common.impl.SAMLObjectContentReference;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.Status;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.saml2.core.SubjectConfirmationData;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.security.keyinfo.KeyInfoHelper;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureConstants;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.util.Base64;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds a signed STORK SAML 2 Response (HTTP-POST binding: the Base64 is the value of the form
 * field SAMLResponse) with one assertion carrying eIdentifier, givenName, surname, dateOfBirth and
 * age, and prints its Base64 (or, with xml=true, its XML).
 * <p>
 * Options, each key=value, all optional (defaults fit stubs/local/application_config.xml):
 * destination (Destination and Recipient: the request URL of the authenticate call, without query;
 * default http://localhost:8080/eidconnector/connector.do), issuer (default http://localhost:8081/PEPS),
 * audience (default http://localhost:8080/eidconnector), address (client IP, default 127.0.0.1),
 * eIdentifier, givenName, surname, dateOfBirth (yyyy-MM-dd; the age is calculated from it),
 * keystore (PKCS12, default stubs/local/peps-signing.p12 or ../stubs/local/peps-signing.p12),
 * storepass (default changeit), alias (default peps), notBefore=false (Conditions without the
 * optional NotBefore).
 * Refused variants: tamper=true (givenName changed after signing), issuer=&lt;an untrusted name&gt;,
 * status=&lt;a status code, e.g. AuthnFailed or a full URI&gt;, expired=true (NotOnOrAfter 10 minutes
 * past), audience=&lt;another audience&gt;.
 * </p>
 */
public final class PEPSResponse {

	private static final String STATUS_PREFIX = "urn:oasis:names:tc:SAML:2.0:status:";

	private PEPSResponse() {
	}

	/**
	 * Prints the Base64 of the response (or its XML with xml=true) built from the key=value options.
	 */
	public static void main(String[] args) throws Exception {
		Map<String, String> options = options(args);
		Element element = buildElement(options);
		String xml = XMLHelper.nodeToString(element);
		System.out.println(Boolean.parseBoolean(options.get("xml")) ? xml : base64(xml));
	}

	/**
	 * @param options key=value pairs as for {@link #main(String[])}
	 * @return the Base64 of the signed response, the value of the form field SAMLResponse
	 */
	public static String build(String... options) throws Exception {
		return base64(XMLHelper.nodeToString(buildElement(options(options))));
	}

	private static String base64(String xml) {
		return Base64.encodeBytes(xml.getBytes(StandardCharsets.UTF_8), Base64.DONT_BREAK_LINES);
	}

	private static Map<String, String> options(String[] args) {
		Map<String, String> options = new HashMap<String, String>();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq < 1) {
				throw new IllegalArgumentException("Not a key=value option: " + arg);
			}
			options.put(arg.substring(0, eq), arg.substring(eq + 1));
		}
		return options;
	}

	private static String option(Map<String, String> options, String key, String def) {
		String value = options.get(key);
		return value != null ? value : def;
	}

	@SuppressWarnings("unchecked")
	private static <T> T object(QName name) {
		return (T) STORKMessagesBuilder.buildXMLObject(name);
	}

	private static Issuer issuer(String value) {
		Issuer issuer = object(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(value);
		return issuer;
	}

	/**
	 * Builds, marshals and signs the response; with tamper=true the givenName value is changed in
	 * the signed DOM.
	 */
	private static Element buildElement(Map<String, String> options) throws Exception {
		if (!(Configuration.getBuilderFactory().getBuilder(Response.DEFAULT_ELEMENT_NAME) instanceof STORKResponseBuilder)) {
			STORKBootstrap.bootstrap();
		}
		String destination = option(options, "destination", "http://localhost:8080/eidconnector/connector.do");
		String issuerName = option(options, "issuer", "http://localhost:8081/PEPS");
		String status = option(options, "status", StatusCode.SUCCESS_URI);
		String dateOfBirth = option(options, "dateOfBirth", "1980-02-29");
		DateTime now = new DateTime();
		DateTime notOnOrAfter = Boolean.parseBoolean(options.get("expired")) ? now.minusMinutes(10) : now.plusMinutes(5);

		Response response = object(Response.DEFAULT_ELEMENT_NAME);
		response.setID(STORKMessagesBuilder.generateID());
		response.setIssueInstant(now);
		response.setDestination(destination);
		response.setIssuer(issuer(issuerName));
		Status responseStatus = object(Status.DEFAULT_ELEMENT_NAME);
		StatusCode statusCode = object(StatusCode.DEFAULT_ELEMENT_NAME);
		statusCode.setValue(status.contains(":") ? status : STATUS_PREFIX + status);
		responseStatus.setStatusCode(statusCode);
		response.setStatus(responseStatus);

		Assertion assertion = object(Assertion.DEFAULT_ELEMENT_NAME);
		assertion.setID(STORKMessagesBuilder.generateID());
		assertion.setIssueInstant(now);
		assertion.setIssuer(issuer(issuerName));
		Subject subject = object(Subject.DEFAULT_ELEMENT_NAME);
		NameID nameID = object(NameID.DEFAULT_ELEMENT_NAME);
		nameID.setFormat(NameID.UNSPECIFIED);
		nameID.setValue(option(options, "eIdentifier", "IS/AT/1234567890"));
		subject.setNameID(nameID);
		SubjectConfirmation confirmation = object(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
		confirmation.setMethod(SubjectConfirmation.METHOD_BEARER);
		SubjectConfirmationData confirmationData = object(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
		confirmationData.setRecipient(destination);
		confirmationData.setAddress(option(options, "address", "127.0.0.1"));
		confirmationData.setNotOnOrAfter(notOnOrAfter);
		confirmation.setSubjectConfirmationData(confirmationData);
		subject.getSubjectConfirmations().add(confirmation);
		assertion.setSubject(subject);
		Conditions conditions = object(Conditions.DEFAULT_ELEMENT_NAME);
		if (Boolean.parseBoolean(option(options, "notBefore", "true"))) {
			conditions.setNotBefore(now.minusMinutes(1));
		}
		conditions.setNotOnOrAfter(notOnOrAfter);
		AudienceRestriction restriction = object(AudienceRestriction.DEFAULT_ELEMENT_NAME);
		Audience audience = object(Audience.DEFAULT_ELEMENT_NAME);
		audience.setAudienceURI(option(options, "audience", "http://localhost:8080/eidconnector"));
		restriction.getAudiences().add(audience);
		conditions.getAudienceRestrictions().add(restriction);
		assertion.setConditions(conditions);
		AttributeStatement statement = object(AttributeStatement.DEFAULT_ELEMENT_NAME);
		String[][] attributes = {
				{ "eIdentifier", nameID.getValue() },
				{ "givenName", option(options, "givenName", "Jane") },
				{ "surname", option(options, "surname", "Sample") },
				{ "dateOfBirth", dateOfBirth },
				{ "age", String.valueOf(Period.between(LocalDate.parse(dateOfBirth), LocalDate.now()).getYears()) } };
		for (String[] attribute : attributes) {
			statement.getAttributes().add(STORKMessagesBuilder.buildSTORKStringAttribute(
					"http://www.stork.gov.eu/1.0/" + attribute[0], attribute[0], attribute[1], "Available"));
		}
		assertion.getAttributeStatements().add(statement);
		response.getAssertions().add(assertion);

		// enveloped signature of the response, the certificate in its KeyInfo
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		String keystore = option(options, "keystore", new File("stubs/local/peps-signing.p12").isFile()
				? "stubs/local/peps-signing.p12" : "../stubs/local/peps-signing.p12");
		char[] storepass = option(options, "storepass", "changeit").toCharArray();
		InputStream in = new FileInputStream(keystore);
		try {
			keyStore.load(in, storepass);
		} finally {
			in.close();
		}
		String alias = option(options, "alias", "peps");
		X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
		BasicX509Credential credential = new BasicX509Credential();
		credential.setEntityCertificate(certificate);
		credential.setPrivateKey((PrivateKey) keyStore.getKey(alias, storepass));
		Signature signature = object(Signature.DEFAULT_ELEMENT_NAME);
		signature.setSigningCredential(credential);
		signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
		signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
		KeyInfo keyInfo = object(KeyInfo.DEFAULT_ELEMENT_NAME);
		KeyInfoHelper.addCertificate(keyInfo, certificate);
		signature.setKeyInfo(keyInfo);
		response.setSignature(signature);
		((SAMLObjectContentReference) signature.getContentReferences().get(0)).setDigestAlgorithm(SignatureConstants.ALGO_ID_DIGEST_SHA256);
		Element element = Configuration.getMarshallerFactory().getMarshaller(response).marshall(response);
		Signer.signObject(signature);

		if (Boolean.parseBoolean(options.get("tamper"))) {
			NodeList values = element.getElementsByTagNameNS(Attribute.DEFAULT_ELEMENT_NAME.getNamespaceURI(), "AttributeValue");
			for (int i = 0; i < values.getLength(); i++) {
				Element attribute = (Element) values.item(i).getParentNode();
				if ("givenName".equals(attribute.getAttribute("FriendlyName"))) {
					values.item(i).setTextContent("Mallory");
				}
			}
		}
		return element;
	}
}
