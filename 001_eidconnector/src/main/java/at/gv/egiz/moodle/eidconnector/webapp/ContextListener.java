/*
 * At web application startup, reads the configuration location from a context init parameter,
 * initializes Configuration from it and then starts CleanUpThread. The cleanup thread starts only
 * if initialization throws neither of the two caught exceptions.
 */
package at.gv.egiz.moodle.eidconnector.webapp;

import at.gv.egiz.moodle.eidconnector.core.CleanUpThread;
import at.gv.egiz.moodle.eidconnector.core.config.Configuration;
import at.iaik.commons.jconfig.JConfigDefaultConfigurationException;
import at.iaik.commons.webapp.DefaultServletContextListener;

import javax.servlet.ServletContextEvent;

import org.opensaml.xml.ConfigurationException;

/**
 * Application configuration triggered by ServletContextListener.
 * 
 */
public class ContextListener extends DefaultServletContextListener {

  public void done(ServletContextEvent sce) {
  }

  public void init(ServletContextEvent sce) {
    try {
      String webXMLApplicationConfigURI = sce.getServletContext().getInitParameter(
          Configuration.WEB_XML_INIT_PARAMETER);

      // Initialize application configuration.
      Configuration.init(webXMLApplicationConfigURI);
      
      CleanUpThread.start();
      
    } catch (JConfigDefaultConfigurationException e) {
      // On a configuration error the stack trace is printed, and the assertion stops startup only
      // when assertions are enabled; otherwise startup continues without the cleanup thread.
      e.printStackTrace();
      assert false : "Application cannot be successfully initialized due to configuration errors.";

    } catch (ConfigurationException e) {
      e.printStackTrace();
      assert false : "Application cannot be successfully initialized due to configuration errors.";
    }
  
  }
  
  public String getApplicationName() {
    return Configuration.APPLICATION_NAME;
  }

}
