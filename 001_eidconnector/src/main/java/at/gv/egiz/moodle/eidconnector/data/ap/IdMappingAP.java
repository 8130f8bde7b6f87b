/*
 * Looks up single IdMapping rows with Hibernate criteria, either by name identifier, by given
 * names, family name and date of birth, or by all four together. Each public method builds
 * equality restrictions on those property names and hands them to findIdMappingByCriterion. That
 * method runs the query in its own transaction on the current session for
 * Configuration.HBM_NAME_EID_CONNECTOR and commits. On a HibernateException it logs the error with
 * its stack trace, attempts a rollback and rethrows.
 */
package at.gv.egiz.moodle.eidconnector.data.ap;

import at.gv.egiz.moodle.eidconnector.core.config.Configuration;
import at.gv.egiz.moodle.eidconnector.data.IdMapping;
import at.iaik.commons.util.HibernateUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.ToStringUtil;

import java.util.Date;

import org.apache.commons.lang.time.StopWatch;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdMappingAP {
  private static Logger LOG = LoggerFactory.getLogger(IdMappingAP.class);

  /**
   * Protected and shared by the public lookups; at least one criterion is required, checked before
   * a transaction begins.
   */
  protected static IdMapping findIdMappingByCriterion(Criterion... criterions) {
    MiscUtil.assertNotEmpty(criterions, "Criterions");

    Transaction tx = null;
    IdMapping result = null;

    StopWatch sw = new StopWatch();
    sw.start();
    try {
      Session session = HibernateUtil.getCurrentSession(Configuration.HBM_NAME_EID_CONNECTOR);
      tx = session.beginTransaction();

      Criteria criteria = session.createCriteria(IdMapping.class);
      if (MiscUtil.isNotEmpty(criterions)) {
        LOG.debug("Looking for id mapping (criterion(s) = " + ToStringUtil.toString(criterions) + ").");
        for (Criterion criterion : criterions) {
          criteria.add(criterion);
        }
      }
      LOG.debug("Effective criteria: " + criteria.toString());

      // Returns null when nothing matches; more than one match raises a HibernateException, which
      // the catch below handles.
      result = (IdMapping) criteria.uniqueResult();
      tx.commit();
      sw.stop();
      LOG.debug(
              (result != null ? "Found id mapping." : "Unable to find any id mapping.") +
              " Query time: " + sw.getTime() + "ms.");
      return result;
    }
    catch (HibernateException hex) {
      // Passing the exception as the last argument makes the logger record its stack trace along
      // with the message.
      LOG.error("Error searching for id mapping.", hex);
      if (tx != null) {
        LOG.debug("Initiating rollback.");
        try {
          tx.rollback();
        }
        catch (HibernateException rollbackFailed) {
          LOG.error("Rollback failed (reason: " + rollbackFailed.getMessage() + ")");
        }
      }
      sw.stop();
      LOG.debug("Transaction aborted after " + sw.getTime() + "ms.");
      throw hex;
    }
  }

  public static IdMapping findIdMappingByNameIdentifier(String nameIdentifier) {
    MiscUtil.assertNotNull(nameIdentifier, "nameIdentifier");
    return findIdMappingByCriterion(Restrictions.eq("nameIdentifier", nameIdentifier));
  }

  /**
   * All three values must match exactly; if two mappings share the same names and birth date, the
   * single-row query fails instead of picking one.
   */
  public static IdMapping findIdMappingByPersonData(
          String givenNames, String familyName, Date dateOfBirth) {
    MiscUtil.assertNotNull(givenNames, "givenNames");
    MiscUtil.assertNotNull(familyName, "familyName");
    MiscUtil.assertNotNull(dateOfBirth, "dateOfBirth");
    return IdMappingAP.findIdMappingByCriterion(
            Restrictions.and(
            Restrictions.and(
            Restrictions.eq("givenNames", givenNames),
            Restrictions.eq("familyName", familyName)),
            Restrictions.eq("dateOfBirth", dateOfBirth)));
  }

  /**
   * Nested ANDs make all four equalities required, so mappings that share names and birth date are
   * told apart by nameIdentifier.
   */
  public static IdMapping findIdMappingByPersonDataAndIdentifier(
          String givenNames, String familyName, Date dateOfBirth, String nameIdentifier) {
    MiscUtil.assertNotNull(givenNames, "givenNames");
    MiscUtil.assertNotNull(familyName, "familyName");
    MiscUtil.assertNotNull(dateOfBirth, "dateOfBirth");
    MiscUtil.assertNotNull(nameIdentifier, "nameIdentifier");
    return IdMappingAP.findIdMappingByCriterion(
            Restrictions.and(
            Restrictions.and(
            Restrictions.eq("givenNames", givenNames),
            Restrictions.eq("familyName", familyName)),
            Restrictions.and(
            Restrictions.eq("dateOfBirth", dateOfBirth),
            Restrictions.eq("nameIdentifier", nameIdentifier))));
  }
}
