/*
 * Stand-in for the MOA-SP signature verification library (not served by any registry): a
 * request to verify an XML signature.
 */
package at.gv.egovernment.moa.spss.api.xmlverify;

import java.util.Date;

/**
 * What to verify, against which trust profile, at which time.
 */
public class VerifyXMLSignatureRequest {

	private final Date dateTime;
	private final VerifySignatureInfo signatureInfo;
	private final String trustProfileId;

	public VerifyXMLSignatureRequest(Date dateTime, VerifySignatureInfo signatureInfo, String trustProfileId) {
		this.dateTime = dateTime;
		this.signatureInfo = signatureInfo;
		this.trustProfileId = trustProfileId;
	}

	/**
	 * @return the time at which the signing certificate must be valid; <code>null</code> means now
	 */
	public Date getDateTime() {
		return dateTime;
	}

	public VerifySignatureInfo getSignatureInfo() {
		return signatureInfo;
	}

	/**
	 * @return the id of the trust profile the signing certificate is checked against
	 */
	public String getTrustProfileId() {
		return trustProfileId;
	}
}
