package at.gv.egiz.moodle.eidconnector.logging;

import at.gv.egiz.moodle.eidconnector.EIDConnectorException;
import at.gv.egiz.moodle.eidconnector.core.config.Configuration;
import at.gv.egiz.moodle.eidconnector.logging.impl.SimpleStatisticLogger;
import at.iaik.commons.util.MiscUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class to obtain {@link StatisticLogger} instances configured using
 * the class name of the {@code logger.impl} definition in the configuration.
 * <p>Requires a fallback implementation to be available at runtime.</p>
 */
public class StatisticLoggerProvider {

  /** The statLogger instance. */
  private static StatisticLogger statLogger;

  /** Slf4j logger instance. */
  private static final Logger log = LoggerFactory.getLogger(
    StatisticLoggerProvider.class);

  /**
   * Instantiates a {@link StatisticLogger} instances configured using
   * the class name of the {@code logger.impl} definition in the configuration.
   *
   * @return the {@link StatisticLogger} instance required to exist at runtime.
   * @throws EIDConnectorException declared for callers; not thrown by this
   *   implementation.
   */
  public static synchronized StatisticLogger getInstance()
    throws EIDConnectorException {
    statLogger = null;

    if (statLogger == null) {
      if (MiscUtil.isNotEmpty(Configuration
              .getInternalProperty("logger.impl"))) {
        String cp = Configuration
          .getInternalProperty("logger.impl").trim();

        log.debug("Instantiating statistical logger implementation \"{}\".", cp);
        try {
          Class clazz = Class.forName(cp);
          Object statLoggerObj = clazz.newInstance();
          if (!(statLoggerObj instanceof StatisticLogger)) {
            log.error("Defined statistical logger implementation \"{}\" is not an instance of \"{}\".", cp, StatisticLogger.class.getName());
          } else {
            statLogger = (StatisticLogger) statLoggerObj;
          }
        } catch (InstantiationException e) {
          log.error("Unable to instantiate statistical logger implementation \"{}\".", cp, e);
        } catch (IllegalAccessException e) {
          log.error("Unable to instantiate statistical logger implementation \"{}\".", cp, e);
        } catch (ClassNotFoundException e) {
          log.error("Unable to instantiate statistical logger implementation \"{}\".", cp, e);
        }
      }
      if (statLogger == null) {
        // There is no configured logger or it could not be instantiated,
        // so set up the fallback logger.
        log.warn("Using fallback statistical logger \"{}\".", SimpleStatisticLogger.class.getName());
        statLogger = new SimpleStatisticLogger();
      }
    }
    return statLogger;
  }
}
