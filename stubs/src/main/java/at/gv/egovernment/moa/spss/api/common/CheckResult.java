/*
 * Stand-in for the MOA-SP signature verification library (not served by any registry): the
 * result of one check of a verification response. The codes are listed at
 * at.gv.egovernment.moa.spss.api.xmlverify.VerifyXMLSignatureResponse.
 */
package at.gv.egovernment.moa.spss.api.common;

/**
 * A check result: a code (0 means the check passed) and a text telling why.
 */
public class CheckResult {

	private final int code;
	private final String info;

	public CheckResult(int code, String info) {
		this.code = code;
		this.info = info;
	}

	/**
	 * @return the result code, 0 if the check passed
	 */
	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return code + " (" + info + ")";
	}
}
