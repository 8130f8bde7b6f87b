package eu.evratec.mw.common.utils;

/**
 * Hands out the session store.
 */
public class SessionStoreFactory {

	/**
	 * @return the single, shared session store.
	 */
	public static SessionStore getSessionStore() {
		return SessionStoreImpl.getInstance();
	}
}
