package at.gv.egiz.moodle.eidconnector.webapp;

import org.junit.Test;

/** The test PEPS provider under auth/STORK (own JVM: the providers are registered once per JVM). */
public class WebTestPEPSTest {

	@Test
	public void base64ResponseAsItIs() throws Exception {

		WebPEPSTest.assertRegistration("STORK", "TestPEPSAuthenticationProviderImpl");
	}
}
