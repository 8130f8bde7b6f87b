package at.gv.egiz.moodle.eidconnector.webapp;

import org.junit.Test;

/** W4 (own JVM: the providers are registered once per JVM): IcelandicAuthProvider under auth/IS. */
public class WebIcelandicTest {

	@Test
	public void icelandicResponse() throws Exception {

		WebPEPSTest.assertRegistration("IS", "is.IcelandicAuthProvider");
	}
}
