/* Stand-in for the IAIK commons library (not served by any registry): creates MOA clients. */
package at.iaik.commons.moa;

import at.iaik.commons.moa.id.generic.GenericMOAIDClient;

/**
 * Factory for MOA clients.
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
