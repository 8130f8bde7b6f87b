/* Stand-in for the IAIK commons library (not served by any registry): a main (site) configuration read
 * over a default configuration. Files are parsed by jconfig's NestedConfigParser; categories may be
 * nested and are addressed by paths such as "auth/AT". */
package at.iaik.commons.jconfig;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jconfig.Category;
import org.jconfig.Configuration;
import org.jconfig.NestedConfiguration;
import org.jconfig.parser.NestedConfigParser;
import org.w3c.dom.Document;

/**
 * A configuration made of a main configuration laid over a default configuration: both are merged
 * property by property, values of the main configuration win. Values are trimmed; empty values count
 * as missing. Properties are looked up in the given category only.
 */
public class JConfigDefaultConfiguration {

	private static final Logger LOG = Logger.getLogger(JConfigDefaultConfiguration.class);

	/** Makes the jconfig configuration names (which scope jconfig variables) unique. */
	private static final AtomicInteger COUNTER = new AtomicInteger();

	private final NestedConfiguration merged = new NestedConfiguration("merged-" + COUNTER.incrementAndGet());

	private final boolean mainConfigLoaded;

	private String mainConfigURI = null;

	private String defaultConfigURI = null;

	/**
	 * Creates a configuration from a main configuration over a default configuration.
	 * 
	 * @param mainConfig
	 *            the main configuration, may be <code>null</code>.
	 * @param defaultConfig
	 *            the default configuration, may be <code>null</code>.
	 */
	public JConfigDefaultConfiguration(Configuration mainConfig, Configuration defaultConfig) {

		copy(defaultConfig);
		copy(mainConfig);
		mainConfigLoaded = mainConfig != null;
	}

	/**
	 * Loads the main configuration over the default configuration.
	 * 
	 * @param systemProperty
	 *            name of a system property that, if set, names the main configuration instead of
	 *            <code>mainConfigURI</code>.
	 * @param mainConfigURI
	 *            the main configuration: a file path, a URL or a class path resource.
	 * @param defaultConfigURI
	 *            the default configuration: a file path, a URL or a class path resource.
	 * @return the configuration. If the main configuration was not found, it contains the defaults only
	 *         (see {@link #isMainConfigLoaded()}).
	 * @throws JConfigDefaultConfigurationException
	 *             if the default configuration was not found or a configuration could not be read.
	 */
	public static JConfigDefaultConfiguration getInstance(String systemProperty, String mainConfigURI, String defaultConfigURI)
			throws JConfigDefaultConfigurationException {

		String mainURI = mainConfigURI;
		String sysValue = systemProperty != null ? StringUtils.trimToNull(System.getProperty(systemProperty)) : null;
		if (sysValue != null) {

			LOG.debug("Configuration given by system property \"" + systemProperty + "\": " + sysValue);
			mainURI = sysValue;
		}

		URL defaultURL = locate(defaultConfigURI);
		if (defaultConfigURI != null && defaultURL == null) {

			throw new JConfigDefaultConfigurationException("Default configuration \"" + defaultConfigURI + "\" not found.");
		}
		URL mainURL = locate(mainURI);
		if (mainURL == null) {

			LOG.error("Configuration \"" + mainURI + "\" not found (neither file, URL nor class path resource).");
		}

		JConfigDefaultConfiguration cfg = new JConfigDefaultConfiguration(parse(mainURL), parse(defaultURL));
		cfg.mainConfigURI = mainURL != null ? mainURL.toString() : mainURI;
		cfg.defaultConfigURI = defaultURL != null ? defaultURL.toString() : defaultConfigURI;

		return cfg;
	}

	/**
	 * Finds a configuration: an existing file, else a URL, else a class path resource.
	 */
	private static URL locate(String uri) {

		if (StringUtils.isBlank(uri)) {

			return null;
		}
		try {
			File file = new File(uri);
			if (file.isFile()) {

				return file.toURI().toURL();
			}
			if (uri.indexOf(':') > 1) {

				URL url = new URL(uri);
				return !"file".equals(url.getProtocol()) || new File(url.getPath()).isFile() ? url : null;
			}
		}
		catch (MalformedURLException e) {
			LOG.debug("\"" + uri + "\" is no URL: " + e.getMessage());
		}
		String resource = uri.startsWith("/") ? uri.substring(1) : uri;
		URL url = null;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl != null) {

			url = cl.getResource(resource);
		}

		return url != null ? url : JConfigDefaultConfiguration.class.getClassLoader().getResource(resource);
	}

	/**
	 * Parses a configuration with jconfig's nested configuration parser.
	 */
	private static Configuration parse(URL url) throws JConfigDefaultConfigurationException {

		if (url == null) {

			return null;
		}
		try {
			InputStream in = url.openStream();
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in, url.toString());
				return new NestedConfigParser().parse(doc, "cfg-" + COUNTER.incrementAndGet());
			}
			finally {
				in.close();
			}
		}
		catch (Exception e) {
			throw new JConfigDefaultConfigurationException("Unable to read configuration \"" + url + "\": " + e.getMessage(), e);
		}
	}

	/**
	 * Copies all categories and (trimmed, non-empty) properties of the source into the merged
	 * configuration, overwriting existing values.
	 */
	private void copy(Configuration source) {

		if (source == null) {

			return;
		}
		for (String name : source.getCategoryNames()) {

			Category category = source.getCategory(name);
			// creates the (nested) category even if it has no properties
			merged.getCategory(name);
			for (Object key : category.getProperties().keySet()) {

				String value = StringUtils.trimToNull(category.getProperty((String) key));
				if (value != null) {

					merged.setProperty((String) key, value, name);
				}
			}
		}
	}

	/**
	 * @return the URI of the main configuration.
	 */
	public String getMainConfigURI() {

		return mainConfigURI;
	}

	/**
	 * @return the URI of the default configuration.
	 */
	public String getDefaultConfigURI() {

		return defaultConfigURI;
	}

	/**
	 * @return true if a main configuration was found and read.
	 */
	public boolean isMainConfigLoaded() {

		return mainConfigLoaded;
	}

	/**
	 * Gets a category.
	 * 
	 * @param name
	 *            the category name, nested categories separated by '/'.
	 * @return the category or <code>null</code> if there is none.
	 */
	public Category getCategory(String name) {

		return name != null && merged.containsCategory(name) ? merged.getCategory(name) : null;
	}

	/**
	 * Gets a property.
	 * 
	 * @param name
	 *            the property name.
	 * @param defaultValue
	 *            the value returned if the property is missing.
	 * @param category
	 *            the category name.
	 * @return the value or <code>defaultValue</code>.
	 */
	public String getProperty(String name, String defaultValue, String category) {

		Category cat = getCategory(category);
		String value = cat != null && name != null ? cat.getProperty(name) : null;

		return value != null ? value : defaultValue;
	}

	/**
	 * @return the int value, or <code>defaultValue</code> if the property is missing or no int.
	 */
	public int getIntProperty(String name, int defaultValue, String category) {

		String value = getProperty(name, null, category);
		try {
			return value != null ? Integer.parseInt(value) : defaultValue;
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * @return the boolean value ("true" or "false", ignoring case), or <code>defaultValue</code> if the
	 *         property is missing or no boolean.
	 */
	public boolean getBooleanProperty(String name, boolean defaultValue, String category) {

		String value = getProperty(name, null, category);
		if ("true".equalsIgnoreCase(value)) {

			return true;
		}

		return "false".equalsIgnoreCase(value) ? false : defaultValue;
	}

	/**
	 * @return the comma separated items of the value (trimmed, empty ones dropped), or
	 *         <code>defaultValue</code> if the property is missing.
	 */
	public String[] getArrayProperty(String name, String[] defaultValue, String category) {

		String value = getProperty(name, null, category);
		if (value == null) {

			return defaultValue;
		}
		List<String> items = new ArrayList<String>();
		for (String item : value.split(",")) {

			if (item.trim().length() > 0) {

				items.add(item.trim());
			}
		}

		return items.toArray(new String[items.size()]);
	}

	/**
	 * @return the URL value, or <code>null</code> if the property is missing or no URL.
	 */
	public URL getURLProperty(String name, String category) {

		String value = getProperty(name, null, category);
		try {
			return value != null ? new URL(value) : null;
		}
		catch (MalformedURLException e) {
			LOG.debug("Property \"" + name + "\" in category \"" + category + "\" is no URL: " + value);
			return null;
		}
	}

	/**
	 * @return the resource bundle named by the property value (or by <code>defaultBaseName</code> if
	 *         the property is missing) for the locale (default locale if <code>null</code>), or
	 *         <code>null</code> if there is no such bundle.
	 */
	public ResourceBundle getResourceBundleProperty(String name, String defaultBaseName, Locale locale, String category) {

		String baseName = getProperty(name, defaultBaseName, category);
		if (baseName == null) {

			return null;
		}
		try {
			return ResourceBundle.getBundle(baseName, locale != null ? locale : Locale.getDefault());
		}
		catch (MissingResourceException e) {
			LOG.warn("Resource bundle \"" + baseName + "\" (property \"" + name + "\", category \"" + category + "\") not found.");
			return null;
		}
	}

	/**
	 * @return all properties of the category (empty if the category is missing).
	 */
	public Properties getProperties(String category) {

		Properties result = new Properties();
		Category cat = getCategory(category);
		if (cat != null) {

			for (Object key : cat.getProperties().keySet()) {

				result.setProperty((String) key, cat.getProperty((String) key));
			}
		}

		return result;
	}
}
