package at.gv.egiz.moodle.eidconnector.webapp;

import static at.gv.egiz.moodle.eidconnector.webapp.WebFlowTest.assertStatusPage;
import static at.gv.egiz.moodle.eidconnector.webapp.WebFlowTest.authenticationData;
import static at.gv.egiz.moodle.eidconnector.webapp.WebFlowTest.base64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.gv.egiz.moodle.eidconnector.webapp.WebTestServer.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.peps.PEPSResponse;

/**
 * Signed STORK responses of the PEPS stand-in posted with the HTTP-POST binding to
 * authenticate; PEPSAuthenticationProviderImpl under auth/STORK, which is asked first.
 */
public class WebPEPSTest {

	/** The trusted issuer of web_application_config.xml. */
	static final String ISSUER = "issuer=http://localhost:8083/peps";

	static WebTestServer server;

	@BeforeClass
	public static void startServer() throws Exception {

		// WebFlowTest's helpers use its server
		WebFlowTest.server = server = start("STORK", "PEPSAuthenticationProviderImpl");
	}

	@AfterClass
	public static void stopServer() throws Exception {

		server.stop();
	}

	/**
	 * Starts the application with the PEPS provider (class in auth.impl) under the category in
	 * place of FR, with Moodle's users.
	 */
	static WebTestServer start(String category, String provider) throws Exception {

		WebFlowTest.createMoodleUsers();
		WebTestServer server = new WebTestServer();
		server.startApplication("web_application_config.xml", "<category name=\"FR\">", "<category name=\"" + category + "\">",
				"auth.impl.TestAuthenticationProviderImpl", "auth.impl." + provider);
		return server;
	}

	/** A new browser posts the stand-in's response built with the options to authenticate. */
	static Response post(WebTestServer server, String... options) throws Exception {

		server.clearCookies();
		String[] all = new String[options.length + 1];
		all[0] = "destination=" + server.getBaseURL() + "/connector.do";
		System.arraycopy(options, 0, all, 1, options.length);
		Response response = server.post("/connector.do?method=authenticate", "SAMLResponse", PEPSResponse.build(all));
		// The session is new, so encodeRedirectURL adds its id to the redirect (Jetty also to Moodle's).
		if (response.location != null) {
			response.location = response.location.replaceFirst(";jsessionid=[^?]*", "");
		}
		return response;
	}

	/** The provider under the category takes a good response: a new eID is asked to register. */
	static void assertRegistration(String category, String provider) throws Exception {

		WebTestServer server = start(category, provider);
		try {
			assertRegistrationPage(server, post(server, ISSUER));
		} finally {
			server.stop();
		}
	}

	static void assertRegistrationPage(WebTestServer server, Response authenticated) throws Exception {

		assertEquals(authenticated.toString(), server.getBaseURL() + "/registration.do?method=init", authenticated.location);
		assertTrue(server.follow(authenticated).body.contains("Create a new Moodle account"));
	}

	/**
	 * A new eID goes to the registration page and is connected to anna; the attributes reach
	 * Moodle, and the next login goes straight to Moodle.
	 */
	@Test
	public void goodResponseRegistersThenLogsIn() throws Exception {

		assertRegistrationPage(server, post(server, ISSUER, "eIdentifier=IS/AT/PEPS-ANNA"));
		Response data = authenticationData(server.post("/registration.do", "method", "submit", "registrationType",
				"EXISTING_ACCOUNT", "moodleUserName", "anna", "moodlePassword", "anna-pw"));
		assertEquals(base64("anna"), data.header("X-Moodle-Username"));
		assertEquals(base64("Jane"), data.header("X-Moodle-GivenName"));
		assertEquals(base64("Sample"), data.header("X-Moodle-Surname"));

		data = authenticationData(post(server, ISSUER, "eIdentifier=IS/AT/PEPS-ANNA"));
		assertEquals(base64("anna"), data.header("X-Moodle-Username"));

		// Conditions without the optional NotBefore
		data = authenticationData(post(server, ISSUER, "eIdentifier=IS/AT/PEPS-ANNA", "notBefore=false"));
		assertEquals(base64("anna"), data.header("X-Moodle-Username"));
	}

	/** Tampered, untrusted issuer, failure status, expired, other audience: status page. */
	@Test
	public void refusedResponses() throws Exception {

		String response = "failed: Error validating response message from PEPS.";
		String assertion = "failed: Error validating assertion received from PEPS.";
		String[][] variants = { { "tamper=true", response }, { "issuer=http://evil.example/PEPS", response },
				{ "status=AuthnFailed", "failed: ErrorResponse response from PEPS." }, { "expired=true", assertion },
				{ "audience=http://other.example/sp", assertion } };
		for (String[] variant : variants) {
			Response refused = post(server, ISSUER, variant[0]);
			assertStatusPage(refused, "Authentication failed");
			assertTrue(variant[0] + ": " + refused.body, refused.body.contains(variant[1]));
		}
	}
}
