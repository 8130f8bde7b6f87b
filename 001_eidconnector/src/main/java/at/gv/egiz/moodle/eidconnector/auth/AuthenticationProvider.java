package at.gv.egiz.moodle.eidconnector.auth;

import at.gv.egiz.moodle.eidconnector.EIDConnectorException;
import at.gv.egiz.moodle.eidconnector.auth.data.SubjectAttributes;

import javax.servlet.http.HttpServletRequest;

/**
 * One way of authenticating an HTTP request. isResponsible tells whether this provider handles the
 * given request. authenticate returns the subject's attributes and reports failure by throwing
 * EIDConnectorException.
 */
public interface AuthenticationProvider {
	
  /**
   * This method tells whether this authenticationProvider is responsible to
   * authenticate the client represented by the request.
   * @param request The {@link HttpServletRequest} that is to be authenticated.
   * @return <code>true</code> in case this authenticationProvider is
   * responsible for authentication of the request; returs <code>false</code>,
   * otherwise.
   * @throws EIDConnectorException In case an error occurs.
   */
  public boolean isResponsible(HttpServletRequest request) throws EIDConnectorException;
	/**
	 * <p>Returns the authenticated {@link SubjectAttributes}.</p>
	 * @param request The {@link HttpServletRequest} that is to be authenticated.
	 * @return The {@link SubjectAttributes} in case the authentication succeeds.
	 * @throws EIDConnectorException In case the authentication fails.
	 */
	public SubjectAttributes authenticate(HttpServletRequest request) throws EIDConnectorException;
}
