package at.gv.egiz.moodle.eidconnector.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.gv.egiz.moodle.eidconnector.webapp.WebTestServer.Response;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web flows through the running application (web.xml, struts-config.xml, JSPs) with the site
 * configuration web_application_config.xml and the MOA-ID stand-in. Moodle's users: anna (10),
 * bert (11), carl (12), passwords "name-pw".
 */
public class WebFlowTest {

	static final String MOODLE_DB = "jdbc:h2:mem:webmoodle;MODE=LEGACY;DB_CLOSE_DELAY=-1";

	static final String EID_DB = "jdbc:h2:mem:webeidconnector;MODE=LEGACY;DB_CLOSE_DELAY=-1";

	static WebTestServer server;

	@BeforeClass
	public static void startServer() throws Exception {

		createMoodleUsers();
		server = new WebTestServer();
		server.startApplication("web_application_config.xml");
	}

	/** Moodle's user table with anna, bert and carl. */
	static void createMoodleUsers() throws Exception {

		try (Connection c = DriverManager.getConnection(MOODLE_DB, "sa", "")) {
			c.createStatement().execute("CREATE TABLE mdl_user (id INT PRIMARY KEY, username VARCHAR(100) NOT NULL,"
					+ " auth VARCHAR(20) NOT NULL, deleted BOOLEAN, password VARCHAR(255))");
			PreparedStatement ps = c.prepareStatement("INSERT INTO mdl_user VALUES (?, ?, 'manual', FALSE, ?)");
			for (Object[] user : new Object[][] { { 10, "anna" }, { 11, "bert" }, { 12, "carl" } }) {
				ps.setInt(1, (Integer) user[0]);
				ps.setString(2, (String) user[1]);
				ps.setString(3, hexDigest("MD5", user[1] + "-pw"));
				ps.executeUpdate();
			}
		}
	}

	@AfterClass
	public static void stopServer() throws Exception {

		server.stop();
	}

	@Before
	public void newBrowser() {

		server.clearCookies();
	}

	/** AT goes to its start URL with the service header; missing, invalid and unsupported countries. */
	@Test
	public void startAuthentication() throws Exception {

		Response at = server.get("/connector.do?method=startAuthentication&country=at");
		assertEquals(at.toString(), 302, at.status);
		// (the new session's id is added to the URL by encodeRedirectURL)
		assertEquals(server.getBaseURL() + "/moa-id-auth/StartAuthentication?Target=BF&OA=" + server.getBaseURL()
				+ "/connector.do%3Fmethod%3Dauthenticate", at.location.replaceFirst(";jsessionid=[^?]*", ""));
		assertEquals("moodle-eid-connector", at.header("X-EID-Service"));

		assertStatusPage(server.get("/connector.do?method=startAuthentication"), "No country given");
		assertStatusPage(server.get("/connector.do?method=startAuthentication&country=ZZ"), "Invalid country");
		assertStatusPage(server.get("/connector.do?method=startAuthentication&country=SE"), "Country not supported");
	}

	/**
	 * The test provider (FR) authenticates a random John Doe, who has no account yet:
	 * registration page with NEW_ACCOUNT preselected; cancel leaves the connector for Moodle.
	 */
	@Test
	public void testProviderLeadsToRegistrationAndCancelLeavesConnector() throws Exception {

		Response start = server.get("/connector.do?method=startAuthentication&country=FR");
		Response authenticated = server.follow(start);
		assertEquals(authenticated.toString(), server.getBaseURL() + "/registration.do?method=init", authenticated.location);
		Response registration = server.follow(authenticated);
		assertTrue(registration.body, registration.body.matches("(?s).*value=\"NEW_ACCOUNT\" checked.*"));

		Response cancelled = server.post("/registration.do", "method", "submit", "registrationType", "NEW_ACCOUNT",
				"org.apache.struts.taglib.html.CANCEL", "Cancel");
		Response left = server.follow(cancelled);
		assertEquals("http://localhost:8081/moodle/index.php", left.location);
		// the session no longer holds the eID login
		assertStatusPage(server.get("/registration.do?method=init"), "No eID login");
	}

	/** A new account; Moodle learns the digest username and the mapped attributes. */
	@Test
	public void austrianLoginToNewAccount() throws Exception {

		Response authenticated = loginAT("Jörg", "Müller", "1980-05-17", "AT-NEW");
		assertEquals(authenticated.toString(), server.getBaseURL() + "/registration.do?method=init", authenticated.location);
		assertTrue(server.follow(authenticated).body.contains("Create a new Moodle account"));

		Response data = authenticationData(server.post("/registration.do", "method", "submit", "registrationType", "NEW_ACCOUNT"));
		assertEquals("<ok/>", data.body);
		assertEquals(base64(hexDigest("SHA-1", "AT-NEW")), data.header("X-Moodle-Username"));
		assertEquals(base64("Jörg"), data.header("X-Moodle-GivenName"));
		assertEquals(base64("Müller"), data.header("X-Moodle-Surname"));
		// the default of the MOA-ID instance
		assertEquals(base64("AT"), data.header("X-Moodle-Nationality"));
		assertEquals("moodle-eid-connector", data.header("X-EID-Service"));
	}

	/**
	 * Connecting an existing account (wrong password first) maps the eID and sets the auth
	 * type to stork; the next login goes straight to Moodle as that user.
	 */
	@Test
	public void existingAccountIsConnected() throws Exception {

		loginAT("Anna", "Berger", "1975-01-02", "AT-ANNA");
		Response wrong = server.post("/registration.do", "method", "submit", "registrationType", "EXISTING_ACCOUNT",
				"moodleUserName", "anna", "moodlePassword", "wrong");
		assertStatusPage(wrong, "Unknown user name or wrong password.");

		Response data = authenticationData(server.post("/registration.do", "method", "submit", "registrationType",
				"EXISTING_ACCOUNT", "moodleUserName", "anna", "moodlePassword", "anna-pw"));
		assertEquals(base64("anna"), data.header("X-Moodle-Username"));
		assertEquals("10", query(EID_DB, "SELECT moodle_user_id FROM eid_moodleuser_mapping WHERE eid = ?", "AT-ANNA"));
		assertEquals("stork", query(MOODLE_DB, "SELECT auth FROM mdl_user WHERE id = ?", 10));

		data = authenticationData(loginAT("Anna", "Berger", "1975-01-02", "AT-ANNA"));
		assertEquals(base64("anna"), data.header("X-Moodle-Username"));
	}

	/**
	 * The mapping of a deleted account is removed (registration again); with the eID
	 * transformation a new identifier of the same person takes over the mapping of the old one
	 * (remembered at the login after the registration).
	 */
	@Test
	public void deletedAccountAndEIdTransformation() throws Exception {

		loginAT("Bert", "Huber", "1990-12-24", "AT-BERT");
		authenticationData(server.post("/registration.do", "method", "submit", "registrationType", "EXISTING_ACCOUNT",
				"moodleUserName", "bert", "moodlePassword", "bert-pw"));
		update(MOODLE_DB, "UPDATE mdl_user SET deleted = TRUE WHERE id = ?", 11);
		Response deleted = loginAT("Bert", "Huber", "1990-12-24", "AT-BERT");
		assertEquals(deleted.toString(), server.getBaseURL() + "/registration.do?method=init", deleted.location);
		assertEquals(null, query(EID_DB, "SELECT moodle_user_id FROM eid_moodleuser_mapping WHERE eid = ?", "AT-BERT"));

		loginAT("Carl", "Gruber", "1960-03-04", "AT-OLD");
		authenticationData(server.post("/registration.do", "method", "submit", "registrationType", "EXISTING_ACCOUNT",
				"moodleUserName", "carl", "moodlePassword", "carl-pw"));
		authenticationData(loginAT("Carl", "Gruber", "1960-03-04", "AT-OLD"));
		assertEquals("AT-OLD", query(EID_DB, "SELECT name_identifier FROM id_mapping WHERE family_name = ?", "Gruber"));

		Response data = authenticationData(loginAT("Carl", "Gruber", "1960-03-04", "AT-NEW2"));
		assertEquals(base64("carl"), data.header("X-Moodle-Username"));
		assertEquals("12", query(EID_DB, "SELECT moodle_user_id FROM eid_moodleuser_mapping WHERE eid = ?", "AT-NEW2"));
		assertEquals(null, query(EID_DB, "SELECT moodle_user_id FROM eid_moodleuser_mapping WHERE eid = ?", "AT-OLD"));
		assertEquals("AT-NEW2", query(EID_DB, "SELECT name_identifier FROM id_mapping WHERE family_name = ?", "Gruber"));
	}

	/** Ticket errors, dispatch errors, an uncaught exception with the report link. */
	@Test
	public void errorCases() throws Exception {

		Response noTicket = server.get("/connector.do?method=getAuthenticationData");
		assertEquals(400, noTicket.status);
		assertTrue(noTicket.body, noTicket.body.contains("Bad request (400)"));
		assertEquals(403, server.get("/connector.do?method=getAuthenticationData&ticket=unknown").status);

		assertStatusPage(server.get("/connector.do"), "The request parameter \"method\" is missing.");
		assertStatusPage(server.get("/connector.do?method=noSuchMethod"), "The value \"noSuchMethod\" of the request parameter \"method\" is not valid.");

		Response exception = server.get("/connector.do?method=testException");
		assertTrue(exception.body, exception.body.contains("An unexpected error occurred."));
		assertTrue(exception.body, exception.body.contains("<a href=\"mailto:eid-support@example.org?subject="));
		assertTrue(exception.body, exception.body.contains("java.lang.RuntimeException%3A%20foo"));

		Response error = server.get("/error.do?method=sendError404");
		assertEquals(server.getBaseURL() + "/404.do", error.location);
		assertTrue(server.follow(error).body.contains("Not found (404)"));
	}

	/**
	 * A new browser signs in as the given person at the MOA-ID stand-in (AT).
	 * 
	 * @return the connector's answer to the SAML artifact.
	 */
	static Response loginAT(String givenName, String familyName, String dateOfBirth, String identifier) throws Exception {

		server.clearCookies();
		Response start = server.get("/connector.do?method=startAuthentication&country=AT");
		Response artifact = server.get(start.location + "&givenName=" + URLEncoder.encode(givenName, "UTF-8") + "&familyName="
				+ URLEncoder.encode(familyName, "UTF-8") + "&dateOfBirth=" + dateOfBirth + "&identifier=" + identifier);
		assertTrue(artifact.toString(), artifact.location.contains("SAMLArtifact="));
		return server.follow(artifact);
	}

	/** Moodle redeems the ticket the redirect to its ticket consumer service brings. */
	static Response authenticationData(Response ticketRedirect) throws Exception {

		assertTrue(ticketRedirect.toString(), ticketRedirect.location.startsWith("http://localhost:8081/moodle/auth/stork/ticket.php?ticket="));
		Response data = server.get("/connector.do?method=getAuthenticationData&ticket="
				+ URLEncoder.encode(ticketRedirect.locationParameter("ticket"), "UTF-8"));
		assertEquals(data.toString(), 200, data.status);
		return data;
	}

	static String query(String db, String sql, Object... parameters) throws Exception {

		try (Connection c = DriverManager.getConnection(db, "sa", ""); ResultSet rs = statement(c, sql, parameters).executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static void update(String db, String sql, Object... parameters) throws Exception {

		try (Connection c = DriverManager.getConnection(db, "sa", "")) {
			statement(c, sql, parameters).executeUpdate();
		}
	}

	private static PreparedStatement statement(Connection c, String sql, Object... parameters) throws Exception {

		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < parameters.length; i++) {
			ps.setObject(i + 1, parameters[i]);
		}
		return ps;
	}

	static String base64(String text) {

		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	static void assertStatusPage(Response response, String text) {

		assertEquals(response.toString(), 200, response.status);
		assertTrue(response.body, response.body.contains(text));
	}

	/** The lower case hex digest of the UTF-8 text, as Moodle stores passwords and the connector derives user names. */
	static String hexDigest(String algorithm, String text) throws Exception {

		byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%0" + 2 * digest.length + "x", new BigInteger(1, digest));
	}
}
