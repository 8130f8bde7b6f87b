package at.gv.egiz.moodle.eidconnector.webapp.util;

import at.gv.egiz.moodle.eidconnector.core.config.Configuration;
import at.gv.egiz.moodle.eidconnector.webapp.struts.Constants;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.webapp.ResourceBundleStrLookup;
import at.iaik.commons.webapp.StrutsResourceBundleStrLookup;

import iaik.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.text.StrSubstitutor;
import org.apache.log4j.Logger;

/**
 * This class contains web application related utility functions.
 */
public final class WebAppUtil {
    /** Logging! */
    private static Logger log = Logger.getLogger(WebAppUtil.class);

    private static ResourceBundleStrLookup resourceBundleStrLookup = null;

    /**
     * Removes the subject attributes from the given session (if they exist).
     *
     * @param httpSession the web application session
     */
    public static void cleanUpSession(HttpSession httpSession) {
	// Only this attribute is removed; all other session attributes stay.
	httpSession.removeAttribute(Constants.SESS_SUBJECT_ATTRIBUTES);
	
	log.debug("Cleaning up session.");
    }

   /**
    * Calculates a message digest (using the algorithm configured in the moodle configuration)
    * of the eIdentifier (which is a String by definition).
    * The string encoding is UTF-8, the resulting hex string is lower cased.
    *
    * @param eIdentifier the eID
    * @return the message digest of the eIdentifier encoded in HEX
    */
   public static String calculateDigestFromEIdentifier(final String eIdentifier) throws NoSuchAlgorithmException, UnsupportedEncodingException {
       MiscUtil.assertNotNull(eIdentifier, "eIdentifier");

       log.debug("Calculating message digest (" + Configuration.getMoodleProperty("moodle.hash.algorithm.username") + ") from eIdentifier.");

       // An unknown configured algorithm name raises NoSuchAlgorithmException to the caller.
       MessageDigest md = MessageDigest.getInstance(Configuration.getMoodleProperty("moodle.hash.algorithm.username"));

       // UTF-8 is fixed so that the same eIdentifier always gives the same digest, whatever the
       // platform default charset.
       byte[] digest = md.digest(eIdentifier.getBytes("UTF-8"));

       // Hex without separators, lower-cased: a 32-byte digest becomes 64 characters.
       return Util.toString(digest, "").toLowerCase();
   }

   /**
    * Tries to get a message.
    * Returns <code>null</code> if the text was not found.
    * @param key
    * @param bundle
    * @return text
    */
   public static String saveGetMessage(String key, ResourceBundle bundle) {
       String result = null;
       try {
           // A missing key raises MissingResourceException, which becomes a null result. A null
           // key or bundle is not caught.
           result = bundle.getString(key);
       }
       catch(MissingResourceException e) {
           log.debug(e.getMessage());
       }
       return result;
   }

   /**
    * Tries to replace variables in a given message with locale specific texts.
    * @param text
    * @param request - can be <code>null</code> (if set, the struts message resources of the request are used)
    * @return text with replacements (if any)
    */
   public static String replaceI18N(String text, HttpServletRequest request) {
       // Null or empty text is returned unchanged, before any lookup is built.
       if (MiscUtil.isEmpty(text))
           return text;

       // Built from the configuration bundle on first use, then reused by later calls that have no
       // request.
       if (resourceBundleStrLookup == null) {
           resourceBundleStrLookup = new ResourceBundleStrLookup(Configuration.getResourceBundle());
       }

       // "#{key}" is replaced by the message for key, and "##{" yields a literal "#{". With a
       // request, that request's Struts message resources are used; otherwise the configuration
       // bundle is used.
       StrSubstitutor strSubst = new StrSubstitutor(request != null ? new StrutsResourceBundleStrLookup(request) : resourceBundleStrLookup, "#{", "}", '#');
       String replaced = strSubst.replace(text);
       log.trace("Replacement: \"" + text + "\" -> \"" + replaced + "\"");
       return replaced;
   }

    /**
     * This is a utility class with only static functions. And thus, this default constructor is empty.
     */
    private WebAppUtil() {
	super();
    }
    
    /**
     * Adds a service recognition header to the response, if both its name and value are configured.
     * @param response the HTTP servlet response
     */
    public static void addServiceHeader(final HttpServletResponse response) {
    	final String storkServiceHeaderName = Configuration.getInternalProperty("eid-connector.httpheader.service");
    	final String storkServiceHeaderValue = Configuration.getInternalProperty("eid-connector.httpheader.service.value");
    	// The header is set only when both name and value are non-empty. setHeader replaces any
    	// existing header of the same name.
    	if (MiscUtil.areAllNotEmpty(new String[] { storkServiceHeaderName,
    			storkServiceHeaderValue })) {
    		log.debug("Adding service recognition header \"" + storkServiceHeaderName + ": "
    				+ storkServiceHeaderValue + "\".");
    		response.setHeader(storkServiceHeaderName, storkServiceHeaderValue);
    	} else {
    		log.debug("Service recognition header not set due to missing configuration entries.");
    	}
    }

}
