package eu.evratec.mw.common.config;

import eu.evratec.mw.common.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.SystemConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Assembles the different configuration properties together and sets up a
 * single source for configuration properties.
 * 
 */

public final class AssembledConfiguration {

	private final static String MAIN_CONFIG_SYSTEM_PROPERTY = "stork.config.main";
	private final static Logger log = LoggerFactory.getLogger(AssembledConfiguration.class);
	// Only true if the assembleConfiguration method has been called.
	private static boolean assembled = false;
	private static CompositeConfiguration config;
	private static List<ConfigurationResource> configurationResources = new ArrayList<ConfigurationResource>();
	private static List<ConfigurationValidator> validators = new ArrayList<ConfigurationValidator>();
	private static List<ConfigurationInitializer> initializers = new ArrayList<ConfigurationInitializer>();

	private AssembledConfiguration() {

	}

	/**
	 * Assembles all configurations together. Once this method is called,
	 * resources registered afterwards are no longer taken into account.
	 * <p>
	 */
	public static void assembleConfiguration() throws ConfigurationException {
		if (!assembled) {
			log.debug("Assembling configuration...");
			// This is a static, global setting. It runs before the file configurations below are
			// created so their list values split on ';' instead of the default comma.
			CompositeConfiguration.setDefaultListDelimiter(';');
			config = new CompositeConfiguration();
			String resourceMainConfig = System.getProperty(MAIN_CONFIG_SYSTEM_PROPERTY);

			// System properties always take precedence.
			config.addConfiguration(new SystemConfiguration());

			// Add the configuration file pointed by system property
			if (resourceMainConfig != null) {
				config.addConfiguration(new PropertiesConfiguration(new File(resourceMainConfig)));
			}

			for (ConfigurationResource res : configurationResources) {
				String systemProperty = res.getSystemPropertyConfigResource();
				String overrideFile = systemProperty != null ? System.getProperty(systemProperty) : null;

				if (overrideFile != null) {
					config.addConfiguration(new PropertiesConfiguration(new File(overrideFile)));
				}

				// Added after the resource's override file so keys in the override win.
				config.addConfiguration(new PropertiesConfiguration(res.getDefaultConfigResource()));
			}

			log.debug("Configuration assembled.");
			// The flag is set only when every source loaded. After an exception a later call
			// starts again with a fresh composite.
			assembled = true;
		}
	}

	/**
	 * Initializers run in registration order. The first failure skips the rest and is rewrapped as
	 * the Commons Configuration exception.
	 */
	public static void initializeConfigurations() throws ConfigurationException {
		log.debug("Initializing configuration...");
		try {
			for(ConfigurationInitializer initializer:initializers)
				initializer.initialize();
		} catch (ConfigurationInitializationException e) {
			throw new ConfigurationException("Error during configuration initialization.", e);
		}
	}
	
	/**
	 * Validators read through getStringProperty, so this must run after assembleConfiguration.
	 * Otherwise config is still null.
	 */
	public static void validateConfiguration() throws ConfigurationException {
		log.debug("Validating configuration...");
		try {
			for (ConfigurationValidator v : validators) {
				v.validate();
			}
		} catch (eu.evratec.mw.common.exceptions.ConfigurationException e) {
			// Validators throw the project's own ConfigurationException, and it is rewrapped into
			// the Commons Configuration type this method declares.
			throw new ConfigurationException("Error during configuration validation. ", e);
		}		
		log.debug("Validation of configuration succeeded.");

	}

	/**
	 * Returns the configuration property as a string.
	 */
	public static String getStringProperty(String key) {
		// config is null until assembleConfiguration has run, so any getter called earlier throws
		// NullPointerException.
		return config.getString(key);
	}

	/**
	 * Returns the configuration property as a integer.
	 */
	public static int getIntegerProperty(String key) {
		return config.getInt(key);
	}

	/**
	 * Returns the configuration property as a double.
	 */
	public static double getDoubleProperty(String key) {
		return config.getDouble(key);
	}

	/**
	 * Returns the configuration property as a boolean.
	 */
	public static boolean getBooleanProperty(String key) {
		return config.getBoolean(key);
	}

	/**
	 * Returns the property as long
	 * 
	 * @param key
	 *            key
	 * @return value as long
	 */
	public static long getLongProperty(String key) {
		return config.getLong(key);
	}

	/**
	 * Returns the property as a list of String
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getStringListProperty(String key) {
		// Values are split on ';', the delimiter set during assembly.
		return (List<String>) config.getList(key);
	}

	/**
	 * Utility method to retrieve a String property or return the provided default
	 * if that property is empty.
	 * 
	 * @param key
	 * @param defaultValue
	 * @return the property or default value
	 */
	public static String getStringConfigPropertyOrDefault(String key, String defaultValue) {
		String value = getStringProperty(key);
		// A missing key and an empty value both fall back to defaultValue.
		return !StringUtils.isEmpty(value) ? value : defaultValue;
	}

	/**
	 * Register a ConfigurationValidator which checks if the configuration is
	 * valid.
	 */
	public static void registerValidator(ConfigurationValidator validator) {
		validators.add(validator);
	}
	
	/**
	 * Registers a {@link ConfigurationResource} object, pointing to a properties
	 * resource that is going to be used during configuration assembly.
	 * 
	 * @param resource
	 *            the resource to be registered during configuration assembly.
	 */
	public static void registerResource(ConfigurationResource resource) {
		// Resources registered after assembleConfiguration has run are ignored, and registration
		// order sets precedence between resources.
		configurationResources.add(resource);
	}

	public static void registerInitializer(ConfigurationInitializer initializer) {
		initializers.add(initializer);
	}	
}
