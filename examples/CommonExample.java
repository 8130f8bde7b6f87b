/*
 * Runs the common library end to end outside a servlet container: it loads and validates the
 * configuration, unmarshals an inline MOA-ID SAML 1 assertion, stores an inline STORK
 * authentication request under a session id, and builds a SAML 2 assertion and then a STORK
 * response from them. The stored request and the later calls are linked only by that session id,
 * carried as the STORKSessionID cookie of a proxied HttpServletRequest. So the store call has to
 * come before buildSAML2Assertion and generateSTORKResponse. Each step prints what it produced.
 */
import eu.evratec.mw.common.config.AssembledConfiguration;
import eu.evratec.mw.common.config.CommonConfiguration;
import eu.evratec.mw.common.constants.STORKConstants;
import eu.evratec.mw.common.data.MOAAssertion;
import eu.evratec.mw.common.messages.saml.SAML2ObjectBuilder;
import eu.evratec.mw.common.utils.SessionStoreFactory;
import eu.evratec.mw.messages.saml.STORKAuthnRequest;
import eu.evratec.mw.messages.saml.STORKResponse;
import eu.evratec.vidp.messages.common.STORKBootstrap;
import eu.evratec.vidp.messages.util.SAMLUtil;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.parse.BasicParserPool;
import org.w3c.dom.Element;

/**
 * Uses the common library: configuration, a MOA-ID SAML 1 assertion, and the SAML 2
 * assertion and STORK response built for a stored STORK request.
 */
public class CommonExample {

	private static final String MOA_ASSERTION =
			"<saml:Assertion xmlns:saml='urn:oasis:names:tc:SAML:1.0:assertion'"
			+ " xmlns:pr='http://reference.e-government.gv.at/namespace/persondata/20020228#'"
			+ " AssertionID='a1' IssueInstant='2024-05-06T07:08:09Z' Issuer='https://moa-id.example.org/'"
			+ " MajorVersion='1' MinorVersion='0'><saml:AttributeStatement><saml:Subject>"
			+ "<saml:NameIdentifier NameQualifier='urn:publicid:gv.at:storkid+AT+DE'>QjhKbzJ3c2FmZQ==</saml:NameIdentifier>"
			+ "</saml:Subject><saml:Attribute AttributeName='PersonData'"
			+ " AttributeNamespace='http://reference.e-government.gv.at/namespace/persondata/20020228#'>"
			+ "<saml:AttributeValue><pr:Person><pr:Identification><pr:Value>QjhKbzJ3c2FmZQ==</pr:Value>"
			+ "<pr:Type>urn:publicid:gv.at:baseid</pr:Type></pr:Identification><pr:Name><pr:GivenName>Max</pr:GivenName>"
			+ "<pr:FamilyName>Mustermann</pr:FamilyName></pr:Name><pr:DateOfBirth>1940-01-01</pr:DateOfBirth>"
			+ "</pr:Person></saml:AttributeValue></saml:Attribute></saml:AttributeStatement></saml:Assertion>";

	/**
	 * Asks for given name, surname, date of birth, eIdentifier and isAgeOver with the value 18, at
	 * assurance level 3. Its ID and consumer URL can be compared with the InResponseTo and
	 * Destination printed at the end.
	 */
	private static final String STORK_REQUEST =
			"<saml2p:AuthnRequest xmlns:saml2p='urn:oasis:names:tc:SAML:2.0:protocol'"
			+ " xmlns:saml2='urn:oasis:names:tc:SAML:2.0:assertion'"
			+ " xmlns:stork='urn:eu:stork:names:tc:STORK:1.0:assertion'"
			+ " xmlns:storkp='urn:eu:stork:names:tc:STORK:1.0:protocol'"
			+ " ID='_request-1' Version='2.0' IssueInstant='2024-05-06T07:00:00Z'"
			+ " AssertionConsumerServiceURL='https://peps.example.org/ColleagueResponse'>"
			+ "<saml2:Issuer>https://peps.example.org/</saml2:Issuer><saml2p:Extensions>"
			+ "<stork:QualityAuthenticationAssuranceLevel>3</stork:QualityAuthenticationAssuranceLevel>"
			+ "<storkp:RequestedAttributes>"
			+ "<stork:RequestedAttribute Name='http://www.stork.gov.eu/1.0/givenName' isRequired='true'/>"
			+ "<stork:RequestedAttribute Name='http://www.stork.gov.eu/1.0/surname' isRequired='true'/>"
			+ "<stork:RequestedAttribute Name='http://www.stork.gov.eu/1.0/dateOfBirth' isRequired='false'/>"
			+ "<stork:RequestedAttribute Name='http://www.stork.gov.eu/1.0/eIdentifier' isRequired='true'/>"
			+ "<stork:RequestedAttribute Name='http://www.stork.gov.eu/1.0/isAgeOver' isRequired='false'>"
			+ "<stork:AttributeValue>18</stork:AttributeValue></stork:RequestedAttribute>"
			+ "</storkp:RequestedAttributes></saml2p:Extensions></saml2p:AuthnRequest>";

	public static void main(String[] args) throws Exception {
		// commons_default.properties, overridden by the file named by -Dconfig.common.
		CommonConfiguration.registerConfiguration();
		// Assembling needs the configuration registered on the line above, and validation checks
		// the assembled result, so these three calls keep this order.
		AssembledConfiguration.assembleConfiguration();
		AssembledConfiguration.validateConfiguration();
		System.out.println("Conditions valid for " + CommonConfiguration.getInstance().getSAMLConditionsNotOnOrAfter() + " minutes");

		// The MOA-ID assertion.
		STORKBootstrap.bootstrap();
		// Needs the unmarshallers registered by the bootstrap on the line above; the cast assumes
		// the one for a SAML 1 Assertion yields a MOAAssertion.
		MOAAssertion moa = (MOAAssertion) unmarshal(MOA_ASSERTION);
		System.out.println("Given name:    " + moa.getGivenName());
		System.out.println("Family name:   " + moa.getFamilyName());
		System.out.println("Date of birth: " + moa.getDateOfBirth());

		// The STORK request is stored under the STORKSessionID cookie of the browser's request.
		SessionStoreFactory.getSessionStore().storeStorkAuthnRequest("session-1", (STORKAuthnRequest) unmarshal(STORK_REQUEST));
		// Uses the same id as the store call, so the builders below can reach the stored request.
		HttpServletRequest request = request("session-1");
		Assertion assertion = SAML2ObjectBuilder.buildSAML2Assertion(moa, request);
		// Takes only the first attribute statement; get(0) assumes the built assertion has at
		// least one.
		for (Attribute attribute : assertion.getAttributeStatements().get(0).getAttributes()) {
			System.out.println("Attribute " + attribute.getName() + " = " + SAMLUtil.getAttributeStringValue(attribute));
		}
		// Gets the same proxied request, so it sees the same session cookie.
		STORKResponse response = SAML2ObjectBuilder.generateSTORKResponse(assertion, request);
		System.out.println("Destination:   " + response.getDestination());
		System.out.println("InResponseTo:  " + response.getInResponseTo());
	}

	/**
	 * Parses the string into a DOM, then has OpenSAML pick an unmarshaller by the root element and
	 * turn that element into an XMLObject.
	 */
	private static XMLObject unmarshal(String xml) throws Exception {
		BasicParserPool parser = new BasicParserPool();
		// Unmarshallers are looked up by namespace and local name, so the parser must keep
		// namespaces.
		parser.setNamespaceAware(true);
		Element root = parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		return Configuration.getUnmarshallerFactory().getUnmarshaller(root).unmarshall(root);
	}

	/** A request from 127.0.0.1 carrying only the STORKSessionID cookie. */
	private static HttpServletRequest request(final String sessionId) {
		// The dynamic proxy implements only HttpServletRequest; each call goes to the lambda,
		// which answers by method name alone.
		return (HttpServletRequest) Proxy.newProxyInstance(CommonExample.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, margs) -> {
					if (method.getName().equals("getCookies")) {
						// A new cookie array is made on each call, holding the one STORKSessionID
						// cookie.
						return new Cookie[] { new Cookie(STORKConstants.HTTP_PARAM_STORKSESSIONID, sessionId) };
					}
					// Every other method returns null, so a caller expecting a primitive result
					// from this request would fail on unboxing.
					return method.getName().equals("getRemoteAddr") ? "127.0.0.1" : null;
				});
	}
}
