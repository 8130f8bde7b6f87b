/* Stand-in for the IAIK commons library (not served by any registry): one Hibernate SessionFactory per
 * name, thread-bound current sessions, and write operations each run in one transaction. */
package at.iaik.commons.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Environment;

/**
 * Keeps the Hibernate setups of an application by name.
 */
public final class HibernateUtil {

	private static final Logger LOG = Logger.getLogger(HibernateUtil.class);

	private static final Map<String, SessionFactory> FACTORIES = new ConcurrentHashMap<String, SessionFactory>();

	private HibernateUtil() {

	}

	/**
	 * Builds the session factory for <code>name</code> (replacing and closing an earlier one). Without
	 * a configured current session context, current sessions are bound to the thread.
	 * 
	 * @param name
	 *            the name of the Hibernate setup.
	 * @param configuration
	 *            the configuration (properties and annotated classes).
	 */
	public static void initHibernate(String name, AnnotationConfiguration configuration) {

		if (configuration.getProperty(Environment.CURRENT_SESSION_CONTEXT_CLASS) == null) {

			configuration.setProperty(Environment.CURRENT_SESSION_CONTEXT_CLASS, "thread");
		}
		LOG.debug("Building Hibernate session factory \"" + name + "\".");
		SessionFactory old = FACTORIES.put(name, configuration.buildSessionFactory());
		if (old != null) {

			old.close();
		}
		LOG.info("Hibernate session factory \"" + name + "\" initialized.");
	}

	/**
	 * Returns the current (thread-bound) session of the named setup.
	 * 
	 * @param name
	 *            the name of the Hibernate setup.
	 * @return the current session.
	 * @throws HibernateException
	 *             if the setup has not been initialized.
	 */
	public static Session getCurrentSession(String name) {

		SessionFactory factory = FACTORIES.get(name);
		if (factory == null) {

			throw new HibernateException("Hibernate setup \"" + name + "\" has not been initialized.");
		}

		return factory.getCurrentSession();
	}

	/**
	 * Saves or updates the objects in one transaction.
	 */
	public static void saveOrUpdate(String name, Object... objects) {

		execute(name, objects, null, null);
	}

	/**
	 * Updates the objects in one transaction.
	 */
	public static void update(String name, Object... objects) {

		execute(name, null, objects, null);
	}

	/**
	 * Deletes the objects in one transaction.
	 */
	public static void delete(String name, Object... objects) {

		execute(name, null, null, objects);
	}

	/**
	 * Saves or updates the first objects and deletes the second ones, all in one transaction.
	 */
	public static void saveOrUpdateDelete(String name, Object[] saveOrUpdateObjects, Object[] deleteObjects) {

		execute(name, saveOrUpdateObjects, null, deleteObjects);
	}

	/**
	 * Runs the operations in one transaction on the current session; rolls back and rethrows on
	 * failure.
	 */
	private static void execute(String name, Object[] saveOrUpdate, Object[] update, Object[] delete) {

		Session session = getCurrentSession(name);
		Transaction tx = session.beginTransaction();
		try {
			if (saveOrUpdate != null) {
				for (Object o : saveOrUpdate) {
					session.saveOrUpdate(o);
				}
			}
			if (update != null) {
				for (Object o : update) {
					session.update(o);
				}
			}
			if (delete != null) {
				for (Object o : delete) {
					session.delete(o);
				}
			}
			tx.commit();
		}
		catch (RuntimeException e) {
			LOG.error("Transaction on \"" + name + "\" failed: " + e.getMessage());
			try {
				if (tx.isActive()) {
					tx.rollback();
				}
			}
			catch (HibernateException rollbackFailed) {
				LOG.error("Rollback failed (reason: " + rollbackFailed.getMessage() + ")");
			}
			throw e;
		}
	}
}
