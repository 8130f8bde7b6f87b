/*
 * Builds, once per JVM, a registry that maps the names of the enabled "auth" configuration
 * categories to AuthenticationProvider instances created by reflection from each category's
 * "authentication.provider.impl" class name. The constructor fills the table, and the holder class
 * runs that constructor on the first getInstance call. After that, callers list the registered
 * names through getAuthenticatedCountries and fetch one provider by name through
 * getAuthenticationProvider. A category whose class is empty, missing, not an
 * AuthenticationProvider or not instantiable is logged and left out of the table.
 */
package at.gv.egiz.moodle.eidconnector.auth.impl;

import at.gv.egiz.moodle.eidconnector.auth.AuthenticationProvider;
import at.gv.egiz.moodle.eidconnector.core.config.Configuration;
import at.iaik.commons.util.MiscUtil;

import java.util.Hashtable;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jconfig.Category;

/**
 * This is the Moodle Authentication Provider factory class. It collects the
 * configured Authentication Providers and returns them to the caller on
 * demand.
 *
 */
public final class AuthenticationImplProvider {

    private final Logger log = Logger.getLogger(AuthenticationImplProvider.class);

    /**
     * A table with Authentication Providers for each authenticated country code
     */
    private Hashtable<String, AuthenticationProvider> authenticationProviderInstances;

    /**
     * Lazy initialization of singleton instance
     */
    private static final class LazyHolder {

        /**
         * The JVM initialises this holder class only on the first getInstance call and does it
         * thread-safely, so the table is filled exactly once without explicit locking.
         */
        private static final AuthenticationImplProvider AUTHENTICATION_IMPL_PROVIDER_INSTANCE = new AuthenticationImplProvider();
    }

    /**
     * 
     * @return the instance
     */
    public static AuthenticationImplProvider getInstance() {
        return LazyHolder.AUTHENTICATION_IMPL_PROVIDER_INSTANCE;
    }

    /**
     * 
     * @return the authenticated countries
     */
    public String[] getAuthenticatedCountries() {
        // Locking the table keeps the key snapshot and the reordering below consistent with the
        // lookup in getAuthenticationProvider.
        synchronized (this.authenticationProviderInstances) {
            Set<String> keys = this.authenticationProviderInstances.keySet();
            String[] result = keys.toArray(new String[keys.size()]);
            int i;
            // Linear scan for the STORK authenticator key, compared case-insensitively; afterwards
            // i equals result.length when no key matches.
            for (i = 0; i < result.length && !Configuration.CONFIG_STORK_AUTHENTICATOR_ID.equalsIgnoreCase(result[i]); i++);
            // Moves the STORK entry to the front, for example [AT, STORK, DE] becomes [STORK, AT,
            // DE]; every other position keeps the Hashtable's unspecified iteration order.
            if (i < result.length) {
                String tmp = result[0];
                result[0] = result[i];
                result[i] = tmp;
            }
            return result;
        }
    }

    /**
     * 
     * @param countryCode
     * @return the authentication provider
     */
    public AuthenticationProvider getAuthenticationProvider(String countryCode) {
        synchronized (this.authenticationProviderInstances) {
            // Exact, case-sensitive key match; a name that is not registered, or was skipped at
            // startup, yields null.
            return this.authenticationProviderInstances.get(countryCode);
        }
    }

    /**
     * Constructor. Create new Authentication Providers for each configured country.
     */
    private AuthenticationImplProvider() {
        log.debug("Instantiating " + AuthenticationImplProvider.class.getName() + ".");
        authenticationProviderInstances = new Hashtable<String, AuthenticationProvider>();
        // Each nested category name under "auth" becomes the lookup key, provided the
        // configuration reports it as enabled.
        Category[] cats = Configuration.getNestedCategories("auth");
        for (Category cat : cats) {
            String name = cat.getCategoryName();
            if (Configuration.isAuthCountryEnabled(name)) {
                String implClass = Configuration.getAuthCountryProperty(name, "authentication.provider.impl");
                if (MiscUtil.isEmpty(implClass)) {
                    log.error("Authentication Provider implementation for country \"" +
                            name + "\" is empty.");
                } else {
                    try {
                        // Needs an accessible no-argument constructor; a runtime exception thrown
                        // by that constructor is not among the three caught below and propagates
                        // out of the singleton initialisation.
                        Object apObj = Class.forName(implClass).newInstance();
                        if (!(apObj instanceof AuthenticationProvider)) {
                            log.error("Declared Authentication Provider \"" +
                                    implClass + "\" for country \"" + name +
                                    "\" is not instance of " +
                                    AuthenticationProvider.class.getName() + ".");
                        } else {
                            AuthenticationProvider ap = (AuthenticationProvider) apObj;
                            log.info("Registering Authentication Provider [" +
                                    name + "]: " + implClass);
                            // Two categories with the same name would overwrite each other here,
                            // so the last one processed wins.
                            authenticationProviderInstances.put(name, ap);
                        }
                    } catch (ClassNotFoundException e) {
                        // These failures are only logged, so that name is simply missing from the
                        // table and lookups for it return null.
                        log.error(e);
                    } catch (InstantiationException e) {
                        log.error(e);
                    } catch (IllegalAccessException e) {
                        log.error(e);
                    }
                }
            }
        }
    }
}
