/* Stand-in for the IAIK commons library (not served by any registry): base class of configuration
 * validators. Each assert method logs what is missing or malformed at the given level and keeps the
 * highest level seen; the property asserts without a category refer to the category asserted last. */
package at.iaik.commons.jconfig;

import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import at.iaik.commons.util.MiscUtil;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Validates a {@link JConfigDefaultConfiguration}. Subclasses implement {@link #doValidate()} with the
 * assert methods; {@link #getMaxSeverity()} then tells the highest level of all findings
 * ({@link Level#ALL} if there were none).
 */
public abstract class JConfigDefaultValidator {

	private static final Logger LOG = Logger.getLogger(JConfigDefaultValidator.class);

	private final JConfigDefaultConfiguration cfg;

	private Level maxSeverity = Level.ALL;

	private String lastCategory = null;

	/**
	 * @param cfg
	 *            the configuration to validate.
	 */
	public JConfigDefaultValidator(JConfigDefaultConfiguration cfg) {

		this.cfg = cfg;
	}

	/**
	 * @return the application name used in log messages, may be <code>null</code>.
	 */
	public abstract String getApplicationName();

	/**
	 * Runs the checks of the application.
	 */
	public abstract void doValidate();

	/**
	 * Resets the findings and runs {@link #doValidate()}.
	 */
	public void validate() {

		maxSeverity = Level.ALL;
		lastCategory = null;
		String name = getApplicationName() != null ? " of " + getApplicationName() : "";
		LOG.info("Validating configuration" + name + ".");
		doValidate();
		if (maxSeverity.isGreaterOrEqual(Level.ERROR)) {

			LOG.error("Configuration" + name + " is invalid (highest severity: " + maxSeverity + ").");
		}
		else {
			LOG.info("Configuration" + name + " is valid (highest severity of findings: " + maxSeverity + ").");
		}
	}

	/**
	 * @return the highest level of all findings, {@link Level#ALL} if none.
	 */
	public Level getMaxSeverity() {

		return maxSeverity;
	}

	/**
	 * Raises the highest severity to <code>level</code> if that is higher.
	 * 
	 * @param level
	 *            the level of a finding.
	 */
	protected void updateMaxSeverity(Level level) {

		if (level != null && level.isGreaterOrEqual(maxSeverity)) {

			maxSeverity = level;
		}
	}

	/**
	 * @return the configuration being validated.
	 */
	public JConfigDefaultConfiguration getJConfigDefaultConfiguration() {

		return cfg;
	}

	/** Logs a finding, updates the highest severity and returns false. */
	private boolean report(Level level, String message) {

		LOG.log(level, message);
		updateMaxSeverity(level);

		return false;
	}

	/**
	 * Asserts that the main configuration was found and read.
	 */
	protected boolean assertConfigurationWasLoaded(Level level) {

		if (cfg != null && cfg.isMainConfigLoaded()) {

			return true;
		}

		return report(level, "Configuration \"" + (cfg != null ? cfg.getMainConfigURI() : null) + "\" could not be loaded.");
	}

	/**
	 * Asserts that a category exists. Property asserts without category refer to it afterwards.
	 */
	protected boolean assertCategory(String category, Level level) {

		lastCategory = category;
		if (cfg.getCategory(category) != null) {

			return true;
		}

		return report(level, "Category \"" + category + "\" missing in configuration.");
	}

	/** Asserts (level ERROR) that a property of the last asserted category is set. */
	protected boolean assertProperty(String name) {

		return assertProperty(lastCategory, name, Level.ERROR);
	}

	/** Asserts that a property of the last asserted category is set. */
	protected boolean assertProperty(String name, Level level) {

		return assertProperty(lastCategory, name, level);
	}

	/** Asserts that a property of the given category is set. */
	protected boolean assertProperty(String category, String name, Level level) {

		if (cfg.getProperty(name, null, category) != null) {

			return true;
		}

		return report(level, "Property \"" + name + "\" missing in category \"" + category + "\" of configuration.");
	}

	/** A check of a property value. */
	private interface ValueCheck {

		boolean isValid(String value) throws Exception;
	}

	/** Asserts that the property is set and its value passes the check (an exception fails it). */
	private boolean assertValue(String category, String name, Level level, String expected, ValueCheck check) {

		if (!assertProperty(category, name, level)) {

			return false;
		}
		String value = cfg.getProperty(name, null, category);
		boolean valid;
		try {
			valid = check.isValid(value);
		}
		catch (Exception e) {
			valid = false;
		}

		return valid || report(level, "Property \"" + name + "\" in category \"" + category + "\" of configuration is invalid: \""
				+ value + "\" (expected " + expected + ").");
	}

	/** Asserts (level ERROR) a boolean ("true" or "false") property of the last asserted category. */
	protected boolean assertBooleanProperty(String name) {

		return assertBooleanProperty(lastCategory, name, Level.ERROR);
	}

	/** Asserts a boolean ("true" or "false") property of the last asserted category. */
	protected boolean assertBooleanProperty(String name, Level level) {

		return assertBooleanProperty(lastCategory, name, level);
	}

	/** Asserts a boolean ("true" or "false") property of the given category. */
	protected boolean assertBooleanProperty(String category, String name, Level level) {

		return assertValue(category, name, level, "true or false", new ValueCheck() {

			@Override
			public boolean isValid(String value) {

				return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
			}
		});
	}

	/** Asserts an int property of the last asserted category. */
	protected boolean assertIntProperty(String name, Level level) {

		return assertIntRangeProperty(name, level, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/** Asserts (level ERROR) an int property within [min, max] of the last asserted category. */
	protected boolean assertIntRangeProperty(String name, int min, int max) {

		return assertIntRangeProperty(name, Level.ERROR, min, max);
	}

	/** Asserts an int property within [min, max] of the last asserted category. */
	protected boolean assertIntRangeProperty(String name, Level level, final int min, final int max) {

		return assertValue(lastCategory, name, level, "an integer from " + min + " to " + max, new ValueCheck() {

			@Override
			public boolean isValid(String value) {

				int i = Integer.parseInt(value);
				return i >= min && i <= max;
			}
		});
	}

	/**
	 * Asserts (level ERROR) that a property of the last asserted category matches one of the given
	 * formats (regular expressions; plain words match themselves).
	 */
	protected boolean assertPropertyFormat(String name, final String[] formats) {

		return assertValue(lastCategory, name, Level.ERROR, "one of " + Arrays.toString(formats), new ValueCheck() {

			@Override
			public boolean isValid(String value) {

				for (String format : formats) {

					if (value.matches(format)) {

						return true;
					}
				}
				return false;
			}
		});
	}

	/** Asserts (level ERROR) a URL property of the last asserted category. */
	protected boolean assertURLProperty(String name) {

		return assertValue(lastCategory, name, Level.ERROR, "a URL", new ValueCheck() {

			@Override
			public boolean isValid(String value) throws Exception {

				new URL(value);
				return true;
			}
		});
	}

	/** Asserts an ISO 3166-1 alpha-2 country code property of the last asserted category. */
	protected boolean assertCountryCodeProperty(String name, Level level) {

		return assertValue(lastCategory, name, level, "an ISO 3166-1 alpha-2 country code", new ValueCheck() {

			@Override
			public boolean isValid(String value) {

				return MiscUtil.isValidCountryCode(value);
			}
		});
	}

	/** Asserts a message digest algorithm property (known to the installed providers). */
	protected boolean assertMessageDigestProperty(String name, Level level) {

		return assertValue(lastCategory, name, level, "a message digest algorithm", new ValueCheck() {

			@Override
			public boolean isValid(String value) throws Exception {

				MessageDigest.getInstance(value);
				return true;
			}
		});
	}

	/** Asserts a charset name property (supported by this JVM). */
	protected boolean assertCharsetProperty(String name, Level level) {

		return assertValue(lastCategory, name, level, "a supported charset", new ValueCheck() {

			@Override
			public boolean isValid(String value) {

				return Charset.isSupported(value);
			}
		});
	}
}
