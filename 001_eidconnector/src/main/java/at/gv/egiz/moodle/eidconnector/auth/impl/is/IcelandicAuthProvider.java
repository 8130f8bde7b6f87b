/*
 * Icelandic provider with no behaviour of its own: both overrides delegate straight to
 * PEPSAuthenticationProviderImpl, so authentication and the responsibility check run the parent's
 * logic unchanged.
 */
package at.gv.egiz.moodle.eidconnector.auth.impl.is;

import at.gv.egiz.moodle.eidconnector.EIDConnectorException;
import at.gv.egiz.moodle.eidconnector.auth.data.SubjectAttributes;
import at.gv.egiz.moodle.eidconnector.auth.impl.PEPSAuthenticationProviderImpl;

import javax.servlet.http.HttpServletRequest;

public class IcelandicAuthProvider extends PEPSAuthenticationProviderImpl {

	@Override
	public SubjectAttributes authenticate(HttpServletRequest request) throws EIDConnectorException {
		return super.authenticate(request);
	}

	@Override
	public boolean isResponsible(HttpServletRequest request) throws EIDConnectorException {
		return super.isResponsible(request);
	}

}
