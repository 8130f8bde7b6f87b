package at.gv.egiz.moodle.eidconnector.webapp;

import org.junit.Test;

/** W5 (own JVM: the providers are registered once per JVM): the test PEPS provider under auth/STORK. */
public class WebTestPEPSTest {

	@Test
	public void base64ResponseAsItIs() throws Exception {

		WebPEPSTest.assertRegistration("STORK", "TestPEPSAuthenticationProviderImpl");
	}
}
