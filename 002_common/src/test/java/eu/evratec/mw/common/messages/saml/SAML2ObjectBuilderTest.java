/*
 * Builds a STORK assertion and response from the MOA assertion resource for an authentication
 * request stored under a session id, and checks issuer, InResponseTo, audience, destination and
 * the status and value of each requested attribute. Each test loads a fresh configuration and
 * stores the request first, since the builder finds it through the STORKSessionID cookie of the
 * servlet request; a missing cookie or an unknown session must raise SAML2ObjectBuilderException.
 */
package eu.evratec.mw.common.messages.saml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.evratec.mw.common.TestSupport;
import eu.evratec.mw.common.config.CommonConfiguration;
import eu.evratec.mw.common.data.MOAAssertion;
import eu.evratec.mw.common.exceptions.SAML2ObjectBuilderException;
import eu.evratec.mw.common.utils.SessionStoreFactory;
import eu.evratec.mw.messages.saml.STORKAuthnRequest;
import eu.evratec.mw.messages.saml.STORKExtensions;
import eu.evratec.mw.messages.saml.STORKResponse;
import eu.evratec.vidp.messages.common.STORKBootstrap;
import eu.evratec.vidp.messages.util.SAMLUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;

public class SAML2ObjectBuilderTest {

	private static final String STORK = "http://www.stork.gov.eu/1.0/";
	private static final String SESSION = "session-1";

	@BeforeClass
	public static void bootstrap() throws Exception {
		STORKBootstrap.bootstrap();
	}

	@Before
	public void setUp() throws Exception {
		// Fresh, validated configuration per test, because withheld flags and other settings are
		// global state.
		TestSupport.loadConfig();
		STORKAuthnRequest authnRequest = (STORKAuthnRequest) TestSupport.unmarshal("/stork-authn-request.xml");
		// The store is a shared singleton, so the entry is cleared again in tearDown.
		SessionStoreFactory.getSessionStore().storeStorkAuthnRequest(SESSION, authnRequest);
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty(CommonConfiguration.PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_GIVEN_NAME);
		SessionStoreFactory.getSessionStore().clearSession(SESSION);
		TestSupport.resetConfig();
	}

	@Test
	public void buildsAssertionAndResponseForTheStoredRequest() throws Exception {
		HttpServletRequest request = TestSupport.request(SESSION);
		Assertion assertion = SAML2ObjectBuilder.buildSAML2Assertion(moaAssertion(), request);

		assertEquals("https://moa-id.example.org/", assertion.getIssuer().getValue());
		assertEquals("_request-1", assertion.getSubject().getSubjectConfirmations().get(0)
				.getSubjectConfirmationData().getInResponseTo());
		assertEquals("https://peps.example.org/", assertion.getConditions().getAudienceRestrictions().get(0)
				.getAudiences().get(0).getAudienceURI());
		assertAttribute(assertion, 0, "givenName", "Available", "Max");
		assertAttribute(assertion, 1, "surname", "Available", "Mustermann");
		// The MOA date 1940-01-01 comes out without hyphens as 19400101.
		assertAttribute(assertion, 2, "dateOfBirth", "Available", "19400101");
		// eIdentifier is the identification value prefixed with AT/DE/.
		assertAttribute(assertion, 3, "eIdentifier", "Available", "AT/DE/QjhKbzJ3c2FmZQ==");

		STORKResponse response = SAML2ObjectBuilder.generateSTORKResponse(assertion, request);
		assertEquals("https://peps.example.org/ColleagueResponse", response.getDestination());
		assertEquals("_request-1", response.getInResponseTo());
	}

	@Test
	public void withheldAttributeHasStatusWithheldAndNoValue() throws Exception {
		// Setting the flag to true makes the builder mark givenName as Withheld and add no value,
		// while the attribute keeps its place at index 0.
		System.setProperty(CommonConfiguration.PROPERTY_KEY_ASSERTION_BUILDER_WITHELD_GIVEN_NAME, "true");
		Assertion assertion = SAML2ObjectBuilder.buildSAML2Assertion(moaAssertion(), TestSupport.request(SESSION));
		assertAttribute(assertion, 0, "givenName", "Withheld", null);
	}

	@Test
	public void isAgeOverComparesTheAgeWithTheRequestedValue() throws Exception {
		Assertion assertion = SAML2ObjectBuilder.buildSAML2Assertion(moaAssertion(), TestSupport.request(SESSION));
		// Two isAgeOver requests for the person born in 1940: one age is reached, the other is
		// not.
		assertAttribute(assertion, 4, "isAgeOver", "Available", "true");
		assertAttribute(assertion, 5, "isAgeOver", "Available", "false");
	}

	@Test
	public void unknownAttributeIsNotAvailable() throws Exception {
		Assertion assertion = SAML2ObjectBuilder.buildSAML2Assertion(moaAssertion(), TestSupport.request(SESSION));
		// An attribute the builder cannot fill still appears, with status NotAvailable and no
		// value.
		assertAttribute(assertion, 6, "textResidenceAddress", "NotAvailable", null);
	}

	@Test(expected = SAML2ObjectBuilderException.class)
	public void requestWithoutSessionCookieFails() throws Exception {
		// A null session id gives a request with no cookies, so no session can be looked up.
		SAML2ObjectBuilder.buildSAML2Assertion(moaAssertion(), TestSupport.request(null));
	}

	@Test(expected = SAML2ObjectBuilderException.class)
	public void sessionWithoutStoredRequestFails() throws Exception {
		SAML2ObjectBuilder.buildSAML2Assertion(moaAssertion(), TestSupport.request("unknown-session"));
	}

	private static MOAAssertion moaAssertion() throws Exception {
		return (MOAAssertion) TestSupport.unmarshal("/moa-assertion.xml");
	}

	/**
	 * Also checks that the request yields exactly seven attributes in order, and that a null
	 * expected value means no AttributeValue element at all.
	 */
	private static void assertAttribute(Assertion assertion, int index, String name, String status, String value) {
		List<Attribute> attributes = assertion.getAttributeStatements().get(0).getAttributes();
		assertEquals(7, attributes.size());
		Attribute attribute = attributes.get(index);
		assertEquals(STORK + name, attribute.getName());
		assertEquals(status, attribute.getUnknownAttributes().get(STORKExtensions.ATTRIBUTE_STATUS_NAME));
		assertEquals(value, SAMLUtil.getAttributeStringValue(attribute));
		assertTrue(value != null || attribute.getAttributeValues().isEmpty());
	}
}
