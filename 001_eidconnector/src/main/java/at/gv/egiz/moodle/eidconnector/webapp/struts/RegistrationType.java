package at.gv.egiz.moodle.eidconnector.webapp.struts;

/**
 * The type of registration, i.e. connecting to an existing Moodle account
 * or creating a new Moodle account.
 * 
 */
public enum RegistrationType {
  
  /**
   * Has no meaning of its own. submit treats every value other than NEW_ACCOUNT as connecting to
   * an existing account.
   */
  UNKNOWN,
  
  /**
   * Existing Moodle account.
   */
  EXISTING_ACCOUNT,
  
  /**
   * New Moodle account.
   */
  NEW_ACCOUNT;

}
