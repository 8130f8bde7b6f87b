package at.gv.egiz.moodle.eidconnector.core.config;

import at.gv.egiz.moodle.eidconnector.data.EIDMoodleUserMapping;
import at.gv.egiz.moodle.eidconnector.data.IdMapping;
import at.gv.egiz.moodle.eidconnector.data.MoodleUser;
import at.gv.egiz.moodle.eidconnector.data.StatisticLog;
import at.gv.egiz.moodle.eidconnector.webapp.struts.Constants;
import at.gv.egiz.moodle.eidconnector.webapp.util.WebAppUtil;
import at.iaik.commons.jconfig.JConfigDefaultConfiguration;
import at.iaik.commons.util.JConfigUtil;
import at.iaik.commons.util.MiscUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrSubstitutor;
import org.hibernate.cfg.AnnotationConfiguration;
import org.jconfig.Category;

/**
 * Utility class providing method to obtain the commonly required configuration.
 * 
 */
public class JConfigMapper {

    /**
     * The validator compares this case-insensitively with the "auth" subcategory names and exempts
     * it from the country-code check.
     */
    public static final String CONFIG_STORK_AUTHENTICATOR_ID = "STORK";
    /**
     * Null until setConfig is called. Every getter below dereferences it, so calling any of them
     * before Configuration.init has succeeded throws NullPointerException.
     */
    private static JConfigDefaultConfiguration cfg = null;

    /**
     * Set the current configuration.
     * 
     * @param jconfig
     *            the JConfig configuration.
     */
    public static void setConfig(org.jconfig.Configuration jconfig) {

        // Wraps a plain JConfig configuration, passing null as the second constructor argument.
        cfg = new JConfigDefaultConfiguration(jconfig, null);
    }

    /**
     * Sets the config.
     * 
     * @param config
     *            the new config
     */
    public static void setConfig(JConfigDefaultConfiguration config) {

        // Replacing the configuration does not reset the cached eIDHTTPHeaderMappings. That map
        // keeps the values read from whichever configuration was active on its first use.
        cfg = config;
    }

    /**
     * Prevent instantiation.
     */
    @SuppressWarnings("unused")
    protected JConfigMapper() {

    }

    /**
     * Built lazily on first use and never rebuilt afterwards.
     */
    private static Map<String, String> eIDHTTPHeaderMappings = null;

    /**
     * Get mapping of eID attribute names of the authentication server and http
     * header names.
     * 
     * @return Map with eID attribute names form authentication as keys, and
     *         http header names as values.
     */
    public static Map<String, String> getEIDHTTPHeaderMappings() {

        // This check is not synchronized, so concurrent first calls may each build the map. All of
        // them read the same configuration, and the last assignment wins.
        if (eIDHTTPHeaderMappings == null) {
            Map<String, String> result = new HashMap<String, String>();

            Category cat = cfg.getCategory("eid-http-header-mappings");

            if (cat != null) {

                Category[] nc = JConfigUtil.getNestedCategories(cat);
                String eIDAttributeName;
                String httpHeaderName;
                for (Category element : nc) {
                    // Each mapping lives in "eid-http-header-mappings/<nested category name>".
                    eIDAttributeName = cfg.getProperty("eid-attribute", null, "eid-http-header-mappings" + '/'
                            + element.getCategoryName());
                    httpHeaderName = cfg.getProperty("http-header", null, "eid-http-header-mappings" + '/' + element.getCategoryName());

                    // Entries missing either value are skipped silently. If two entries share an
                    // eID attribute, the later nested category overwrites the earlier one.
                    if (MiscUtil.areAllNotEmpty(eIDAttributeName, httpHeaderName)) {

                        result.put(eIDAttributeName, httpHeaderName);
                    }
                }
            }
            // Read-only for callers. It is an empty map when the category is absent.
            eIDHTTPHeaderMappings = Collections.unmodifiableMap(result);
        }

        return eIDHTTPHeaderMappings;
    }

    /**
     * Gets Hibernate configuration.
     * 
     * @param category
     *            the category part following "hibernate/".
     * @return read properties in the specified configuration category following
     *         "hibernate/".
     */
    public static Properties getHibernateConfiguration(String category) {

        // For example, "eid-connector" reads category "hibernate/eid-connector". System property
        // references in the values are substituted.
        return MiscUtil.substituteSysProps(cfg.getProperties("hibernate" + '/' + category));
    }

    /**
     * Gets Hibernate configuration for database <em>eid-connector</em>.
     * 
     * @return the hibernate configuration for database <em>eid-connector</em>.
     */
    public static AnnotationConfiguration createHibernateEIDConnectorConfiguration() {

        AnnotationConfiguration hbConfig = new AnnotationConfiguration();
        hbConfig.setProperties(getHibernateConfiguration(Configuration.HBM_NAME_EID_CONNECTOR));

        hbConfig.addAnnotatedClass(EIDMoodleUserMapping.class);
        // IdMapping and StatisticLog are mapped only when their flags are enabled. Entities of a
        // disabled feature therefore have no Hibernate mapping in this setup.
        if (isEIdTransformationSupported()) {

            hbConfig.addAnnotatedClass(IdMapping.class);
        }
        if (isDatabaseLoggingSupported()) {

            hbConfig.addAnnotatedClass(StatisticLog.class);
        }

        return hbConfig;
    }

    /**
     * Returns Hibernate configuration for database <em>moodle</em>.
     * 
     * @return the hibernate configuration for database <em>moodle</em>.
     */
    public static AnnotationConfiguration createHibernateMoodleConfiguration() {

        AnnotationConfiguration hbConfig = new AnnotationConfiguration();
        hbConfig.setProperties(getHibernateConfiguration(Configuration.HBM_NAME_MOODLE));

        hbConfig.addAnnotatedClass(MoodleUser.class);

        return hbConfig;
    }

    /**
     * Gets the general property.
     * 
     * @param property
     *            the property
     * @return the property from category "general".
     */
    public static String getGeneralProperty(String property) {

        return cfg.getProperty(property, null, "general");
    }

    /**
     * Gets the internal int property.
     * 
     * @param property
     *            the property
     * @return the internal int property from category "internal".
     */
    public static int getInternalIntProperty(String property) {

        // Returns 0 when the property is missing.
        return cfg.getIntProperty(property, 0, "internal");
    }

    /**
     * Gets the internal property.
     * 
     * @param property
     *            the property
     * @return the internal property from category "internal".
     */
    public static String getInternalProperty(String property) {

        return cfg.getProperty(property, null, "internal");
    }

    /**
     * Gets the eID transformation support value.
     * 
     * @return the eID transformation support value
     */
    public static boolean isEIdTransformationSupported() {

        return cfg.getBooleanProperty("eid.transformation.enabled", false, "internal");
    }

    /**
     * Gets the database logging support value.
     * 
     * @return the database logging support value
     */
    public static boolean isDatabaseLoggingSupported() {

        return cfg.getBooleanProperty("logger.database.enabled", false, "internal");
    }

    /**
     * Gets the internal boolean property.
     * 
     * @param property
     *            the property
     * @return the internal boolean property from category "internal".
     */
    public static boolean getInternalBooleanProperty(String property) {

        // Defaults to true when missing, unlike the named internal flags below, which default to
        // false.
        return cfg.getBooleanProperty(property, true, "internal");
    }

    /**
     * Determines if "maintenancemode" is active.
     * 
     * @return true, if "maintenancemode" is active
     */
    public static boolean isMaintenanceMode() {

        return cfg.getBooleanProperty("maintenancemode", false, "internal");
    }

    /**
     * Checks if is force age calculation enabled.
     * 
     * @return true, if is force age calculation enabled
     */
    public static boolean isForceAgeCalculationEnabled() {

        return cfg.getBooleanProperty("force.calculate.age", false, "internal");
    }

    /**
     * Gets the resource bundle.
     * 
     * @return the resource bundle.
     */
    public static ResourceBundle getResourceBundle() {

        String resourceBundleName = cfg.getProperty("resourcebundle", null, "general");
        ResourceBundle bundle = null;

        // Returns null when no bundle name is configured. A name with no matching bundle makes
        // ResourceBundle.getBundle throw MissingResourceException.
        if (MiscUtil.isNotEmpty(resourceBundleName)) {

            bundle = ResourceBundle.getBundle(resourceBundleName);
        }

        return bundle;
    }

    /**
     * Gets an error property.
     * 
     * @param property
     *            the property name.
     * @param request
     *            the HTTP request.
     * @return the error property.
     */
    public static String getErrorProperty(String property, HttpServletRequest request) {

        // The request may be null, as passed by the single-argument overload.
        return WebAppUtil.replaceI18N(cfg.getProperty(property, null, "error"), request);
    }

    /**
     * Get general resource bundle property.
     * 
     * @param property
     *            the property.
     * @param locale
     *            the locale.
     * @return the resource bundle.
     */
    public static ResourceBundle getGeneralResourceBundleProperty(String property, Locale locale) {

        return cfg.getResourceBundleProperty(property, null, locale, "general");
    }

    /**
     * Gets an error property.
     * 
     * @param property
     *            the property name.
     * @return the error property.
     */
    public static String getErrorProperty(String property) {

        return getErrorProperty(property, null);
    }

    /**
     * Gets a general boolean property.
     * 
     * @param property
     *            the property
     * @return the boolean property from category "general".
     */
    public static boolean getGeneralBooleanProperty(String property) {

        return cfg.getBooleanProperty(property, true, "general");
    }

    /**
     * Gets a property of the authentication provider category for the specified
     * <em>countryCode</em>.
     * 
     * @param countryCode
     *            the country code.
     * @param property
     *            the property of the configuration category for the specified
     *            country code.
     * @return the value of the specified property in the configuration category
     *         for the specified <em>countryCode</em>. May as well return
     *         <code>null</code>.
     */
    public static String getAuthCountryProperty(String countryCode, String property) {

        // For example, country code "AT" reads category "auth/AT".
        return cfg.getProperty(property, null, "auth" + '/' + countryCode);
    }

    /**
     * Gets the enabled property of the authentication provider category for the specified
     * <em>countryCode</em>.
     * 
     * @param countryCode
     *            the country code.
     * @return the enabled value of the specified property in the configuration category
     *         for the specified country code.
     */
    public static boolean isAuthCountryEnabled(String countryCode) {

        // A country is enabled unless its category sets "enabled" to false explicitly.
        return cfg.getBooleanProperty("enabled", true, "auth" + '/' + countryCode);
    }

    /**
     * Gets an array of nested categories of the
     * category with the given name.
     * 
     * @param category
     *            the category
     * @return the nested categories or null.
     */
    @SuppressWarnings("unchecked")
    public static Category[] getNestedCategories(String category) {

        Category cat = cfg.getCategory(category);

        // Returns null for a missing category, whereas getMOAIDInstanceNames returns an empty
        // array in that case.
        return cat == null ? null : JConfigUtil.getNestedCategories(cat);
    }

    /**
     * Gets a property from the category "moaid/<em>instance</em>" of the MOA ID
     * configuration.
     * 
     * @param instance
     *            the MOA ID instance name which must correspond to the category
     *            name.
     * @param property
     *            the property
     * @return the MOA ID property.
     */
    public static String getMOAIDProperty(String instance, String property) {

        return MiscUtil.substituteSysProps(cfg.getProperty(property, null, "moaid" + '/' + instance));
    }

    /**
     * Gets the QAA level of the specified MOA-ID instance.
     * 
     * @param instance
     *            the MOA ID instance name which must correspond to the category
     *            name.
     * @return the QAA level or null
     */
    public static Integer getMOAIDQAALevel(String instance) {

        String value = cfg.getProperty("default.qaa.level", null, "moaid" + '/' + instance);
        Integer result = null;
        if (value != null) {

            try {
                // A non-numeric value yields null instead of an exception. The 1..4 range is
                // enforced only by the validator, not here.
                result = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
                // not a number, no QAA level
            }
        }

        return result;
    }

    /**
     * Gets the nationality of the specified MOA-ID instance.
     * 
     * @param instance
     *            the MOA ID instance name which must correspond to the category
     *            name.
     * @return the nationality or null
     */
    public static String getMOAIDNationalityCode(String instance) {

        // A blank value is returned as null.
        return StringUtils.trimToNull(cfg.getProperty("default.nationality.code", null, "moaid" + '/' + instance));
    }

    /**
     * Gets a property from the category "moaid/<em>instance</em>" of the MOA ID
     * configuration.
     * 
     * @param instance
     *            the MOA ID instance name which must correspond to the category
     *            name.
     * @param property
     *            the property
     * @param request
     *            the HTTP request for substitutions.
     * @return the MOA ID property.
     */
    public static String getMOAIDProperty(String instance, String property, HttpServletRequest request) {

        String value = cfg.getProperty(property, null, "moaid" + '/' + instance);
        // substitute system properties
        if (value != null) {
            value = MiscUtil.substituteSysProps(value);
            // substitute application properties if request is not null.
            if (request != null) {
                Map<String, String> map = new HashMap<String, String>();

                map.put("scheme", request.getScheme());
                map.put("host", request.getServerName());
                map.put("port", String.valueOf(request.getServerPort()));
                // The leading slash is stripped, so "/eid" becomes "eid" and the root context ""
                // stays "".
                map.put("context", MiscUtil.removePrecedingSlash(request.getContextPath()));
                map.put("serverurl", at.iaik.commons.util.WebAppUtil.getServerURL(request));
                map.put("baseurl", at.iaik.commons.util.WebAppUtil.getBaseURL(request));

                StrSubstitutor substitutor = new StrSubstitutor(map);

                value = substitutor.replace(value);
            }
        }

        return value;
    }

    /**
     * Returns all available MOA authentication instance names. This method
     * excludes the category "stork".
     * 
     * @return the array of instance names.
     */
    @SuppressWarnings("unchecked")
    public static String[] getMOAIDInstanceNames() {

        Category cat = cfg.getCategory("moaid");

        Category[] cats = cat == null ? null : JConfigUtil.getNestedCategories(cat);
        // eliminate id stork from list.
        ArrayList<String> names = new ArrayList<String>();
        if (cats != null) {
            for (Category c : cats) {

                // This exact, case-sensitive match excludes only "stork". The validator still
                // checks that subcategory like any other instance.
                if (!Constants.DEFAULT_STORK_MOA_ID_CATEGORY_NAME.equals(c.getCategoryName())) {

                    names.add(c.getCategoryName());
                }
            }
        }

        // Returns an empty array, never null, when "moaid" is missing or has no subcategories.
        return names.toArray(new String[names.size()]);
    }

    /**
     * Gets the moodle property.
     * 
     * @param property
     *            the property
     * @return the property from category "moodle".
     */
    public static String getMoodleProperty(String property) {

        // A blank value is returned as null.
        return StringUtils.trimToNull(cfg.getProperty(property, null, "moodle"));
    }

    public static String[] getMoodleAccountSalts() {

        return getMoodleArrayProperty("moodle.password.salt");
    }

    public static String getMoodleOldCharset() {

        return getMoodleProperty("moodle.password.oldcharset");
    }

    public static boolean isMoodleExistingAccountsEnabled() {

        // Defaults to true when missing.
        return cfg.getBooleanProperty("moodle.existing.accounts", true, "moodle");
    }

    public static boolean isMoodleNewAccountsEnabled() {

        // Defaults to true when missing.
        return cfg.getBooleanProperty("moodle.new.accounts", true, "moodle");
    }

    /**
     * Gets array property from moodle config.
     * 
     * @param property
     *            the property within category moodle
     * @return array of the property or empty array.
     */
    public static String[] getMoodleArrayProperty(String property) {

        // Returns an empty array when the property is missing.
        return cfg.getArrayProperty(property, new String[0], "moodle");
    }

    /**
     * Gets an array of trusted issuers for the STORKResponseValidation plug-in.
     * 
     * @return the array of trusted issuers.
     */
    public static String[] getSTORKResponseValidationTrustedIssuers() {

        return cfg.getArrayProperty("trusted.issuers", new String[0], "STORKResponseValidation");
    }

    /**
     * Checks if is trusted issuer.
     * 
     * @param issuer
     *            the issuer.
     * @return true, if is trusted issuer.
     */
    public static boolean isSTORKResponseValidationTrustedIssuer(String issuer) {

        // A null issuer is rejected without consulting the configured list.
        if (issuer == null) {

            return false;
        }

        return MiscUtil.in(issuer, getSTORKResponseValidationTrustedIssuers());
    }

    /**
     * Gets the property expected.audience for the STORKResponseValidation plug-in.
     * @return the STORKResponseValidation plug-in property expected.audience
     */
    public static String getSTORKResponseValidationExpectedAudience() {

        return StringUtils.trimToNull(cfg.getProperty("expected.audience", null, "STORKResponseValidation"));
    }

    /**
     * Gets the property signature-verification.config-path for the STORKResponseValidation plug-in.
     * @return the STORKResponseValidation plug-in property signature-verification.config-path
     */
    public static String getSTORKResponseValidationSignatureVerificationConfigPath() {

        // The value is trimmed before substitution, and only a non-blank path is passed to
        // substituteSysProps.
        String path = StringUtils.trimToNull(cfg.getProperty("signature-verification.config-path", null, "STORKResponseValidation"));

        if (path != null) {

            path = MiscUtil.substituteSysProps(path);
        }

        return path;
    }

    /**
     * Gets the property signature-verification.profile for the STORKResponseValidation plug-in.
     * @return the STORKResponseValidation plug-in property signature-verification.profile
     */
    public static String getSTORKResponseValidationSignatureVerificationProfile() {

        return StringUtils.trimToNull(cfg.getProperty("signature-verification.profile", null, "STORKResponseValidation"));
    }
}
