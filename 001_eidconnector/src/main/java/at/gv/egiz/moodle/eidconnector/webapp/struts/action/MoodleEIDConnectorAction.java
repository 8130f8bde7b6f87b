/*
 * Handles the Struts side of an eID login to Moodle in three request steps. startAuthentication
 * checks the requested country and redirects the browser to that country's configured start URL.
 * authenticate receives the provider callback and asks each registered provider in turn whether
 * the request is its own. It then resolves or records the Moodle account for the returned
 * eIdentifier, stores the attributes under a session-bound ticket and redirects to Moodle's ticket
 * consumer. Moodle then calls getAuthenticationData with that ticket and receives the attributes
 * and username as Base64 HTTP headers. leaveConnector clears the session and sends the user back
 * to Moodle.
 */
package at.gv.egiz.moodle.eidconnector.webapp.struts.action;

import at.gv.egiz.moodle.eidconnector.EIDConnectorException;
import at.gv.egiz.moodle.eidconnector.auth.AuthenticationProvider;
import at.gv.egiz.moodle.eidconnector.auth.data.SubjectAttributes;
import at.gv.egiz.moodle.eidconnector.auth.data.SubjectAttributesStore;
import at.gv.egiz.moodle.eidconnector.auth.impl.AuthenticationImplProvider;
import at.gv.egiz.moodle.eidconnector.core.config.Configuration;
import at.gv.egiz.moodle.eidconnector.data.EIDMoodleUserMapping;
import at.gv.egiz.moodle.eidconnector.data.IdMapping;
import at.gv.egiz.moodle.eidconnector.data.MoodleUser;
import at.gv.egiz.moodle.eidconnector.data.ap.EIDMoodleUserMappingAP;
import at.gv.egiz.moodle.eidconnector.data.ap.IdMappingAP;
import at.gv.egiz.moodle.eidconnector.data.ap.MoodleUserAP;
import at.gv.egiz.moodle.eidconnector.logging.StatisticLoggerProvider;
import at.gv.egiz.moodle.eidconnector.webapp.struts.Constants;
import at.iaik.commons.util.CryptUtil;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.HibernateUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.ToStringUtil;
import at.iaik.commons.util.WebAppUtil;
import at.iaik.commons.xmlschema.saml.AgeOverData;

import iaik.utils.Util;

import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every handler has the Struts action signature. A handler returns null once it has written a
 * redirect or response itself, and otherwise returns a forward, either from the mapping or from
 * prepareMessagePage.
 */
public class MoodleEIDConnectorAction extends CommonAction {

	private final Logger log = LoggerFactory.getLogger(MoodleEIDConnectorAction.class);

	// ==================================================
	// CONSTANTS ========================================
	// ==================================================
	
	/** Moodle parameter for originating country. */
	public static final String ORIGINATING_COUNTRY_PARAM = "country";

	/** Parameter name of ticket. */
	public static final String TICKET_PARAM = "ticket";

	/** Status code returned for invalid tickets. */
	public static final int INVALID_TICKET_RETURN_CODE =
		HttpServletResponse.SC_FORBIDDEN;

	/** Status code returned for missing tickets. */
	public static final int NO_TICKET_RETURN_CODE =
		HttpServletResponse.SC_BAD_REQUEST;

	/** Status code returned if insufficient attributes have been provided. */
	public static final int INSUFFICIENT_ATTRIBUTES_RETURN_CODE =
		HttpServletResponse.SC_INTERNAL_SERVER_ERROR;

	/** Status code returned if account mapped to ticket not found. */
	public static final int UNABLE_TO_FIND_USER_RETURN_CODE =
		HttpServletResponse.SC_BAD_REQUEST;

	/**
	 * Status code returned if user-id contained within the
	 * subject-attributes could not be parsed.
	 */
	public static final int UNPARSEABLE_USER_ID_RETURN_CODE =
		HttpServletResponse.SC_INTERNAL_SERVER_ERROR;

	/** Status code returned after successfully providing credentials. */
	public static final int RETURNING_CREDENTIALS_RETURN_CODE =
		HttpServletResponse.SC_OK;

	/**
	 * The http header content-type attribute returned after successfully
	 * receiving credentials.
	 */
	public static final String RETURNING_CREDENTIALS_CONTENT_TYPE = "text/xml";

	/**
	 * The character encoding used for the returned content after successfully
	 * receiving credentials.
	 */
	public static final String RETURNING_CREDENTIALS_CONTENT_CHAR_ENC = "UTF-8";

	/**
	 * The content returned after successfully receiving credentials.
	 */
	public static final String RETURNING_CREDENTIALS_CONTENT = "<ok/>";

	/**
	 * Key used to store Moodle's userId within the <code>SubjectAttributes</code>.
	 */
	protected static final String SUBJECT_ATTRIBUTE_KEY_MOODLE_USER_ID = "http://www.moodle.org/userId";


	/**
	 * Checks the country parameter and then redirects to the URL configured for that country to
	 * begin authentication. Each rejection ends on a message page, and control never reaches the
	 * redirect.
	 */
	@SuppressWarnings("unused") 
	public ActionForward startAuthentication(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws NoSuchAlgorithmException,
			IOException {

		// The maintenance check comes first, so no parameter is read and no redirect happens while
		// the connector is in maintenance mode.
		if (Configuration.isMaintenanceMode()) {
			log.info("StartAuthentication attempted but rejected since eID connector is in maintenance mode.");
			return prepareMessagePage(mapping, request, "errors.maintenancemode",
					Constants.FWD_LEAVE_CONNECTOR);
		}

		// trimToEmpty turns a missing parameter into an empty string, so toUpperCase cannot fail;
		// for example " at " becomes "AT".
		String country = StringUtils.trimToEmpty(request.getParameter(ORIGINATING_COUNTRY_PARAM)).toUpperCase();
		if (MiscUtil.isEmpty(country)) {
			return prepareMessagePage(mapping, request, "errors.nocountrycode",
					null, new Object[] {ORIGINATING_COUNTRY_PARAM});
		}

		// The configured STORK authenticator id is matched case-insensitively and skips the ISO
		// country-code check, which it would not pass.
		boolean stork = Configuration.CONFIG_STORK_AUTHENTICATOR_ID.equalsIgnoreCase(country);
		if (!stork && !MiscUtil.isValidCountryCode(country)) {
			return prepareMessagePage(mapping, request, "errors.invalidcountrycode", null, country);
		}

		Locale currentBrowserLocale = super.getLocale(request);
		// The display name is only used in error messages. For example, Locale("", "AT") shown in
		// an English browser locale gives "Austria", while STORK always shows the fixed label.
		String localizedCountryName = (stork ? "STORK" : new Locale(StringUtils.EMPTY, country).getDisplayCountry(currentBrowserLocale));

		// The per-country URL template is filled with data from the current request. An empty
		// result counts as unsupported, just like a disabled country.
		String startAuthURL = WebAppUtil.substituteHttpServletRequestData(
			Configuration.getAuthCountryProperty(country, "startauthentication.url"), request);
		if (MiscUtil.isEmpty(startAuthURL) || !Configuration.isAuthCountryEnabled(country)) {
			return prepareMessagePage(mapping, request, "errors.notsupportedcountry", null, country, localizedCountryName);
		}

		// The service header must be set before sendRedirect, because sending the redirect commits
		// the response.
		at.gv.egiz.moodle.eidconnector.webapp.util.WebAppUtil.addServiceHeader(response);
		
		log.debug("Redirecting to " + startAuthURL);
		// encodeRedirectURL may add the session id to the URL when cookies are not used, so the
		// session survives the round trip to the provider.
		response.sendRedirect(response.encodeRedirectURL(startAuthURL));
		return null;
	}

	/**
	 * Handles the return from an authentication provider. The first responsible provider that
	 * yields attributes decides the outcome: a redirect to Moodle with a ticket, the registration
	 * page, or an error page.
	 */
	public ActionForward authenticate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws NoSuchAlgorithmException, IOException {

		if (Configuration.isMaintenanceMode()) {
			log.info("StartAuthentication attempted but rejected since eID connector is in maintenance mode.");
			return prepareMessagePage(mapping, request, "errors.maintenancemode",
					Constants.FWD_LEAVE_CONNECTOR);
		}

		// The order of this array sets which provider is asked first; a provider that fails
		// silently lets the next one try.
		String[] registeredCountries = AuthenticationImplProvider.getInstance().getAuthenticatedCountries();

		Locale currentBrowserLocale = super.getLocale(request);
		for (String countryCode : registeredCountries) {
			boolean stork = Configuration.CONFIG_STORK_AUTHENTICATOR_ID.equalsIgnoreCase(countryCode);
			// This is computed outside the try block so that the catch block at the end of the
			// loop can also use it in its message.
			String localizedCountryName = (stork ? "STORK" : new Locale(StringUtils.EMPTY, countryCode).getDisplayCountry(currentBrowserLocale));
			try {
				AuthenticationProvider ap = AuthenticationImplProvider.getInstance().getAuthenticationProvider(countryCode);
				// Each provider decides from the request whether this callback belongs to it; the
				// others are skipped without side effects.
				if (!ap.isResponsible(request)) {
					continue;
				}

				SubjectAttributes sa = null;
				// Any exception from the provider's authenticate call is caught here. Depending on
				// show.authenticator.errors, it either ends with an error page or moves on to the
				// next provider.
				try {
					sa = ap.authenticate(request);
				} catch (Exception e) {
					String stackTrace = ExceptionUtils.getFullStackTrace(e);
					log.error(stackTrace);
					if (Configuration.getInternalBooleanProperty("show.authenticator.errors")) {
						return prepareMessagePage(mapping, request, "errors.authprovider", 
								Constants.FWD_LEAVE_CONNECTOR, localizedCountryName, e.getMessage());
					} else {
						log.debug("Trying next authenticator in queue.");
						continue;
					}
				}
				if (sa != null) {
					log.debug("Subject attributes received from Authentication Provider [" + countryCode + "].");
					log.trace("Authentication data: " + sa);

					// The eIdentifier is required because every mapping lookup and the statistics
					// hash below are keyed by it.
					if (MiscUtil.isEmpty(sa.getEIdentifier())) {
						return prepareMessagePage(mapping, request, "errors.noeidprovided", 
								Constants.FWD_LEAVE_CONNECTOR, localizedCountryName);
					}

					// Age is only derived when the provider did not supply it. The reference date
					// is validAt when present, so the age matches the moment the attributes were
					// asserted; otherwise the current date is used.
					if (sa.getAge() == null) {
						log.debug("Age has not been set.");
						if (sa.getDateOfBirth() != null) {
							log.debug("Date of birth given. Calculating age.");
							if (sa.getValidAt() == null) {
								log.debug("No specific date set for validity of attributes. Assuming current date.");
								sa.setAgeValue(DateTimeUtil.calcAge(sa.getDateOfBirthValue(), new Date()));
							} else {
								log.debug("Date assuring validity of attributes at " + DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(sa.getValidAt()) + " provided.");
								sa.setAgeValue(DateTimeUtil.calcAge(sa.getDateOfBirthValue(), sa.getValidAt()));
							}
						} else {
							log.info("Date of birth has not been provided. Unable to calculate age.");
						}
					}

					// Only log once.
					if (!sa.isAlreadyLogged()) {
						// The eIdentifier is logged only as a Base64 SHA hash. The flag stored on
						// sa stops the same attribute object from being counted twice.
						StatisticLoggerProvider.getInstance().log(new Date(), ap.getClass().getName(), 
								Configuration.getMoodleProperty("moodle.ticket.consumer.service"),
								(MiscUtil.isNotEmpty(sa.getEIdentifier()) ? CryptUtil.calcBase64Hash(sa.getEIdentifier().getBytes(), "SHA") : null),
								sa.get(SubjectAttributes.NATIONALITY), sa.getQAALevelValue(), sa.getAgeValue());
						sa.setAlreadyLogged(true);
					}

					MoodleUser moodleUser = null;

					// The first lookup uses the current eIdentifier; a null result starts the
					// fallback paths below.
					EIDMoodleUserMapping eIDMoodleMapping = EIDMoodleUserMappingAP.findMappingByEIdentifier(sa.getEIdentifier());

					// This helper needs given name, surname and date of birth because IdMapping
					// records are looked up by exactly these three values.
					if (Configuration.isEIdTransformationSupported() && (eIDMoodleMapping == null)
							&& MiscUtil.areAllNotEmpty(new String[] {sa.getGivenName(), sa.getSurName()}) && (sa.getDateOfBirthValue() != null)) {
						log.debug("eid-transformation-helper: eIDMoodleMapping not found. Trying to find id mapping for a potentially old identifier.");
						IdMapping idMapping = IdMappingAP.findIdMappingByPersonData(sa.getGivenName(), sa.getSurName(), sa.getDateOfBirthValue());
						// An IdMapping holding a different identifier means the person's
						// eIdentifier has changed since it was stored. An equal identifier means
						// there is nothing to migrate.
						if ((idMapping != null) && (!sa.getEIdentifier().equals(idMapping.getNameIdentifier()))) {
							log.debug("eid-transformation-helper: Id mapping of old identifier \"{}\" ({}) -> new identifier \"{}\" ({}) found.",
									new Object[] {idMapping.getNameIdentifier(), idMapping.getNameQualifier(), sa.getEIdentifier(), sa.get(SubjectAttributes.EQUALIFIER)});
							log.debug("eid-transformation-helper: Trying to find eId mapping for old identifier.");
							eIDMoodleMapping = EIDMoodleUserMappingAP.findMappingByEIdentifier(idMapping.getNameIdentifier());
							if (eIDMoodleMapping != null) {
								// the identifier changed, but there's a mapping for the old one.
								log.debug("eid-transformation-helper: eID mapping for old identifier found. Updating eID mapping and removing id mapping.");
								eIDMoodleMapping.setEIdentifier(sa.getEIdentifier());
								eIDMoodleMapping.setEQualifier(sa.get(SubjectAttributes.EQUALIFIER));
								// Moves the old mapping to the new identifier and qualifier, and
								// removes the IdMapping that has now been used, in a single call.
								HibernateUtil.saveOrUpdateDelete(Configuration.HBM_NAME_EID_CONNECTOR, new EIDMoodleUserMapping[] {eIDMoodleMapping}, new IdMapping[] {idMapping});
							}
						} else {
							log.debug("eid-transformation-helper: No old id mapping for this person found.");
						}
					}

					// With no mapping, the code looks for a Moodle account already linked to this
					// eIdentifier, for example one that Moodle created after an earlier ticket
					// carried no user id.
					if (eIDMoodleMapping == null) {
						log.debug("No Moodle user account currently mapped to eID. Checking if new account has just been created.");
						moodleUser = MoodleUserAP.findSTORKUserByEIdentifier(sa.getEIdentifier());
						// This repeats the transformation lookup for the account search. Once an
						// account is found under the old identifier, the IdMapping is deleted.
						if (Configuration.isEIdTransformationSupported() && (moodleUser == null)
								&& MiscUtil.areAllNotEmpty(new String[] {sa.getGivenName(), sa.getSurName()}) && (sa.getDateOfBirthValue() != null)) {
							log.debug("eid-transformation-helper: Moodle user account for current eid not found. Trying to find id mapping for old identifier.");
							IdMapping idMapping = IdMappingAP.findIdMappingByPersonData(sa.getGivenName(), sa.getSurName(), sa.getDateOfBirthValue());
							if ((idMapping != null) && (!sa.getEIdentifier().equals(idMapping.getNameIdentifier()))) {
								log.debug("eid-transformation-helper: Id mapping of old identifier \"{}\" ({}) -> new identifier \"{}\" ({}) found.",
										new Object[] {idMapping.getNameIdentifier(), idMapping.getNameQualifier(), sa.getEIdentifier(), sa.get(SubjectAttributes.EQUALIFIER)});
								log.debug("eid-transformation-helper: Trying to find newly created Moodle user account for old identifier.");
								moodleUser = MoodleUserAP.findSTORKUserByEIdentifier(idMapping.getNameIdentifier());
								if (moodleUser != null) {
									log.debug("eid-transformation-helper: Newly created Moodle user account for old identifier found. Removing id mapping.");
									HibernateUtil.delete(Configuration.HBM_NAME_EID_CONNECTOR, idMapping);
								}
							} else {
								log.debug("eid-transformation-helper: No old id mapping for this person found.");
							}
						}

						// With neither a mapping nor an account, the user either goes to
						// registration with sa parked in the session, or gets a ticket without a
						// Moodle user id. In the second case getAuthenticationData derives a
						// username so that Moodle can create the account.
						if (moodleUser == null) {
							log.debug("No new account has been created.");
							if (Configuration.isMoodleExistingAccountsEnabled()) {
								request.getSession().setAttribute(Constants.SESS_SUBJECT_ATTRIBUTES, sa);
								log.debug("Redirecting to registration.");
								return mapping.findForward(Constants.FWD_NEW_REGISTRATION);
							} else {
								// Do not ask for registration at Moodle.
								log.debug("Support for existing accounts is disabled. Skipping registration dialogue.");
								// The ticket is tied to the current session id and is the only
								// thing sent to Moodle; the attributes stay in the store until
								// Moodle fetches them.
								String ticket = SubjectAttributesStore.getInstance().storeSubjectAttributes(request.getSession().getId(), sa);
								String moodleURL = response.encodeRedirectURL(Configuration.getMoodleProperty("moodle.ticket.consumer.service"));
								URL redirectURL = WebAppUtil.appendPostParameter(new URL(moodleURL), new NameValuePair[] { new NameValuePair(TICKET_PARAM, ticket) });
								at.gv.egiz.moodle.eidconnector.webapp.util.WebAppUtil.addServiceHeader(response);
								log.debug("Ticket will be sent to " + moodleURL);
								log.debug("Redirecting to " + redirectURL);
								response.sendRedirect(redirectURL.toString());
								return null;
							}
						} else {
							log.debug("No account mapped but newly created account discovered. Storing eId mapping.");
							// The account that was just found is linked to the eIdentifier here,
							// so the next login resolves it directly at the first lookup.
							eIDMoodleMapping = new EIDMoodleUserMapping();
							eIDMoodleMapping.setEIdentifier(sa.getEIdentifier());
							eIDMoodleMapping.setEQualifier(sa.get(SubjectAttributes.EQUALIFIER));
							log.debug("Saving moodle user account mapping: " + sa.getEIdentifier() + " -> " + moodleUser.getUsername() + " (id=" + moodleUser.getId() + ").");
							eIDMoodleMapping.setMoodleUserId(moodleUser.getId());
							HibernateUtil.saveOrUpdate(Configuration.HBM_NAME_EID_CONNECTOR, eIDMoodleMapping);
							log.debug("Successfully saved.");
						}
					}
					// This is reached both with a mapping that already existed and with one
					// created just above. After this block, moodleUser comes from the stored user
					// id.
					if (eIDMoodleMapping != null) {
						// eIdentifier already mapped to Moodle user account
						log.debug("eID-Moodle mapping available.");

						// If the transformation support is enabled, store the
						// current identifier together with given name, surname
						// and date of birth for a later eid transformation.
						if (Configuration.isEIdTransformationSupported() &&
								MiscUtil.areAllNotEmpty(new String[] {sa.getGivenName(), sa.getSurName()}) && (sa.getDateOfBirthValue() != null)) {
							// Records the current identifier against the person's data, so a later
							// login with a changed identifier can find it through the lookup in
							// the transformation helper.
							log.debug("eid-transformation-helper: Looking if id mapping already exists.");
							IdMapping idMapping = IdMappingAP.findIdMappingByPersonData(sa.getGivenName(), sa.getSurName(), sa.getDateOfBirthValue());
							if (idMapping == null) {
								log.debug("eid-transformation-helper: Id mapping not found. Storing new mapping for later eid transformation.");
								idMapping = new IdMapping(sa.getGivenName(), sa.getSurName(), sa.getDateOfBirthValue());
								idMapping.setNameIdentifier(sa.getEIdentifier());
								idMapping.setNameQualifier(sa.get(SubjectAttributes.EQUALIFIER));
								HibernateUtil.saveOrUpdate(Configuration.HBM_NAME_EID_CONNECTOR, idMapping);
							} else {
								log.debug("eid-transformation-helper: Id mapping has already been stored before.");
							}
						}

						// Fills in a missing eQualifier on an older mapping; an existing qualifier
						// is never overwritten.
						if (MiscUtil.isEmpty(eIDMoodleMapping.getEQualifier()) && MiscUtil.isNotEmpty(sa.get(SubjectAttributes.EQUALIFIER))) {
							// update eQualifier
							log.debug("Updating eQualifier.");
							eIDMoodleMapping.setEQualifier(sa.get(SubjectAttributes.EQUALIFIER));
							HibernateUtil.saveOrUpdate(Configuration.HBM_NAME_EID_CONNECTOR, eIDMoodleMapping);
							log.debug("Successfully saved.");
						}

						// Re-reading the account by the mapped id catches mappings whose Moodle
						// account no longer exists, which ends on an error page.
						moodleUser = MoodleUserAP.findUserById(eIDMoodleMapping.getMoodleUserId());
						if (moodleUser == null) {
							log.error("There was a mapping (" + eIDMoodleMapping + "\" for the given eID, but no valid Moodle account was associated.");
							return prepareMessagePage(mapping, request, "errors.nomoodleaccountassociated",
									Constants.FWD_LEAVE_CONNECTOR, localizedCountryName);
						}
					}

					// Moodle user account is available, check its validity.
					if (BooleanUtils.isTrue(moodleUser.getDeleted())) {
						log.info("Moodle account mapping found, but account has been deleted.");
						// getDeleted is checked with isTrue, so null counts as not deleted. A
						// deleted account has its mapping removed, so the next login treats the
						// user as unmapped, and then takes the same two paths as an unknown user.
						request.getSession().setAttribute(Constants.SESS_SUBJECT_ATTRIBUTES, sa);
						if (eIDMoodleMapping != null) {
							log.debug("Removing account mapping.");
							HibernateUtil.delete(Configuration.HBM_NAME_EID_CONNECTOR, eIDMoodleMapping);
						}
						if (Configuration.isMoodleExistingAccountsEnabled()) {
							log.debug("Redirecting to registration.");
							return mapping.findForward(Constants.FWD_NEW_REGISTRATION);
						} else {
							// Do not ask for registration at Moodle.
							log.debug("Support for existing accounts is disabled. Skipping registration dialogue.");
							String ticket = SubjectAttributesStore.getInstance().storeSubjectAttributes(request.getSession().getId(), sa);
							String moodleURL = response.encodeRedirectURL(Configuration.getMoodleProperty("moodle.ticket.consumer.service"));
							URL redirectURL = WebAppUtil.appendPostParameter(new URL(moodleURL), new NameValuePair[] { new NameValuePair(TICKET_PARAM, ticket) });
							at.gv.egiz.moodle.eidconnector.webapp.util.WebAppUtil.addServiceHeader(response);
							log.debug("Ticket will be sent to " + moodleURL);
							log.debug("Redirecting to " + redirectURL);
							response.sendRedirect(redirectURL.toString());
							return null;
						}
					}

					// The account's auth type is compared case-insensitively with the configured
					// list. The formatted list is only used for the log and the error page.
					String[] allowedAuthTypes = Configuration.getMoodleArrayProperty("moodle.allow.auth.types");
					String formattedAllowedAuthTypes = ToStringUtil.toString(allowedAuthTypes, ", ", "\"");
					if (!MiscUtil.inIgnoreCase(moodleUser.getAuth(), allowedAuthTypes)) {
						log.warn("Invalid auth type of Moodle user account " + moodleUser + ". Must be one of [" + formattedAllowedAuthTypes + "].");
						return prepareMessagePage(mapping, request, "errors.invalidmoodleauthtype",
								Constants.FWD_LEAVE_CONNECTOR, formattedAllowedAuthTypes);
					}

					// found a proper mapping to Moodle user account
					// add it's id to the ticket and return to Moodle
					sa.set(SUBJECT_ATTRIBUTE_KEY_MOODLE_USER_ID, String.valueOf(moodleUser.getId()));

					// The user id put into sa just before storing is what getAuthenticationData
					// later reads under SUBJECT_ATTRIBUTE_KEY_MOODLE_USER_ID.
					String ticket = SubjectAttributesStore.getInstance().storeSubjectAttributes(request.getSession().getId(), sa);
					String moodleURL = response.encodeRedirectURL(
						Configuration.getMoodleProperty("moodle.ticket.consumer.service"));
					// The ticket is added as a parameter to the consumer URL, which has already
					// passed through encodeRedirectURL.
					URL redirectURL = WebAppUtil.appendPostParameter(new URL(moodleURL), new NameValuePair[] {
						new NameValuePair(TICKET_PARAM, ticket)});

					at.gv.egiz.moodle.eidconnector.webapp.util.WebAppUtil.addServiceHeader(response);
					log.debug("Ticket will be sent to " + moodleURL);
					log.debug("Redirecting to " + redirectURL);
					response.sendRedirect(redirectURL.toString());
					return null;
				}
				
				// no SAML-Attributes

				log.error("No attributes provided by authenticator for " + countryCode + ".");
				// Reached when a responsible provider returned null attributes without throwing;
				// it is handled the same way as a provider exception.
				if (Configuration.getInternalBooleanProperty("show.authenticator.errors")) {
					return prepareMessagePage(mapping, request, "errors.noattributesprovided", null, localizedCountryName);
				} else {
					log.debug("Trying next authenticator in queue.");
					continue;
				}

			} catch (EIDConnectorException e) {
				// An EIDConnectorException thrown anywhere in the try block outside the inner
				// catch, such as during provider lookup or the mapping work, always ends with an
				// error page and does not try the next provider.
				String stackTrace = ExceptionUtils.getFullStackTrace(e);
				log.error(stackTrace);
				return prepareMessagePage(mapping, request, "errors.authprovider", 
						Constants.FWD_LEAVE_CONNECTOR, localizedCountryName, e.getMessage());

			}
		}
		
		// Reached when no provider claimed the request, or when each responsible one failed and
		// authenticator errors are hidden.
		return prepareMessagePage(mapping, request, "errors.noauthmethodfound", 
				Constants.FWD_LEAVE_CONNECTOR);
	}

	/**
	 * Receives authentication data triggered by the Moodle-System for
	 * completing a given ticket.
	 */
	@SuppressWarnings("unused")
	public ActionForward getAuthenticationData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException,
			NoSuchAlgorithmException {

		// trimToNull treats a blank ticket as missing, so it gets 400 instead of a store lookup.
		String ticket = StringUtils.trimToNull(request.getParameter(TICKET_PARAM));
		if (ticket == null) {
			log.warn("Missing parameter \"" + TICKET_PARAM + "\".");
			response.sendError(NO_TICKET_RETURN_CODE);
			return null;
		}

		// An unknown ticket gets 403; no attributes or headers are sent in that case.
		SubjectAttributes sa = SubjectAttributesStore.getInstance().getSubjectAttributes(ticket);
		if (sa == null) {
			log.warn("No SubjectAttributes found for ticket \"" + ticket + "\".");
			response.sendError(INVALID_TICKET_RETURN_CODE);
			return null;
		}
		log.debug("Ticket \"" + ticket + "\" accepted.");

		String moodleUserIdStr = sa.get(SUBJECT_ATTRIBUTE_KEY_MOODLE_USER_ID);
		// At least one of the two is needed, because the username comes either from the stored
		// Moodle account or from the eIdentifier.
		if (MiscUtil.areAllEmpty(new String[] {moodleUserIdStr, sa.getEIdentifier()})) {
			log.debug("SubjectAttributes do neither contain Moodle user id nor eIdentifier.");
			response.sendError(INSUFFICIENT_ATTRIBUTES_RETURN_CODE);
			return null;
		}

		String moodleUsername = null;
		// A given user id must parse as an int and name an existing account that is not deleted.
		// An unparseable id gives 500, and a missing or deleted account gives 400.
		if (MiscUtil.isNotEmpty(moodleUserIdStr)) {
			// a moodle user account has been found, or newly created. 
			int moodleUserId;
			try {
				moodleUserId = Integer.parseInt(moodleUserIdStr);
			} catch (NumberFormatException e) {
				log.error("Unable to parse given Moodle user id \"" + moodleUserIdStr + "\".", e);
				response.sendError(UNPARSEABLE_USER_ID_RETURN_CODE);
				return null;
			}
	
			MoodleUser moodleUser = MoodleUserAP.findUserById(moodleUserId);
			if (moodleUser == null) {
				log.error("Unable to find Moodle user account.");
				response.sendError(UNABLE_TO_FIND_USER_RETURN_CODE);
				return null;
			}
			if (BooleanUtils.isTrue(moodleUser.getDeleted())) {
				log.error("Moodle user account found, but has been deleted.");
				response.sendError(UNABLE_TO_FIND_USER_RETURN_CODE);
				return null;
			}
			log.debug("Moodle user account found: " + moodleUser);
			moodleUsername = moodleUser.getUsername();
		} else {
			// no moodle user provided => create account
			log.debug("Account should be created by Moodle. Deriving username from given eIdentifier.");
			// With no user id, the username is computed from the eIdentifier so that Moodle can
			// create the account under it.
			moodleUsername = at.gv.egiz.moodle.eidconnector.webapp.util.WebAppUtil.calculateDigestFromEIdentifier(sa.getEIdentifier());
		}

		log.debug("Adding mapped header(s).");
		// Each non-null attribute whose URI has a configured header is sent as Base64 of its UTF-8
		// bytes, for example "Anna" becomes "QW5uYQ=="; unmapped attributes are skipped.
		Map<String, String> httpHeaderMappings = Configuration.getEIDHTTPHeaderMappings();
		for (Iterator<String> it = sa.getKeySet().iterator(); it.hasNext(); ) {
			String uri = it.next();
			String value = sa.get(uri);
			String httpHeader = httpHeaderMappings.get(uri);
			if (value != null) {
				if (MiscUtil.isNotEmpty(httpHeader)) {
					String base64Value = Util.toBase64String(value.getBytes("UTF-8"));
					log.debug("Adding http header \"" + httpHeader + "\" with value \"" + base64Value + "\" (= \"" + value + "\") taken from \"" + uri + "\".");
					response.addHeader(httpHeader, base64Value);
				} else {
					log.trace("No http header mapping defined for attribute \"" + uri + "\".");
				}
			}
		}

		// Every age-over entry goes to the same mapped header name, one addHeader call each. The
		// value is "age:fulfilled", for example "18:true", or just "true" or "false" when no age
		// is set.
		for (AgeOverData ageOver : sa.getIsAgeOver()) {
			String uri = SubjectAttributes.IS_AGE_OVER;
			String httpHeader = httpHeaderMappings.get(uri);
			String value = StringUtils.EMPTY;
			if (ageOver.getAge() != null) {
				value = String.valueOf(ageOver.getAge()) + ":";
			}
			value += String.valueOf(ageOver.isFulfilled());
			if (MiscUtil.isNotEmpty(httpHeader)) {
				String base64Value = Util.toBase64String(value.getBytes("UTF-8"));
				log.debug("Adding http header \"" + httpHeader + "\" with value \"" + base64Value + "\" (= \"" + value + "\") taken from \"" + uri + "\".");
				response.addHeader(httpHeader, base64Value);
			} else {
				log.debug("No http header mapping defined for attribute \"" + uri + "\".");
			}
		}

		// Finally, add username to response
		String moodleUsernameHeader = Configuration.getMoodleProperty("moodle.httpheader.username");
		// The username header is always added last, after the service header has been set. Its
		// name comes from configuration and its value is Base64-encoded like the other headers.
		String moodleUserNameBase64 = Util.toBase64String(moodleUsername.getBytes("UTF-8"));
		log.debug("Adding Moodle user name http header \"" + moodleUsernameHeader + "\" = \"" + moodleUserNameBase64 + "\" (= \"" + moodleUsername + "\").");
		response.addHeader(moodleUsernameHeader, moodleUserNameBase64);
		at.gv.egiz.moodle.eidconnector.webapp.util.WebAppUtil.addServiceHeader(response);

		// Status, content type and encoding are set before getWriter, so the writer encodes in
		// UTF-8. The content length counts bytes, giving 5 for "<ok/>".
		response.setStatus(RETURNING_CREDENTIALS_RETURN_CODE);
		response.setContentType(RETURNING_CREDENTIALS_CONTENT_TYPE);
		response.setCharacterEncoding(RETURNING_CREDENTIALS_CONTENT_CHAR_ENC);

		response.setContentLength(RETURNING_CREDENTIALS_CONTENT.getBytes(RETURNING_CREDENTIALS_CONTENT_CHAR_ENC).length);
		Writer output = response.getWriter();
		output.write(RETURNING_CREDENTIALS_CONTENT);
		output.flush();
		output.close();

		return null;
	}

	/**
	 * Cleans up the session and redirects to the Moodle start page.
	 */
	@SuppressWarnings("unused")
	public ActionForward leaveConnector(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		log.debug("Leaving connector.");
		// getSession creates a session if none exists, so the cleanup call always receives one.
		HttpSession httpSession = request.getSession();
		at.gv.egiz.moodle.eidconnector.webapp.util.WebAppUtil.cleanUpSession(httpSession);

		// The Moodle start page from configuration is used as the redirect target exactly as
		// configured, without passing through encodeRedirectURL.
		String redirectURL = Configuration.getMoodleProperty("moodle.start.page");

		log.debug("Redirecting to " + redirectURL);
		response.sendRedirect(redirectURL);

		return null;
	}

}
