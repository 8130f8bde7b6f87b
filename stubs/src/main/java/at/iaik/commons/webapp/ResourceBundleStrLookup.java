/* Stand-in for the IAIK commons library (not served by any registry): a StrLookup that resolves
 * variables from a resource bundle. */
package at.iaik.commons.webapp;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang.text.StrLookup;

/**
 * Looks up keys in a resource bundle; unknown keys (or no bundle) give <code>null</code>, so the
 * variable stays unreplaced.
 */
public class ResourceBundleStrLookup extends StrLookup {

	private final ResourceBundle bundle;

	/**
	 * @param bundle
	 *            the resource bundle, may be <code>null</code>.
	 */
	public ResourceBundleStrLookup(ResourceBundle bundle) {

		this.bundle = bundle;
	}

	@Override
	public String lookup(String key) {

		if (bundle == null || key == null) {

			return null;
		}
		try {
			return bundle.getString(key);
		}
		catch (MissingResourceException e) {
			return null;
		}
	}
}
