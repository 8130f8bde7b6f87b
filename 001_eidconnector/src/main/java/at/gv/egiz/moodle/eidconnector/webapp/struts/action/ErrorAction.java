/*
 * Dispatch actions that log an error and redirect the browser to a page named after an HTTP status
 * code (500, 403, 400 or 404), resolved relative to the current request URL. Each method returns
 * null because the redirect has already produced the response, so Struts performs no forward. The
 * inherited execute selects the method from the dispatch parameter.
 */
package at.gv.egiz.moodle.eidconnector.webapp.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ErrorAction extends CommonAction {
  
  private final Logger log = Logger.getLogger(ErrorAction.class);

  public ActionForward sendError500(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    log.error("Sending http error code 500.");
    // The client receives a redirect rather than the status code itself, and encodeRedirectURL may
    // add the session id when cookies are not in use.
    response.sendRedirect(response.encodeRedirectURL("500.do"));
    
    return null;
  }
  
  public ActionForward sendError403(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    log.error("Sending http error code 403.");
    response.sendRedirect(response.encodeRedirectURL("403.do"));
    
    return null;
  }
  
  public ActionForward sendError400(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    log.error("Sending http error code 400.");
    response.sendRedirect(response.encodeRedirectURL("400.do"));
    
    return null;
  }
  
  public ActionForward sendError404(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    log.error("Sending http error code 404.");
    response.sendRedirect(response.encodeRedirectURL("404.do"));
    
    return null;
  }

}
