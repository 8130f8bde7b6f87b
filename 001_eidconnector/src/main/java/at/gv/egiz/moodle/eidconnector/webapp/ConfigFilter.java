/*
 * Blocks requests while the application configuration is not initialized by forwarding them to an
 * error page named in the filter's "errorPage" init parameter; otherwise it passes them down the
 * chain. init reads that parameter once, and if it is empty errorPage stays null, so doFilter
 * passes every request through and the filter has no effect.
 */
package at.gv.egiz.moodle.eidconnector.webapp;

import at.gv.egiz.moodle.eidconnector.core.config.Configuration;
import at.iaik.commons.util.MiscUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.Logger;

public class ConfigFilter implements Filter {
  private static final String ERROR_PAGE_PARAM = "errorPage";
  
  /**
   * Null means the filter is disabled; it is set only by init when the parameter is non-empty.
   */
  private String errorPage = null;
  
  private Logger log = Logger.getLogger(getClass());
  

  public void destroy() {
    
  }

  public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, 
      FilterChain filterChain) throws IOException, ServletException {
    if ((errorPage != null) && (!Configuration.isConfigurationInited())) {
      // Forwarding ends the chain here, so later filters and the requested resource do not run for
      // this request.
      servletRequest.getRequestDispatcher(errorPage).forward(servletRequest, servletResponse);
    } else {
      filterChain.doFilter(servletRequest, servletResponse);
    }
    
  }

  public void init(FilterConfig filterConfig) throws ServletException {
    String errorPage = filterConfig.getInitParameter(ERROR_PAGE_PARAM);
    if (MiscUtil.isNotEmpty(errorPage)) {
      this.errorPage = errorPage;
      log.debug("Configuration filter initialized. Upon invalid configuration user will be " +
          "forwarded to \"" + errorPage + "\".");
    } else {
      log.warn("Configuration filter disabled. Missing web.xml parameter \"" + ERROR_PAGE_PARAM + "\".");
    }
    
  }

}
