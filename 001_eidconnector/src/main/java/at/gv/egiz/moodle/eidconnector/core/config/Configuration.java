package at.gv.egiz.moodle.eidconnector.core.config;

import at.iaik.commons.jconfig.JConfigDefaultConfiguration;
import at.iaik.commons.jconfig.JConfigDefaultConfigurationException;
import at.iaik.commons.jconfig.JConfigDefaultValidator;
import at.iaik.commons.metadata.CommonsIAIK;
import at.iaik.commons.util.EncodingUtil;
import at.iaik.commons.util.HibernateUtil;
import at.iaik.commons.util.MiscUtil;

import eu.evratec.vidp.messages.common.STORKBootstrap;

import iaik.security.ecc.provider.ECCProvider;
import iaik.security.provider.IAIK;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.opensaml.xml.ConfigurationException;

/**
 * Complete configuration for Moodle eid-connector.
 */
public final class Configuration extends JConfigMapper {

    /** Web.xml init parameter name for configuration URI. */
    public static final String WEB_XML_INIT_PARAMETER = "cfgURI";

    /**
     * Name of the system property for the eid-connector configuration file.
     */
    public static final String MAIN_CFG_SYSTEM_PROPERTY = "moodleeidconnector.configuration";

    /**
     * Name of the system property for the eid-connector configuration folder.
     */
    public static final String MAIN_CFG_FOLDER_SYSTEM_PROPERTY = "moodleeidconnector.configdir";

    /** The main configuration file name for the eid-connector. */
    public static final String MAIN_CONFIG_FILE_NAME = "application_config.xml";

    /** Application configuration file. */
    public static final String MAIN_CFG_RESOURCE_URI = MAIN_CONFIG_FILE_NAME;

    /**
     * The name of the default configuration. Contains only default values.
     */
    public static final String DEFAULT_CFG_RESOURCE_URI = "at/gv/egiz/moodle/eidconnector/core/config/application_default_config.xml";

    /**
     * The application name.
     */
    public static final String APPLICATION_NAME = "Moodle-eID-connector";

    /** The eID-connector hibernate mapping name. */
    public static final String HBM_NAME_EID_CONNECTOR = "eid-connector";

    /**
     * Also used as the suffix of the "hibernate/moodle" configuration category.
     */
    public static final String HBM_NAME_MOODLE = "moodle";

    /**
     * Set only after every step below has succeeded. If any step throws, this stays false and the
     * next init call runs the whole sequence again.
     */
    private static boolean inited = false;

    private static String mainConfigURI = null;
    // ---- some global constants ----

    /** The delivery application ID size of generated keys [bytes]. */
    public static final int DELIVERY_APP_ID_SIZE = 8;

    /** The size of the generated authentication tokens [bytes]. */
    public static final int AUTH_TOKEN_SIZE = 16;

    /** Class logger. */
    private static final Logger LOG = Logger.getLogger(Configuration.class);

    /**
     * Prevent instantiation.
     */
    private Configuration() {

    }

    /**
     * Init configuration.
     * 
     * @throws JConfigDefaultConfigurationException if the configuration could not be loaded or is invalid.
     * @throws ConfigurationException if STORK bootstrapping fails.
     */
    public static void init() throws JConfigDefaultConfigurationException, ConfigurationException {

        // On the first call mainConfigURI is still null, so init(String) falls back to
        // MAIN_CONFIG_FILE_NAME. After a successful init the stored URI is reused.
        init(mainConfigURI);
    }

    /**
     * Returns true if the configuration was already inited.
     * @return true if the configuration was already inited.
     */
    public static boolean isConfigurationInited() {

        return inited;
    }

    /**
     * Init the configuration.
     *
     * @throws JConfigDefaultConfigurationException if one of the configs could not be found or is invalid.
     * @throws ConfigurationException if STORK bootstrapping fails.
     */
    public static synchronized void init(String configURI) throws JConfigDefaultConfigurationException, ConfigurationException {

        // Once inited, later calls do nothing, even if they pass a different configuration URI.
        if (!inited) {
            // init cryptographic providers
            LOG.debug("Adding IAIK JCE as provider.");
            // The crypto providers are registered before any configuration is read or STORK is
            // bootstrapped, so they are present for every step below.
            IAIK.addAsProvider();
            LOG.debug("Adding IAIK ECC as provider.");
            ECCProvider.addAsProvider();

            CommonsIAIK.init();
            // additional logging
            EncodingUtil.logEncoding(LOG);

            // A null or empty URI falls back to "application_config.xml".
            if (MiscUtil.isEmpty(configURI)) {

                configURI = MAIN_CONFIG_FILE_NAME;
            }

            // Remembered so that the parameterless init() reuses the same URI.
            mainConfigURI = configURI;

            JConfigDefaultConfiguration cfg = JConfigDefaultConfiguration.getInstance(
                    MAIN_CFG_SYSTEM_PROPERTY, configURI, DEFAULT_CFG_RESOURCE_URI);

            LOG.info("Main configuration   :  " + cfg.getMainConfigURI());
            LOG.info("Default configuration:  " + cfg.getDefaultConfigURI());

            // validate configuration
            JConfigDefaultValidator cValidator = new JConfigValidatorImpl(cfg);
            cValidator.validate();

            // Only ERROR or FATAL findings abort startup; WARN and INFO findings are just logged.
            // The throw comes before setConfig, so JConfigMapper keeps its previous configuration,
            // which is null on a first attempt.
            if (cValidator.getMaxSeverity().isGreaterOrEqual(Level.ERROR)) {

                throw new JConfigDefaultConfigurationException("Configuration error(s) detected.");
            }

            // Must come before the Hibernate setup. The create*Configuration methods and the
            // feature flags they check all read the configuration installed here.
            setConfig(cfg);

            //init STORK
            STORKBootstrap.bootstrap();

            // setup hibernate here
            HibernateUtil.initHibernate(HBM_NAME_EID_CONNECTOR, createHibernateEIDConnectorConfiguration());
            // Two independent Hibernate setups, keyed by the mapping names. The same names select
            // the "hibernate/<name>" configuration categories.
            HibernateUtil.initHibernate(HBM_NAME_MOODLE, createHibernateMoodleConfiguration());

            // The maintenance and transformation warnings below are logged only after a fully
            // successful init.
            inited = true;

            if (isMaintenanceMode()) {

                LOG.warn("******  System is in MAINTENANCE MODE.  ******");
            }

            if (isEIdTransformationSupported()) {

                LOG.warn("EID transformation support enabled. Should be disabled as soon as transformation process is finalized.");
            }
        }
    }
}
