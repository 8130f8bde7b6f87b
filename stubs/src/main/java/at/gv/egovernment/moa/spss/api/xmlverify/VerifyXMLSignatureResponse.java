/*
 * Stand-in for the MOA-SP signature verification library (not served by any registry): the
 * result of verifying an XML signature.
 */
package at.gv.egovernment.moa.spss.api.xmlverify;

import at.gv.egovernment.moa.spss.api.common.CheckResult;

/**
 * The result of verifying an XML signature.
 * <p>Signature check codes: 0 the signature value and all references verify; 1 they do not
 * (wrong signature value or digest, unresolvable or ambiguous reference).</p>
 * <p>Certificate check codes: 0 the signing certificate is valid and chains to a certificate of
 * the trust profile; 1 it does not chain to a certificate of the trust profile; 2 a certificate of
 * the chain is not valid at the verification time.</p>
 */
public class VerifyXMLSignatureResponse {

	private final CheckResult signatureCheck;
	private final CheckResult certificateCheck;

	public VerifyXMLSignatureResponse(CheckResult signatureCheck, CheckResult certificateCheck) {
		this.signatureCheck = signatureCheck;
		this.certificateCheck = certificateCheck;
	}

	public CheckResult getSignatureCheck() {
		return signatureCheck;
	}

	public CheckResult getCertificateCheck() {
		return certificateCheck;
	}
}
