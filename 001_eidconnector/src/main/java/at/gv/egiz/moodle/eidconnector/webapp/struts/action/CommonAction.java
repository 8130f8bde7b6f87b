package at.gv.egiz.moodle.eidconnector.webapp.struts.action;

import at.gv.egiz.moodle.eidconnector.webapp.struts.Constants;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.WebAppUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.util.MessageResources;

/**
 * Generic action class to be extended by specific action controllers.
 * 
 */
public class CommonAction extends DispatchAction {

  private final Logger log = Logger.getLogger(CommonAction.class);

  /**
   * Test hook. With no code parameter it throws a RuntimeException to exercise the exception
   * handler; otherwise it sends that HTTP status. A non-numeric code throws NumberFormatException.
   */
  public ActionForward testException(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws NoSuchAlgorithmException, IOException {
    log.debug("Exception handling test invoked.");
    String code = request.getParameter("code");
    if (MiscUtil.isEmpty(code)) {
      throw new RuntimeException("foo");
    }
    int codeValue = Integer.parseInt(code);
    response.sendError(codeValue);
    return null;
  }

  /**
   * Builds a status page from the resources prefix.title, prefix.subtitle and prefix.content. args
   * fill placeholders in the content only. forward is handed to the status data and may be null.
   */
  public ActionForward prepareMessagePage(ActionMapping mapping, HttpServletRequest request,
      String messageResourcePrefix, String forward, Object... args) {
    // Get current locale.
    Locale currentBrowserLocale = super.getLocale(request);

    // Get resources for current locale.
    MessageResources msgResources = getResources(request);

    // Prepare page data.
    String title = msgResources
        .getMessage(currentBrowserLocale, messageResourcePrefix + ".title");
    String subtitle = msgResources.getMessage(currentBrowserLocale, 
        messageResourcePrefix + ".subtitle");
    String content;
    if (MiscUtil.isEmpty(args)) {
      content = msgResources.getMessage(currentBrowserLocale, 
          messageResourcePrefix + ".content");
      
    } else {
      content = msgResources.getMessage(currentBrowserLocale, 
          messageResourcePrefix + ".content", args);
      
    }

    // Prepare common status data and forward to status page.
    WebAppUtil.prepareStatusData(request, title, null, subtitle, content, forward);

    return mapping.findForward(Constants.FWD_STATUS);
  }

  /**
   * Checks the dispatch parameter before delegating, so a missing or unknown method name shows a
   * message page instead of reaching DispatchAction's own handling.
   */
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    // First we retrieve the dispatch parameter name specified in the action mapping.
    String dispatchParameter = mapping.getParameter();

    // Now get its specific value.
    String dispatchParameterValue = super.getMethodName(mapping, form, request, response,
        dispatchParameter);
    if (MiscUtil.isEmpty(dispatchParameterValue)) {
      // No dispatch parameter value => This is a violation of protocol flow --
      // thus, we forward to the status page and inform the user.
      log.debug("Dispatch parameter \""
          + dispatchParameter + "\" is missing. Forwarding to error page.");

      // No forward target is passed; the dispatch parameter name fills the message placeholder.
      return prepareMessagePage(mapping, request, "errors.nodispatchparameter", null, dispatchParameter);
    } else {
      log.trace("dispatchParameterValue = \"" + dispatchParameterValue + "\"");
      // Check whether there is an appropriate method for the given dispatch
      // parameter value and forward to the status page if not.
      try {
        // Called only for its NoSuchMethodException. The returned method is discarded and looked
        // up again by super.execute.
        super.getMethod(dispatchParameterValue);
        log.trace("Found appropriate method.");
        
      } catch (NoSuchMethodException noSuchMethodException) {
        // An appropriate method cannot be found => This is a violation of
        // protocol flow -- thus, we forward to the status page and inform the
        // user.
        log.error("There is no method \"" + dispatchParameterValue + "\".");

        return prepareMessagePage(mapping, request, "errors.invaliddispatchparameter", null, 
            dispatchParameter, dispatchParameterValue);
      }

      // Now start real execution, i.e. calling the appropriate method.
      WebAppUtil.handOverWindowPosition(request);
      return super.execute(mapping, form, request, response);

    }

  }

  protected ActionForward cancelled(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) {
    log.trace("Cancelling.");

    return mapping.findForward(Constants.FWD_LEAVE_CONNECTOR);
  }

}
