/*
 * Handles exceptions raised by Struts actions by logging them, building an error status page from
 * message resources with a mailto link for reporting the error, and forwarding to the path of the
 * exception config. The link is built from the error section of Configuration, and a missing
 * subject or body is replaced by text derived from the exception or the message.
 */
package at.gv.egiz.moodle.eidconnector.webapp.struts;

import at.gv.egiz.moodle.eidconnector.core.config.Configuration;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.TextUtil;
import at.iaik.commons.util.WebAppUtil;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.WordUtils;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ExceptionHandler;
import org.apache.struts.config.ExceptionConfig;
import org.apache.struts.validator.Resources;

public class CustomExceptionHandler extends ExceptionHandler {
  
  private static Logger log = Logger.getLogger(CustomExceptionHandler.class);
  
  private static final int WRAP_COLUMN = 60;
  
  /**
   * Wraps at 60 columns without breaking long words, and each continuation line starts with a
   * newline and 12 spaces so it lines up after the 12-character "exception = " label in the
   * generated body.
   */
  private static String prepMailText(String text) {
    return WordUtils.wrap(TextUtil.normalizeText(text), WRAP_COLUMN, "\n            ", false);
  }
  
  public static String getMailToHREF(Exception ex, HttpServletRequest request) {
    return getMailToHREF(ex, null, request);
  }
  
  public static String getMailToHREF(String message, HttpServletRequest request) {
    return getMailToHREF(null, message, request);
  }
  
  /**
   * The public overloads pass exactly one of ex and message. The method returns an empty string
   * when no "mailto" address is configured, so callers can append the result without checking it.
   */
  private static String getMailToHREF(Exception ex, String message, HttpServletRequest request) {
    StringBuffer buffer = new StringBuffer();
    
    // Get error report section from the configuration.
    String to = Configuration.getErrorProperty("mailto");
    if (MiscUtil.isEmpty(to)) {
      // No destination mail address => no link.
      return "";
    }
    String subject = TextUtil.prepareMessageText(Configuration
        .getErrorProperty("subject", request));
    String body = TextUtil.prepareMessageText(Configuration
        .getErrorProperty("body", request));
    String cc = Configuration.getErrorProperty("cc");
    String bcc = Configuration.getErrorProperty("bcc");
    
    // When only a message is given, ex is null, so an empty configured subject stays empty.
    if (MiscUtil.isEmpty(subject) && (ex != null)) {
      // No subject => exception class name
      subject = ex.getClass().getSimpleName();
    }
    if (MiscUtil.isEmpty(body)) {
      // No body given => timestamp, exception class name, and exception
      // message.
      StringBuffer bb = new StringBuffer();
      bb
          .append("timestamp = ").append(DateTimeUtil.formatTimeStamp(new Date())).append("\n");
      if (ex != null) {
        bb
            .append("exception = ").append(ex.getClass().getName());
        bb
            .append(": ").append(prepMailText(ex.getMessage()));
      } else {
        // Unlike the exception message, this text is appended without wrapping.
        bb
            .append("message = ").append(message);        
      }
      body = bb.toString();
    }
    
    // Create the mailto href.
    buffer
        .append("<a href=\"")
        .append("mailto:").append(WebAppUtil.generateMailTo(to, subject, cc, bcc, body))
        .append("\">")
        .append(to).append("</a>");

    return buffer.toString();
  }
  
  /**
   * Logs the exception with its stack trace first. The page content is the runtime exception text
   * followed by the mail link paragraph, and a missing text resource becomes an empty string. The
   * target comes from ae, so each exception mapping chooses its own status page.
   */
  public ActionForward execute(Exception ex, ExceptionConfig ae, ActionMapping mapping,
      ActionForm formInstance, HttpServletRequest request, HttpServletResponse response)
      throws ServletException {
    log.error(ex.getMessage(), ex);
    
    // Get exception-specific message resources.
    String title = Resources.getMessage(request, "errors.runtimeexception.title");
    String infotext = null;
    String subtitle = Resources.getMessage(request, "errors.runtimeexception.subtitle");
    String msg = Resources.getMessage(request, "errors.runtimeexception.text");
    
    String content = new StringBuilder(
        ( msg != null ) ? msg : "")
            .append("<p>").append(getMailToHREF(ex, request)).append("</p>")
            .toString();

    // Prepare common status data and forward to status page.
    WebAppUtil.prepareStatusData(request, title, infotext, subtitle, content);

    // Return forward to status page.
    return new ActionForward(ae.getPath());
  }
  
  
}
