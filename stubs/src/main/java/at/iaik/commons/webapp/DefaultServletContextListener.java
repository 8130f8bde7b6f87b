/* Stand-in for the IAIK commons library (not served by any registry): a servlet context listener that
 * calls init/done of the application around the servlet context events. */
package at.iaik.commons.webapp;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * Base class of application context listeners. {@link #init(ServletContextEvent)} runs when the
 * servlet context starts, {@link #done(ServletContextEvent)} when it is destroyed.
 */
public abstract class DefaultServletContextListener implements ServletContextListener {

	private static final Logger LOG = Logger.getLogger(DefaultServletContextListener.class);

	/**
	 * Initializes the application.
	 * 
	 * @param sce
	 *            the servlet context event.
	 */
	public abstract void init(ServletContextEvent sce);

	/**
	 * Shuts the application down.
	 * 
	 * @param sce
	 *            the servlet context event.
	 */
	public abstract void done(ServletContextEvent sce);

	/**
	 * @return the application name (used for logging).
	 */
	public abstract String getApplicationName();

	@Override
	public void contextInitialized(ServletContextEvent sce) {

		long start = System.currentTimeMillis();
		LOG.info("Starting " + getApplicationName() + " (context \"" + sce.getServletContext().getContextPath() + "\").");
		init(sce);
		LOG.info(getApplicationName() + " started in " + (System.currentTimeMillis() - start) + "ms.");
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {

		LOG.info("Stopping " + getApplicationName() + ".");
		done(sce);
		LOG.info(getApplicationName() + " stopped.");
	}
}
