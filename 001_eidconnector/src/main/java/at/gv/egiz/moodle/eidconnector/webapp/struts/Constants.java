package at.gv.egiz.moodle.eidconnector.webapp.struts;

/**
 * Defines webapp-related constants used at several points in application.
 * 
 */
public final class Constants {

  /**
   * Forward names looked up with findForward; each must match a forward defined in the Struts
   * mapping.
   */
  public static final String FWD_CANCEL = "cancel";
  public static final String FWD_STATUS = "status";
  public static final String FWD_NEW_REGISTRATION = "newRegistration";
  public static final String FWD_LEAVE_CONNECTOR = "leaveConnector";
  
  /**
   * This is where the subject attributes returned by the eid authentication 
   * component are stored within the web session.
   */
  public static final String SESS_SUBJECT_ATTRIBUTES = 
    "session:at.gv.egiz.moodle.eidconnector.auth.data.SubjectAttributes:subjectAttributes";
  
  /**
   * The moodle category name of stork users.
   */
  public static final String DEFAULT_STORK_MOA_ID_CATEGORY_NAME = 
    "stork";
  
  /**
   * Holds only constants and is never instantiated.
   */
  private Constants() {
    super();
    
  }

}
