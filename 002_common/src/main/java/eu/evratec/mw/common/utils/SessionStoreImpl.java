package eu.evratec.mw.common.utils;

import eu.evratec.mw.messages.saml.STORKAuthnRequest;
import eu.evratec.mw.messages.saml.STORKResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds authentication requests and responses keyed by session-id in two static maps, so every
 * instance shares the same entries. Each map is locked on its own, and no method holds both locks
 * at once.
 */
public class SessionStoreImpl implements SessionStore {

	
	private static SessionStore instance;
	
	/**
	 * The synchronized wrapper guards single calls, but iterating its key set requires holding the
	 * map's own lock. That is why every loop below synchronizes on the map itself.
	 */
	private static Map<String, STORKAuthnRequest> storkAuthnRequestStore = Collections.synchronizedMap(new HashMap<String, STORKAuthnRequest>());
	private static Map<String, STORKResponse> storkResponseStore = Collections.synchronizedMap(new HashMap<String, STORKResponse>());
	
	private static final Logger log = LoggerFactory.getLogger(SessionStoreImpl.class);
	
	//Set Default Timeout value to 10 Minutes
	private static long timeout = 600000;
	
	/**
	 * Returns an instance of this class. If no instance is available, a new one is created.
	 * 
	 * @return A new {@link SessionStore}. 
	 */
	public static SessionStore getInstance () {
		if (instance == null) {
			instance = new SessionStoreImpl ();
		}
		return instance;
	}
	
	
	/**
	 * Private constructor of this class.
	 */
	private SessionStoreImpl () {
		
	}

	/**
	 * Removes all stored entries whose issue instant is older than the timeout.
	 */
	@Override
	public void cleanUp() {
		///////////////////////////////////////////////////////////////
		// Process the storkAuthnRequests ////////////////////////////
		///////////////////////////////////////////////////////////////
		Set<String> keys = null;
		Iterator<String> it = null;
		String sessionID = null;
		STORKAuthnRequest req = null;
		// One reference time is used for both stores, so a request and a response issued at the
		// same instant expire in the same run.
		DateTime now = new DateTime();
		long nowMillis = now.getMillis();
		
		synchronized (storkAuthnRequestStore) {
			keys = storkAuthnRequestStore.keySet();
			it = keys.iterator();
			while (it.hasNext()) {
				sessionID = it.next();
				req = storkAuthnRequestStore.get(sessionID);
				
				// The comparison is strictly greater than. With the default of 600000 ms, an entry
				// issued exactly ten minutes ago stays until a later run.
				if ((nowMillis - req.getIssueInstant().getMillis()) > timeout) {
					log.debug("Removing sessionID: " + sessionID);
					// Removal must go through the iterator. Calling remove on the map inside this
					// loop would throw ConcurrentModificationException.
					it.remove();
				} else {
					log.debug("Session-ID {} not yet ready to be removed.", sessionID);
				}
			}
		}

		///////////////////////////////////////////////////////////////
		// Process the storkResponses ////////////////////////////////
		///////////////////////////////////////////////////////////////
		synchronized (storkResponseStore) {
			keys = storkResponseStore.keySet();
			it = keys.iterator();
			while (it.hasNext()) {
				sessionID = it.next();
				STORKResponse resp = storkResponseStore.get(sessionID);
				
				if ((nowMillis - resp.getIssueInstant().getMillis()) > timeout) {
					log.debug("Removing sessionID: " + sessionID);
					it.remove();
				} else {
					log.debug("Session-ID {} not yet ready to be removed.", sessionID);
				}
			}
		}
	}

	/**
	 * This method clears all datastored within the session store for a given session-id.
	 */
	public void clearSession (String sessionId) {
		// Each store is cleared under its own lock, so another thread can see the request already
		// gone while the response is still stored.
		clearStorkAuthnRequest(sessionId);
		clearStorkResponse(sessionId);
	}
	
	/**
	 * Removes the STORKAuthnRequest stored for the given session-id.
	 * 
	 * @param sessionId
	 */
	@Override
	public void clearStorkAuthnRequest(String sessionId) {
		synchronized (storkAuthnRequestStore) {
			storkAuthnRequestStore.remove(sessionId);			
		}
	}
	
	/**
	 * Removes the STORKResponse stored for the given session-id.
	 * 
	 * @param sessionId
	 */
	@Override
	public void clearStorkResponse(String sessionId) {
		synchronized (storkResponseStore) {
			storkResponseStore.remove(sessionId);			
		}
	}
	
	/**
	 * Get the STORKAuthnRequest back from the store for a given session-id.
	 * 
	 * @param sessionId A session-id.
	 * @return The STORKAuthnRequest linked to the given session-id.
	 */
	public STORKAuthnRequest getStorkAuthnRequest(String sessionId) {
		synchronized (storkAuthnRequestStore) {
			return storkAuthnRequestStore.get(sessionId);			
		}
	}
	
	public STORKResponse getStorkResponse(String sessionId) {
		synchronized (storkResponseStore) {
			return storkResponseStore.get(sessionId);			
		}
	}
	
	/**
	 * This method checks if a STORKAuthnRequest have been stored before. 
	 * 
	 * @param sessionId The session-id to be checked. 
	 * @return true if a STORKAuthnRequest have been stored before false otherwise.
	 */
	public boolean isStorkAuthnRequestAvailable (String sessionId) {
		synchronized (storkAuthnRequestStore) {
			// HashMap permits null values, so a key may be present with a null entry. Such an
			// entry counts as unavailable.
			if (storkAuthnRequestStore.containsKey(sessionId)) {
				return storkAuthnRequestStore.get(sessionId) != null;
			} else { 
				return false;
			}
		}
	}
	
	/**
	 * This method checks if a STORKResponse have been stored before. 
	 * 
	 * @param sessionId The session-id to be checked. 
	 * @return true if a STORKResponse have been stored before false otherwise.
	 */
	public boolean isStorkResponseAvailable (String sessionId) {
		synchronized (storkResponseStore) {
			if (storkResponseStore.containsKey(sessionId)) {
				return storkResponseStore.get(sessionId) != null;
			} else {
				return false;
			}	
		}

	}
	
	/**
	 * Resets the STORKAuthnRequest store.
	 */
	public void resetStorkAuthnRequestStore() {
		
		// Removing every key through the key-set iterator also removes its mapping, which leaves
		// the map empty.
		synchronized (storkAuthnRequestStore) {
			Set<String> keys = storkAuthnRequestStore.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				it.next();
				it.remove();
			}
		}
	}
	
	/**
	 * Resets the STORKResponse store.
	 */
	public void resetStorkResponseStore () {
		synchronized (storkResponseStore) {
			Set<String> keys = storkResponseStore.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				it.next();
				it.remove();
			}
		}
	}
	
	/**
	 * This method stores the given {@link STORKAuthnRequest} linked to the given session-it.
	 * @param sessionId The session-id to link with the stored {@link STORKAuthnRequest}.
	 * @param req The {@link STORKAuthnRequest} to be stored.
	 */
	public void storeStorkAuthnRequest (String sessionId, STORKAuthnRequest req) {
		synchronized (storkAuthnRequestStore) {
			storkAuthnRequestStore.put(sessionId, req);
		}		
	}
	
	/**
	 * This method stores the given {@link STORKResponse} linked to the given session-id.
	 */
	public void storeStorkResponse (String sessionId, STORKResponse resp) {
		synchronized (storkResponseStore) {
			storkResponseStore.put(sessionId, resp);
		}
	}
	
	@Override
	public void setTimeOutSeconds(long seconds) {
		
		// Converts seconds to milliseconds, so 30 becomes 30000. The field is static, so the new
		// value applies to every user of the store from the next cleanUp on.
		timeout = 1000 * seconds;
	}
	
	
	/**
	 * Lists the session-id and message ID of each stored entry. Each store is locked only while
	 * its own section is written.
	 */
	public String toString () {
		StringBuffer buf = new StringBuffer ();
		Set<String> keys = null;
		Iterator<String> it = null;
		String current = null;
		STORKAuthnRequest req = null;
		STORKResponse resp = null;
		
		buf.append ("\n\n");
		
		buf.append("Stored STORKAuthnRequests:\n\n");

		synchronized (storkAuthnRequestStore) {
			keys = storkAuthnRequestStore.keySet();
			it = keys.iterator();
			while (it.hasNext()) {
				current = it.next();
				req = storkAuthnRequestStore.get(current);
				buf.append ("Session-ID: " + current + ", STORKAuthnRequest-ID: " + req.getID() + "\n");
			}			
		}

		buf.append("Stored STORKResponses:\n\n");
		
		synchronized (storkResponseStore) {
			keys = storkResponseStore.keySet();
			it = keys.iterator();
			while (it.hasNext()) {
				current = it.next();
				resp = storkResponseStore.get(current);
				buf.append ("Session-ID: " + current + ", STORKResponse-ID: " + resp.getID() + "\n");
			}
		}
		
		return buf.toString();
	}
	
}
