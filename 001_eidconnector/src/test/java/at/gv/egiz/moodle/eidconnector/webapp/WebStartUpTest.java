package at.gv.egiz.moodle.eidconnector.webapp;

import static at.gv.egiz.moodle.eidconnector.webapp.WebFlowTest.assertStatusPage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The application started on an invalid configuration, then (restarted, in the same JVM,
 * since the configuration stays uninited after the failure) in maintenance mode.
 */
public class WebStartUpTest {

	static WebTestServer server;

	@BeforeClass
	public static void startServer() throws Exception {

		// ContextListener asserts false on configuration errors; a container runs it without -ea.
		ClassLoader.getSystemClassLoader().setClassAssertionStatus("at.gv.egiz.moodle.eidconnector.webapp.ContextListener", false);
		server = new WebTestServer();
	}

	@AfterClass
	public static void stopServer() throws Exception {

		server.stop();
	}

	@Test
	public void invalidConfigurationThenMaintenanceMode() throws Exception {

		server.startApplication("web_application_config.xml", "<category name=\"moodle\">", "<category name=\"moodle\">"
				+ "<moodle.new.accounts>false</moodle.new.accounts><moodle.existing.accounts>false</moodle.existing.accounts>");
		// ConfigFilter forwards every request to its error page
		assertStatusPage(server.get("/connector.do?method=startAuthentication&country=AT"), "Internal error (500)");
		assertStatusPage(server.get("/registration.do?method=init"), "The service is not available at the moment.");
		server.stopApplication();

		server.startApplication("web_application_config.xml", "<category name=\"internal\">",
				"<category name=\"internal\"><maintenancemode>true</maintenancemode>");
		assertStatusPage(server.get("/connector.do?method=startAuthentication&country=AT"), "down for maintenance");
		assertStatusPage(server.get("/connector.do?method=authenticate&SAMLArtifact=x"), "down for maintenance");
	}
}
