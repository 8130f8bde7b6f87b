package at.gv.egiz.moodle.eidconnector.data.ap;

import at.gv.egiz.moodle.eidconnector.core.config.Configuration;
import at.gv.egiz.moodle.eidconnector.data.MoodleUser;
import at.gv.egiz.moodle.eidconnector.webapp.util.WebAppUtil;
import at.iaik.commons.util.HibernateUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.ToStringUtil;

import iaik.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.time.StopWatch;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

/**
 * Application point for persistence API used to find and store instances of
 * {@link MoodleUser}.
 */
public final class MoodleUserAP {

  /** Log4j logger instance. */
  private static final Logger LOG = Logger.getLogger(MoodleUserAP.class);

  public static final String MOODLE_AUTH_TYPE_STORK = "stork";

  // hide constructor of utility class.
  private MoodleUserAP() {

  }

  /**
   * Finds all users matching the provided search criterions.
   *
   * @param criterions the search criterions.
   * @return the list of matching {@link MoodleUser MoodleUsers}.
   */
  public static List<MoodleUser> findUsersByCriterion(final Criterion... criterions) {

    Transaction tx = null;
    List<MoodleUser> result = null;

    StopWatch sw = new StopWatch();
    sw.start();

    try {
      Session session = HibernateUtil.getCurrentSession(Configuration.HBM_NAME_MOODLE);

      tx = session.beginTransaction();
      Criteria criteria = session.createCriteria(MoodleUser.class);
      if (MiscUtil.isNotEmpty(criterions)) {
        LOG.debug("Looking for user(s) (criterion(s) = "
          + ToStringUtil.toString(criterions) + ").");
        for (Criterion criterion : criterions) {
          criteria.add(criterion);
        }
      }

      LOG.debug("Effective criteria: " + criteria.toString());
      result = criteria.list();

      tx.commit();

      sw.stop();
      LOG.debug("Found " + result.size()
              + " user(s). Query time: "
              + sw.getTime() + "ms.");
    } catch (HibernateException hex) {
      LOG.error(hex);
      if (tx != null) {
        LOG.debug("Initiating rollback.");
        try {
          tx.rollback();
        } catch (HibernateException rollbackFailed) {
          LOG.error("Rollback failed (reason: "
                  + rollbackFailed.getMessage() + ")");
        }
      }
      sw.stop();
      LOG.debug("Transaction aborted after " + sw.getTime() + "ms.");
      throw hex;
    }

    return result;
  }

  /**
   * Finds a user according to the given search criterions.
   *
   * @param criterions the search criterions.
   * @return the matching {@link MoodleUser}, or <code>null</code>
   *   if there is none. 
   */
  protected static MoodleUser findUserByCriterion(final Criterion... criterions) {
    MiscUtil.assertNotEmpty(criterions, "Criterions");

    Transaction tx = null;
    MoodleUser result = null;

    StopWatch sw = new StopWatch();
    sw.start();

    try {
      Session session = HibernateUtil.getCurrentSession(Configuration.HBM_NAME_MOODLE);

      tx = session.beginTransaction();
      Criteria criteria = session.createCriteria(MoodleUser.class);
      if (MiscUtil.isNotEmpty(criterions)) {
        LOG.debug("Looking for user (criterion(s) = "
          + ToStringUtil.toString(criterions) + ").");
        for (Criterion criterion : criterions) {
          criteria.add(criterion);
        }
      }
      LOG.debug("Effective criteria: " + criteria.toString());

      result = (MoodleUser) criteria.uniqueResult();

      tx.commit();

      sw.stop();
      LOG.debug((result != null ? "Found user." : "Unable to find user.")
              + " Query time: " + sw.getTime() + "ms.");

    } catch (HibernateException hex) {
      LOG.error(hex);
      if (tx != null) {
        LOG.debug("Initiating rollback.");
        try {
          tx.rollback();
        } catch (HibernateException rollbackFailed) {
          LOG.error("Rollback failed (reason: "
                  + rollbackFailed.getMessage() + ")");
        }
      }
      sw.stop();
      LOG.debug("Transaction aborted after " + sw.getTime() + "ms.");
      throw hex;
    }

    return result;
  }

  /**
   * Finds a user by his ID.
   *
   * @param id the user ID.
   * @return the matching {@link MoodleUser}, or <code>null</code>
   *   if there is none. 
   */
  public static MoodleUser findUserById(final int id) {
    MiscUtil.assertNotNull(id, "id");

    return findUserByCriterion(Restrictions.eq("id", id));
  }

  /**
   * Finds a user by his username.
   *
   * @param username the username.
   * @return the matching {@link MoodleUser}, or <code>null</code>
   *   if there is none. 
   */
  public static MoodleUser findUserByUsername(final String username) {
    MiscUtil.assertNotNull(username, "username");

    return findUserByCriterion(Restrictions.eq("username", username));
  }

  /**
   * Finds a {@link MoodleUser} which has {@link MoodleUser#getAuth() auth}
   * type {@link #MOODLE_AUTH_TYPE_STORK}. The user's
   * {@link MoodleUser#getUsername() username} is expected to be equal to
   * the hex encoded message digest calculated from the user's {@code
   * eIdentifier}.
   * <p>If multiple users match these criterions, an exception is thrown.
   *
   * @param eIdentifier the eIdentifier of the user.
   * @return the matching {@link MoodleUser}, or <code>null</code>
   *   if there is none. 
   * @throws NoSuchAlgorithmException if the digest algorithm is not supported
   *   by the runtime.
   * @throws UnsupportedEncodingException if the encoding is not supported
   *   by the runtime.
   */
  public static MoodleUser findSTORKUserByEIdentifier(
    final String eIdentifier) throws NoSuchAlgorithmException,
    UnsupportedEncodingException {
    MiscUtil.assertNotNull(eIdentifier, "eIdentifier");

    String hexDigest = WebAppUtil.calculateDigestFromEIdentifier(eIdentifier);
    LOG.debug("Trying to find Moodle STORK user with username "
            + "(derived from eIdentifier) \"" + hexDigest + "\".");

    return findUserByCriterion(
            Restrictions.eq("username", hexDigest),
            Restrictions.eq("auth", MOODLE_AUTH_TYPE_STORK));
  }

  /**
   * Finds a user by his username and password. The supplied password
   * is hashed using the given salts and the algorithm returned by
   * {@code Configuration.getMoodleProperty(
   *  "moodle.hash.algorithm.password")}. 
   *
   * @param username the username.
   * @param password the password.
   * @return the matching {@link MoodleUser}, or <code>null</code>
   *   if there is none. 
   *
   * @see Configuration#getMoodleProperty(String)
   * @see Configuration#getMoodleAccountSalts()
   */
  public static MoodleUser findUserByUsernameAndPassword(
    final String username, final String password) {
    MiscUtil.assertNotNull(username, "username");
    MiscUtil.assertNotNull(password, "password");

    String[] configSalts = Configuration.getMoodleAccountSalts();
    if (configSalts == null) {
      configSalts = new String[] {};
    }

    // add the empty string to take care of the case when no salt will be used.
    ArrayList<String> saltsList = new ArrayList<String>(
            configSalts.length + 1);
    saltsList.add("");
    for (String salt : configSalts) {
      if (MiscUtil.isNotEmpty(salt)) {
        saltsList.add(salt);
      }
    }

    String oldCharset = Configuration.getMoodleOldCharset();
    String legacyPassword = null;
    if (MiscUtil.isNotEmpty(oldCharset)) {
      try {
        legacyPassword = new String(password.getBytes(oldCharset), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        LOG.error("Error converting legacy password.", e);
      }
    }

    for (String salt : saltsList.toArray(new String[saltsList.size()])) {
      LOG.debug("Calculating message digest ("
        + Configuration.getMoodleProperty(
          "moodle.hash.algorithm.password")
        + ") from password (salt " + (salt.isEmpty() ? "not " : "")
        + "used).");
      
      // calculate hash of: password+salt.
      byte[] digest = null;
      byte[] legacyDigest = null;
      try {
        MessageDigest md = MessageDigest
          .getInstance(Configuration.getMoodleProperty(
            "moodle.hash.algorithm.password"));
        digest = md.digest((password + salt).getBytes("UTF-8"));
        if (MiscUtil.isNotEmpty(legacyPassword)) {
          md.reset();
          legacyDigest = md.digest((legacyPassword + salt).getBytes("UTF-8"));
        }
      } catch (UnsupportedEncodingException e) {
        LOG.error(e);
      } catch (NoSuchAlgorithmException e) {
        LOG.error(e);
      }

      String hexDigest = Util.toString(digest, "").toLowerCase();
      String legacyHexDigest = null;
      if (MiscUtil.isNotEmpty(legacyPassword)) {
        legacyHexDigest = Util.toString(legacyDigest, "")
          .toLowerCase();
      }

      // find user by the calculated digest
      MoodleUser moodleUser = findUserByCriterion(
        Restrictions.eq("username", username),
        Restrictions.eq("hashOfPassword", hexDigest));

      if (moodleUser == null && MiscUtil.isNotEmpty(legacyHexDigest)) {
        LOG.debug("User not found. Trying legacy password version ("
                + oldCharset + ").");
        moodleUser = findUserByCriterion(
          Restrictions.eq("username", username),
          Restrictions.eq("hashOfPassword", legacyHexDigest));
      }

      if (moodleUser != null) {
        return moodleUser;
      }
    }

    return null;
  }

}
