/*
 * Reads EIDMoodleUserMapping rows through Hibernate criteria queries, each run in its own
 * transaction on the current session that HibernateUtil returns for
 * Configuration.HBM_NAME_EID_CONNECTOR. findMappingsByCriterion returns a list,
 * findMappingByCriterion a single row, and the two public lookups build one equality restriction
 * and pass it to the single-row query. Both queries follow the same order: begin a transaction,
 * add criteria, run the query and commit. On a HibernateException they log it, try a rollback
 * whose own failure is only logged, then rethrow the original exception.
 */
package at.gv.egiz.moodle.eidconnector.data.ap;

import at.gv.egiz.moodle.eidconnector.core.config.Configuration;
import at.gv.egiz.moodle.eidconnector.data.EIDMoodleUserMapping;
import at.iaik.commons.util.HibernateUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.ToStringUtil;

import java.util.List;

import org.apache.commons.lang.time.StopWatch;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public final class EIDMoodleUserMappingAP
{
  private final static Logger LOG = Logger.getLogger(EIDMoodleUserMappingAP.class);

  /**
   * Private so the class, which has only static members, cannot be instantiated.
   */
  private EIDMoodleUserMappingAP(){}
  
  /**
   * With no arguments nothing is added to the criteria, so every mapping is returned; several
   * criteria are combined with AND, because Criteria.add conjoins them.
   */
  public static List<EIDMoodleUserMapping> findMappingsByCriterion(Criterion...criterions){
    Transaction tx = null;
    List<EIDMoodleUserMapping> result = null;

    StopWatch sw = new StopWatch();
    sw.start();
    try {
      Session session = HibernateUtil.getCurrentSession(Configuration.HBM_NAME_EID_CONNECTOR);
      tx = session.beginTransaction();

      Criteria criteria = session.createCriteria(EIDMoodleUserMapping.class);
      if(MiscUtil.isNotEmpty(criterions)){
        LOG.debug("Looking for user mapping(s) " + 
            "(criterion(s) = " + ToStringUtil.toString(criterions) + ").");
        for(Criterion criterion : criterions){
          criteria.add(criterion);
        }
      }
      LOG.debug("Effective criteria: " + criteria.toString());
      
      result = criteria.list();
      tx.commit();
      sw.stop();
      LOG.debug(
          "Found " +result.size()+ " user mapping(s). " + 
          "Query time: " + sw.getTime() + "ms.");
      return result;
    }
    catch (HibernateException hex) {
      LOG.error(hex);
      if (tx != null) {
        LOG.debug("Initiating rollback.");
        try{
          tx.rollback();
        }catch (HibernateException rollbackFailed) {
          LOG.error("Rollback failed (reason: "+rollbackFailed.getMessage()+")");
        }
      }
      // Stopped on this path as well, so the aborted-transaction log reports the time up to the
      // rollback.
      sw.stop();
      LOG.debug("Transaction aborted after " + sw.getTime() + "ms.");
      throw hex;
    }
  }
  
  /**
   * Unlike the list variant, this one requires at least one criterion, checked before any session
   * or transaction is touched.
   */
  protected static EIDMoodleUserMapping findMappingByCriterion(Criterion...criterions){
    MiscUtil.assertNotEmpty(criterions, "Criterions");

    Transaction tx = null;
    EIDMoodleUserMapping result = null;

    StopWatch sw = new StopWatch();
    sw.start();
    try {
      Session session = HibernateUtil.getCurrentSession(Configuration.HBM_NAME_EID_CONNECTOR);
      tx = session.beginTransaction();

      Criteria criteria = session.createCriteria(EIDMoodleUserMapping.class);
      if(MiscUtil.isNotEmpty(criterions)){
        LOG.debug("Looking for user mapping " + 
            "(criterion(s) = " + ToStringUtil.toString(criterions) + ").");
        for(Criterion criterion : criterions){
          criteria.add(criterion);
        }
      }
      LOG.debug("Effective criteria: " + criteria.toString());
      
      // uniqueResult yields null when no row matches and throws a HibernateException when more
      // than one does, which the catch below rolls back and rethrows.
      result = (EIDMoodleUserMapping)criteria.uniqueResult();
      tx.commit();
      sw.stop();
      LOG.debug(
          (result!=null?"Found user mapping.":"Unable to find user mapping.") + 
          " Query time: " + sw.getTime() + "ms.");
      return result;
    }
    catch (HibernateException hex) {
      LOG.error(hex);
      if (tx != null) {
        LOG.debug("Initiating rollback.");
        try{
          tx.rollback();
        }catch (HibernateException rollbackFailed) {
          LOG.error("Rollback failed (reason: "+rollbackFailed.getMessage()+")");
        }
      }
      sw.stop();
      LOG.debug("Transaction aborted after " + sw.getTime() + "ms.");
      throw hex;
    }    
  }
  
  public static EIDMoodleUserMapping findMappingById(long id){
    MiscUtil.assertNotNull(id, "id");
    return EIDMoodleUserMappingAP.findMappingByCriterion(Restrictions.eq("id",id));
  }

  /**
   * The restriction uses the entity property name eIdentifier, not the column name eid; since that
   * column is unique, at most one row can match.
   */
  public static EIDMoodleUserMapping findMappingByEIdentifier(
      String eIdentifier){
    MiscUtil.assertNotNull(eIdentifier, "eIdentifier");
    return EIDMoodleUserMappingAP.findMappingByCriterion(Restrictions.eq("eIdentifier", eIdentifier));
  }
}
