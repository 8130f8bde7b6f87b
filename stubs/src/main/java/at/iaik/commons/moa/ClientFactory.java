/* Stand-in for the IAIK commons library (not served by any registry): creates the client of
 * the eID login service. */
package at.iaik.commons.moa;

import at.iaik.commons.moa.id.generic.GenericMOAIDClient;

/**
 * Factory for the clients of the eID login service.
 */
public final class ClientFactory {

	private ClientFactory() {

	}

	/**
	 * @return a new, not yet configured client for the GetAuthenticationData service.
	 */
	public static GenericMOAIDClient getGenericMOAIDClient() {

		return new GenericMOAIDClient();
	}
}
