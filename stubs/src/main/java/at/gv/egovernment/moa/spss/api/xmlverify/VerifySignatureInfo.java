/*
 * Stand-in for the MOA-SP signature verification library (not served by any registry): the
 * signed content together with the location of its signature.
 */
package at.gv.egovernment.moa.spss.api.xmlverify;

import at.gv.egovernment.moa.spss.api.common.Content;

/**
 * The signed XML content and the location of the signature within it.
 */
public class VerifySignatureInfo {

	private final Content verifySignatureEnvironment;
	private final VerifySignatureLocation verifySignatureLocation;

	public VerifySignatureInfo(Content verifySignatureEnvironment, VerifySignatureLocation verifySignatureLocation) {
		this.verifySignatureEnvironment = verifySignatureEnvironment;
		this.verifySignatureLocation = verifySignatureLocation;
	}

	public Content getVerifySignatureEnvironment() {
		return verifySignatureEnvironment;
	}

	public VerifySignatureLocation getVerifySignatureLocation() {
		return verifySignatureLocation;
	}
}
