/* Stand-in for the IAIK commons library (not served by any registry): a StrLookup that resolves
 * variables from the Struts message resources of a request, in the user's locale. */
package at.iaik.commons.webapp;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.text.StrLookup;
import org.apache.struts.Globals;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.RequestUtils;

/**
 * Looks up keys in the Struts message resources of the request (module resources, else the
 * application's default resources); unknown keys give <code>null</code>.
 */
public class StrutsResourceBundleStrLookup extends StrLookup {

	private final HttpServletRequest request;

	/**
	 * @param request
	 *            the current HTTP request.
	 */
	public StrutsResourceBundleStrLookup(HttpServletRequest request) {

		this.request = request;
	}

	@Override
	public String lookup(String key) {

		if (key == null) {

			return null;
		}
		MessageResources resources = (MessageResources) request.getAttribute(Globals.MESSAGES_KEY);
		if (resources == null) {

			resources = (MessageResources) request.getServletContext().getAttribute(Globals.MESSAGES_KEY);
		}
		if (resources == null) {

			return null;
		}
		Locale locale = RequestUtils.getUserLocale(request, null);

		return resources.isPresent(locale, key) ? resources.getMessage(locale, key) : null;
	}
}
