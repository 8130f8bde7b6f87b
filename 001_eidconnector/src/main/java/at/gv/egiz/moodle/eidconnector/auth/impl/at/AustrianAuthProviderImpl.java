/*
 * Authenticates a user from a SAML artifact in the request by finding which configured MOA-ID
 * instance issued it, fetching the SAML assertion from that instance and copying its attributes
 * into a SubjectAttributes object. isResponsible only checks that the artifact parameter is
 * present. authenticate matches the artifact against each instance name, falling back to the
 * default STORK category, then asks getMOAIDClient for a client pointed at that instance's
 * configured address. For https addresses, getSSLSocketFactory builds a socket factory from the
 * instance's client and trust key stores and keeps it in a static per-instance cache.
 */
package at.gv.egiz.moodle.eidconnector.auth.impl.at;

import asit.common.Utils;
import asit.moa.client.exception.ClientException;

import at.gv.egiz.moodle.eidconnector.EIDConnectorException;
import at.gv.egiz.moodle.eidconnector.ErrorCode;
import at.gv.egiz.moodle.eidconnector.auth.AuthenticationProvider;
import at.gv.egiz.moodle.eidconnector.auth.data.SubjectAttributes;
import at.gv.egiz.moodle.eidconnector.core.config.Configuration;
import at.gv.egiz.moodle.eidconnector.logging.StatisticLoggerProvider;
import at.gv.egiz.moodle.eidconnector.webapp.struts.Constants;
import at.iaik.commons.data.ssl.KeyStore;
import at.iaik.commons.moa.ClientFactory;
import at.iaik.commons.moa.id.generic.GenericMOAIDClient;
import at.iaik.commons.util.CryptUtil;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.IOUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.WebAppUtil;
import at.iaik.commons.xmlschema.saml.AgeOverData;
import at.iaik.commons.xmlschema.saml.SAMLAssertion;

import iaik.utils.Base64Exception;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The MOA-ID authentication provider implementation acting as client to MOA.
 * The access data for the MOA server is taken from the MOA-ID properties of the
 * respective instance.
 * 
 * @see at.gv.egiz.moodle.eidconnector.auth.AuthenticationProvider
 * 
 */
public class AustrianAuthProviderImpl implements AuthenticationProvider {

  /** The log. */
  private final Logger log = LoggerFactory.getLogger(AustrianAuthProviderImpl.class);

  /**
   * Request parameter that carries the artifact, read by both isResponsible and authenticate.
   */
  private static final String SAML_ARTIFACT_REQUEST_PARAMETER = "SAMLArtifact";

  /**
   * Names of instances whose missing key store warning was already written; static, so the warning
   * appears once per instance for all provider objects in the class loader.
   */
  private static Set<String> alreadyLogged = new HashSet<>();

  /**
   * Static cache of socket factories keyed by instance name; entries are only added when both key
   * stores are valid and are never removed.
   */
  private static Hashtable<String, SSLSocketFactory> sslSocketFactoryInstances = new Hashtable<>();

  /**
   * Returns a {@link GenericMOAIDClient} instance that is configured
   * according to the MOA-ID properties of the given instance.
   * 
   * @param instance
   *          the name of the MOA-ID instance that provided the SAML artifact
   * @return the configured client, or <code>null</code> if it could not be
   *         instantiated
   */
  public GenericMOAIDClient getMOAIDClient(String instance) {
    // Errors are logged, not thrown, so callers can get null if the factory call fails.
    GenericMOAIDClient moaidclient = null;
    try {
      this.log.debug("Instantiating MOAIDFilterCient.");
      moaidclient = ClientFactory.getGenericMOAIDClient();
      String getAuthDataURL = Configuration.getMOAIDProperty(instance, "getauthenticationdata.url");
      moaidclient.setDefaultAddress(getAuthDataURL);
      this.log.debug("Setting authDataURL = " + getAuthDataURL);

      // Only https addresses get a custom socket factory; a malformed or missing URL throws here
      // and ends in the catch below.
      if ("https".equalsIgnoreCase(new URL(getAuthDataURL).getProtocol())) {
        this.log.debug("SSL connection detected.");

        SSLSocketFactory sslsocketfactory = this.getSSLSocketFactory(instance);

        // Null means the key stores were unusable, so the client keeps its default socket factory.
        if (sslsocketfactory != null) {
          moaidclient.setSSLSocketFactory(sslsocketfactory);
        }
      }
    }
    catch (Exception e) {
      this.log.error("Error instantiating MOA-ID client.", e);
    }
    return moaidclient;
  }

  /**
   * Each call re-reads the resource named by keystore.uri; password and type come from the same
   * instance's properties.
   */
  public KeyStore getClientKeyStore(String instance) throws IOException {
    KeyStore clientKeyStore = new KeyStore();
    byte[] keyStoreData = IOUtil.toByteArray(IOUtil.getResourceAsStream(Configuration.getMOAIDProperty(instance, "keystore.uri")));
    clientKeyStore.setData(keyStoreData);
    clientKeyStore.setPassword(Configuration.getMOAIDProperty(instance, "keystore.password"));
    clientKeyStore.setType(Configuration.getMOAIDProperty(instance, "keystore.type"));
    this.log.debug("Returning client key store.");
    return clientKeyStore;
  }

  public KeyStore getTrustKeyStore(String instance) throws IOException {
    KeyStore trustKeyStore = new KeyStore();
    byte[] trustStoreData = IOUtil.toByteArray(IOUtil.getResourceAsStream(Configuration.getMOAIDProperty(instance, "truststore.uri")));
    trustKeyStore.setData(trustStoreData);
    trustKeyStore.setPassword(Configuration.getMOAIDProperty(instance, "truststore.password"));
    trustKeyStore.setType(Configuration.getMOAIDProperty(instance, "truststore.type"));
    this.log.debug("Returning trust key store.");
    return trustKeyStore;
  }

  /**
   * Synchronized on this provider object; the first call per instance loads both stores and builds
   * the factory, later calls return the cached one.
   */
  protected synchronized SSLSocketFactory getSSLSocketFactory(String instance) throws Exception {
    if (sslSocketFactoryInstances.get(instance) == null) {
      KeyStore clientKeyStore = this.getClientKeyStore(instance);
      KeyStore trustKeyStore = this.getTrustKeyStore(instance);
      SSLSocketFactory sslSocketFactory = null;

      // Both stores must be present and valid; one missing store is enough to skip SSL setup.
      if ((clientKeyStore == null) || !clientKeyStore.isValid() || (trustKeyStore == null) || !trustKeyStore.isValid()) {
        if (!AustrianAuthProviderImpl.alreadyLogged.contains(instance)) {
          this.log.warn("In order to fetch authentication data via ssl both client key store and trusted key store have to be provided for instance \"" + instance + "\". " + "Ignore this message if authentication data is retrieved via non ssl.");
          AustrianAuthProviderImpl.alreadyLogged.add(instance);
        }

        // Nothing is cached on this path, so every later call reloads both stores and checks them
        // again.
        return null;
      }
      this.log.debug("Creating SSLSocketFactory for instance \"" + instance + "\".");

      // The factory is built from the raw bytes, passwords and types of the two stores, wrapped in
      // fresh streams.
      sslSocketFactory = Utils.configureHTTPSConnection(new ByteArrayInputStream(clientKeyStore.getData()), clientKeyStore.getPassword(), clientKeyStore.getType(), new ByteArrayInputStream(trustKeyStore.getData()), trustKeyStore.getPassword(), trustKeyStore.getType());

      sslSocketFactoryInstances.put(instance, sslSocketFactory);
    }
    return sslSocketFactoryInstances.get(instance);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SubjectAttributes authenticate(HttpServletRequest request) throws EIDConnectorException {

    //
    // get SAML artifact parameter
    //
    String samlArtifact = request.getParameter(SAML_ARTIFACT_REQUEST_PARAMETER);
    // A missing or empty artifact fails with AUTH_PROVIDER_ERROR before any instance is queried.
    if (MiscUtil.isEmpty(samlArtifact)) {
      // Checked before any configuration is read, so an empty parameter fails fast.
      throw new EIDConnectorException(ErrorCode.AUTH_PROVIDER_ERROR, "Missing request parameter \"" + SAML_ARTIFACT_REQUEST_PARAMETER + "\"");
    }

    //
    // try to find according instance, fall back to default instance (i.e.
    // "stork")
    //
    String[] instances = Configuration.getMOAIDInstanceNames();
    // Used when no instance matches the artifact, including when no instances are configured.
    String originatingInstance = Constants.DEFAULT_STORK_MOA_ID_CATEGORY_NAME;
    for (String instance : instances) {
      this.log.debug("Evaluating instance \"" + instance + "\" for responsibility.");
      try {
        // The first matching instance wins, so the configured order decides between instances that
        // would both match.
        if (WebAppUtil.isArtifactFromSourceID(samlArtifact, instance)) {
          originatingInstance = instance;
          break;
        }
      }
      catch (Base64Exception e) {
        // A decoding error stops the whole search instead of trying the remaining instances.
        throw new EIDConnectorException(ErrorCode.AUTH_PROVIDER_ERROR, "Error decoding SAML artifact \"" + samlArtifact + "\".");
      }
      catch (NoSuchAlgorithmException e) {
        throw new EIDConnectorException(ErrorCode.AUTH_PROVIDER_ERROR, "Error instanciating digest algorithm.", e);
      }
    }

    this.log.debug("SAML artifact \"" + samlArtifact + "\" originates from instance \"" + originatingInstance + "\".");

    SAMLAssertion samlAssertion;
    try {
      // The client is rebuilt on each call, but its socket factory comes from the per-instance
      // cache.
      GenericMOAIDClient client = this.getMOAIDClient(originatingInstance);
      client.setSAMLArtifact(samlArtifact);
      samlAssertion = client.getAuthenticationData();
    }
    catch (ClientException e) {
      // Client failures are wrapped with the client's message kept in the text.
      throw new EIDConnectorException(ErrorCode.AUTH_PROVIDER_ERROR, "Error retrieving authentication data (" + e.getMessage() + ")", e);
    }

    SubjectAttributes sa = new SubjectAttributes();

    // age is either taken from STORK subject attributes or calculated from date
    // of birth (depending on configuration)
    if (Configuration.isForceAgeCalculationEnabled() == false) {
      if (samlAssertion.getAge() != null) {
        sa.setAgeValue(samlAssertion.getAge());
      }
    }
    else {
      this.log.warn("Age is going to be calculated from date of birth instead of using the respective STORK subject attribute.");
    }

    if (samlAssertion.getDateOfBirth() != null) {
      sa.setDateOfBirthValue(samlAssertion.getDateOfBirth());

      // age not yet known -> calculate age from date of birth and date of issue
      if (samlAssertion.getDateOfIssue() != null) {
        // The issue date becomes the validity date of the attributes even when age is not
        // calculated.
        sa.setValidAt(samlAssertion.getDateOfIssue());
        // Age is only calculated when both birth and issue dates exist; for example, with forced
        // calculation and no issue date, age stays unset.
        if (sa.getAge() == null) {
          sa.setAgeValue(DateTimeUtil.calcAge(samlAssertion.getDateOfBirth(), samlAssertion.getDateOfIssue()));
        }
      }
    }

    // Each age-over entry is added separately, keeping the assertion's order.
    if (samlAssertion.getIsAgeOver() != null) {
      AgeOverData[] ageOverData = samlAssertion.getIsAgeOver();
      for (AgeOverData ageOver : ageOverData) {
        sa.addIsAgeOver(ageOver);
      }
    }

    if (samlAssertion.getNationalityCode() != null) {
      sa.set(SubjectAttributes.NATIONALITY, String.valueOf(samlAssertion.getNationalityCode()));
    }
    else {
      // fall back to static configuration value
      String nationalityCode = Configuration.getMOAIDNationalityCode(originatingInstance);
      // If neither the assertion nor the instance configuration gives a nationality, the attribute
      // is left unset.
      if (nationalityCode != null) {
        this.log.debug("Nationality code not given by MOA, assuming default value for instance \"{}\": {}", originatingInstance, nationalityCode);
        sa.set(SubjectAttributes.NATIONALITY, nationalityCode);
      }
    }

    if (samlAssertion.getCitizenQAAlevel() != null) {
      sa.set(SubjectAttributes.CITIZEN_QAA_LEVEL, String.valueOf(samlAssertion.getCitizenQAAlevel()));
    }
    else {
      // fall back to static configuration value
      Integer level = Configuration.getMOAIDQAALevel(originatingInstance);
      // The configured level is stored as text, the same form as a level taken from the assertion.
      if (level != null) {
        this.log.debug("Citizen QAA level not given by MOA, assuming default value for instance \"" + originatingInstance + "\": " + level);
        sa.set(SubjectAttributes.CITIZEN_QAA_LEVEL, String.valueOf(level));
      }
    }

    // Title and pseudonym are only null-checked, while the name fields below also skip empty
    // strings.
    if (samlAssertion.getTitle() != null) {
      sa.set(SubjectAttributes.TITLE, samlAssertion.getTitle());
    }

    if (samlAssertion.getPseudonym() != null) {
      sa.set(SubjectAttributes.PSEUDONYM, samlAssertion.getPseudonym());
    }

    // The identifier set here is later hashed with SHA and Base64-encoded for the statistics
    // record, so the plain value is never logged.
    if (MiscUtil.isNotEmpty(samlAssertion.getNameIdentifier())) {
      sa.setEIdentifier(samlAssertion.getNameIdentifier());
    }

    if (MiscUtil.isNotEmpty(samlAssertion.getNameQualifier())) {
      sa.set(SubjectAttributes.EQUALIFIER, samlAssertion.getNameQualifier());
    }

    if (MiscUtil.isNotEmpty(samlAssertion.getGivenName())) {
      sa.setGivenName(samlAssertion.getGivenName());
    }

    if (MiscUtil.isNotEmpty(samlAssertion.getFamilyName())) {
      sa.setSurName(samlAssertion.getFamilyName());
    }

    //
    // log MOA transaction
    //
    StatisticLoggerProvider.getInstance().log(
        /* timestamp */
        new Date(),
        /* eid process */
        originatingInstance,
        /* consumer url */
        Configuration.getMoodleProperty("moodle.ticket.consumer.service"),
        /* bPk */
        MiscUtil.isNotEmpty(sa.getEIdentifier()) ? CryptUtil.calcBase64Hash(sa.getEIdentifier().getBytes(), "SHA") : null,
        /* nationality */
        sa.get(SubjectAttributes.NATIONALITY),
        /* citizen QAA level */
        sa.getQAALevelValue(),
        /* age */
        sa.getAgeValue(),
        /* BKU URL */
        samlAssertion.getBkuURL(),
        /* issuer/registry */
        samlAssertion.getNameQualifier());

    //
    // mark attributes as already logged
    //
    sa.setAlreadyLogged(true);

    // The statistics record has already been written and the attributes carry the logged flag.
    return sa;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isResponsible(HttpServletRequest request) throws EIDConnectorException {
    // Only checks that the parameter is present and non-empty; the artifact is not decoded or
    // matched to an instance here.
    return MiscUtil.isNotEmpty(request.getParameter(SAML_ARTIFACT_REQUEST_PARAMETER));
  }
}
