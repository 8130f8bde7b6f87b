/* Stand-in for the IAIK commons library (not served by any registry): the raw data, password and
 * type of a key store (e.g. a client key store or a trust store for SSL). */
package at.iaik.commons.data.ssl;

import java.io.ByteArrayInputStream;

import org.apache.log4j.Logger;

/**
 * Holds the encoded data, the password and the type of a key store.
 */
public class KeyStore {

	private static final Logger LOG = Logger.getLogger(KeyStore.class);

	private byte[] data;

	private String password;

	private String type;

	public byte[] getData() {

		return data;
	}

	public void setData(byte[] data) {

		this.data = data;
	}

	public String getPassword() {

		return password;
	}

	public void setPassword(String password) {

		this.password = password;
	}

	public String getType() {

		return type;
	}

	public void setType(String type) {

		this.type = type;
	}

	/**
	 * Checks whether the data can be loaded as a key store of the given type with the given
	 * password.
	 * 
	 * @return true if data and type are set and the key store loads.
	 */
	public boolean isValid() {

		if (data == null || data.length == 0 || type == null || type.trim().length() == 0) {

			return false;
		}
		try {
			java.security.KeyStore ks = java.security.KeyStore.getInstance(type.trim());
			ks.load(new ByteArrayInputStream(data), password != null ? password.toCharArray() : null);
			return true;
		}
		catch (Exception e) {
			LOG.warn("Unable to load key store of type \"" + type + "\": " + e.getMessage());
			return false;
		}
	}
}
