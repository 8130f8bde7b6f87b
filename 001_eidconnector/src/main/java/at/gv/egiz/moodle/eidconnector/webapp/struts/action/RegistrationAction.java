package at.gv.egiz.moodle.eidconnector.webapp.struts.action;

import at.gv.egiz.moodle.eidconnector.auth.data.SubjectAttributes;
import at.gv.egiz.moodle.eidconnector.auth.data.SubjectAttributesStore;
import at.gv.egiz.moodle.eidconnector.core.config.Configuration;
import at.gv.egiz.moodle.eidconnector.data.EIDMoodleUserMapping;
import at.gv.egiz.moodle.eidconnector.data.MoodleUser;
import at.gv.egiz.moodle.eidconnector.data.ap.EIDMoodleUserMappingAP;
import at.gv.egiz.moodle.eidconnector.data.ap.MoodleUserAP;
import at.gv.egiz.moodle.eidconnector.webapp.struts.Constants;
import at.gv.egiz.moodle.eidconnector.webapp.struts.RegistrationType;
import at.gv.egiz.moodle.eidconnector.webapp.struts.form.RegistrationForm;
import at.gv.egiz.moodle.eidconnector.webapp.util.WebAppUtil;
import at.iaik.commons.util.HibernateUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.ToStringUtil;

import java.io.IOException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.lang.BooleanUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Action class that handles all actions during user registration.
 * 
 */
public class RegistrationAction extends CommonAction {

  private final Logger log = Logger.getLogger(RegistrationAction.class);

  /**
   * Preselects NEW_ACCOUNT in the form. Without subject attributes in the session, the session is
   * cleaned up and the user is sent out of the connector.
   */
  public ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
      throws NoSuchAlgorithmException, IOException {
    log.debug("Preparing registration form.");
    
    HttpSession session = request.getSession();
    
    // Is there anything to do? There must be subject attributes within the session.
    if (session.getAttribute(Constants.SESS_SUBJECT_ATTRIBUTES) == null) {
      WebAppUtil.cleanUpSession(session);      
      return prepareMessagePage(mapping, request, "errors.nosubjectattributesfound", Constants.FWD_LEAVE_CONNECTOR);
    }
    
    RegistrationForm rf = (RegistrationForm) form;
    rf.setRegistrationType(RegistrationType.NEW_ACCOUNT.name());

    return mapping.getInputForward();
  }

  /**
   * Only redisplays the input page; nothing is validated or stored.
   */
  public ActionForward updateForm(ActionMapping mapping, ActionForm form, 
      HttpServletRequest request, HttpServletResponse response) {
    HttpSession session = request.getSession();
    
    // Is there anything to do? There must be subject attributes within the session.
    if (session.getAttribute(Constants.SESS_SUBJECT_ATTRIBUTES) == null) {
      WebAppUtil.cleanUpSession(session);      
      return prepareMessagePage(mapping, request, "errors.nosubjectattributesfound", Constants.FWD_LEAVE_CONNECTOR);
    }

    return mapping.getInputForward();    
  }
  
  public ActionForward submit(ActionMapping mapping, ActionForm form, 
      HttpServletRequest request, HttpServletResponse response)
      throws NoSuchAlgorithmException, IOException {
    log.trace("Validating registration form.");

    HttpSession session = request.getSession();
    
    // Is there anything to do? There must be subject attributes within the session.
    SubjectAttributes sa = (SubjectAttributes) 
      session.getAttribute(Constants.SESS_SUBJECT_ATTRIBUTES);
    // Unlike init and updateForm, this path leaves the session as it is.
    if (sa == null) {
      return prepareMessagePage(mapping, request, "errors.nosubjectattributesfound", Constants.FWD_LEAVE_CONNECTOR);
    }
    
    // The messages that might result from the validation
    ActionMessages messages = new ActionMessages();

    RegistrationForm registrationForm = (RegistrationForm) form;
    // Trimming comes first, so validation sees the trimmed values.
    registrationForm.trim();
    ActionErrors actionErrors = registrationForm.validate(mapping, request);
    messages.add(actionErrors);
    
    // Is the user registering account or connecting to an existing one?
    boolean createNewAccount = 
      RegistrationType.NEW_ACCOUNT.name().equals(registrationForm.getRegistrationType());
    
    // Security check: Is the creation of new accounts allowed by configuration?
    if (createNewAccount && (!Configuration.isMoodleNewAccountsEnabled())) {
      // This check runs before form errors are reported, so a disallowed new account gets this
      // page even when the form is also invalid.
      return prepareMessagePage(mapping, request, "errors.notallowed", Constants.FWD_LEAVE_CONNECTOR);      
    }
    
    MoodleUser moodleUser = null;
    // Credentials are looked up only when the form itself is valid, so an incomplete form never
    // triggers a database query.
    if (actionErrors.isEmpty()) {
      if (!createNewAccount) {
        // Is an existing Moodle user with specific password?
        moodleUser = MoodleUserAP.findUserByUsernameAndPassword(
            registrationForm.getMoodleUserName(), registrationForm.getMoodlePassword());
        // A deleted account is treated like wrong credentials. A null deleted flag counts as not
        // deleted.
        if ((moodleUser != null) && (!BooleanUtils.isTrue(moodleUser.getDeleted()))) {
          // User was found. Check his auth type.
          String[] allowedAuthTypes = Configuration
              .getMoodleArrayProperty("moodle.allow.auth.types");
          String formattedAllowedAuthTypes = ToStringUtil.toString(allowedAuthTypes, ", ", "\"");
          // The auth type is compared case-insensitively against moodle.allow.auth.types.
          if (!MiscUtil.inIgnoreCase(moodleUser.getAuth(), allowedAuthTypes)) {
            // the user has the wrong auth type
            log.warn("Invalid auth type of Moodle user account " + moodleUser + ". Must be one of ["
                + formattedAllowedAuthTypes + "].");
            messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
                "errors.invalidmoodleauthtype", formattedAllowedAuthTypes));
          }
          
        } else {
          // There is no user with specific username and password.
          log.debug("No active Moodle user account with specific username/password "
              + "was found.");
          messages.add("moodleUserName", new ActionMessage(
              "errors.invalidmoodlecredentials"));
          // The message is literal empty text rather than a resource key, so the password field is
          // flagged without repeating the error text.
          messages.add("moodlePassword", new ActionMessage(
              "", false));
        }        
      }
    }

    if (!messages.isEmpty()) {
      // There have been some validation errors.
      log.debug("Validation failed.");

      // Save action errors and added errors (added by us).
      saveErrors(request, messages);

      // validation errors => Go back to input page and report these errors back
      // to the user.
      return mapping.getInputForward();

    } else {
      // Validation Ok.
      log.debug("Validation ok.");
      
      // For an existing account, moodleUser is non-null and not deleted here, since every other
      // outcome added a message and returned above.
      if (!createNewAccount) {
        EIDMoodleUserMapping eIDMoodleMapping = EIDMoodleUserMappingAP.findMappingByEIdentifier( 
            sa.getEIdentifier() );
        // One mapping per eIdentifier: an existing mapping is pointed at the chosen Moodle user
        // instead of a second one being created.
        if (eIDMoodleMapping == null) {
          // No mapping exists yet. Create a new one.
          log.debug("No existing mapping found. Creating a new mapping.");
          eIDMoodleMapping = new EIDMoodleUserMapping();
          eIDMoodleMapping.setEIdentifier( sa.getEIdentifier() );
          eIDMoodleMapping.setEQualifier( sa.get(SubjectAttributes.EQUALIFIER) );
          
        } else {
          // Mapping already exists. Update its Moodle user id.
          log.debug("Mapping already exists. Updating mapping.");
          
        }
        
        log.debug("Saving moodle user account mapping: " + sa.getEIdentifier() + " -> "
            + moodleUser.getUsername() + " (id=" + moodleUser.getId() + ").");
        eIDMoodleMapping.setMoodleUserId( moodleUser.getId() );
        // The mapping and the Moodle account are written to separate persistence units
        // ("eid-connector" and "moodle"), and the mapping is saved first.
        HibernateUtil.saveOrUpdate(Configuration.HBM_NAME_EID_CONNECTOR, new Object[] {eIDMoodleMapping});
        log.debug("Successfully saved.");
        
        // Change the auth type of the chosen user, if necessary.
        if (!MoodleUserAP.MOODLE_AUTH_TYPE_STORK.equals(moodleUser.getAuth())) {
          moodleUser.setAuth(MoodleUserAP.MOODLE_AUTH_TYPE_STORK);
          log.debug("Updating moodle user data (setting auth type to stork): " + moodleUser);
          HibernateUtil.update( Configuration.HBM_NAME_MOODLE, new Object[] {moodleUser} );
          log.debug("Successfully updated.");
        }
                
        // In the case of an existing Moodle user, we have to send the Moodle user id
        // with the ticket.
        sa.set(MoodleEIDConnectorAction.SUBJECT_ATTRIBUTE_KEY_MOODLE_USER_ID, String.valueOf(moodleUser.getId()));
      } 


      // The ticket is stored under the current session id. For a new account, sa carries no Moodle
      // user id.
      String ticket = SubjectAttributesStore.getInstance()
        .storeSubjectAttributes(request.getSession().getId(), sa);

      String moodleURL = response.encodeRedirectURL(
          Configuration.getMoodleProperty("moodle.ticket.consumer.service"));

      // The target is the configured ticket consumer service, with the ticket attached as the
      // "ticket" parameter.
      URL redirectURL = at.iaik.commons.util.WebAppUtil.appendPostParameter(
          new URL(moodleURL), new NameValuePair[] {
            new NameValuePair(MoodleEIDConnectorAction.TICKET_PARAM, ticket)
            });
      
      WebAppUtil.addServiceHeader(response);
      log.debug("Ticket will be sent to " + moodleURL);
      log.debug("Redirecting to " + redirectURL);
      response.sendRedirect(redirectURL.toString());
      
      // null because sendRedirect has already committed the response.
      return null;
    }
  }
  
  /**
   * Leads to the same forward as CommonAction.cancelled, but without its trace log entry.
   */
  @Override
  protected ActionForward cancelled(ActionMapping mapping, ActionForm form, 
      HttpServletRequest request, HttpServletResponse response) {
    return mapping.findForward(Constants.FWD_LEAVE_CONNECTOR);  
  }

}
