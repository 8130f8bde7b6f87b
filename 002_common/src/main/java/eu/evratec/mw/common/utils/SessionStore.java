package eu.evratec.mw.common.utils;

import eu.evratec.mw.messages.saml.STORKAuthnRequest;
import eu.evratec.mw.messages.saml.STORKResponse;

/**
 * Holds STORK authentication requests and responses keyed by session-id.
 */
public interface SessionStore {

	public void storeStorkAuthnRequest(String sessionId, STORKAuthnRequest req);

	public void storeStorkResponse(String sessionId, STORKResponse resp);

	public STORKAuthnRequest getStorkAuthnRequest(String sessionId);

	public STORKResponse getStorkResponse(String sessionId);

	public boolean isStorkAuthnRequestAvailable(String sessionId);

	public boolean isStorkResponseAvailable(String sessionId);

	public void clearSession(String sessionId);

	public void clearStorkAuthnRequest(String sessionId);

	public void clearStorkResponse(String sessionId);

	public void resetStorkAuthnRequestStore();

	public void resetStorkResponseStore();

	/**
	 * Removes all entries whose issue instant is older than the timeout.
	 */
	public void cleanUp();

	public void setTimeOutSeconds(long seconds);
}
