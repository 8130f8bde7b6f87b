/*
 * Struts form bean carrying the username, password and registration type from a registration page,
 * with validation delegated to the Struts Validator base class. trim() strips surrounding
 * whitespace from the username and registration type but never from the password. toString() shows
 * only whether a password is present, keeping its value out of the string.
 */
package at.gv.egiz.moodle.eidconnector.webapp.struts.form;

import at.iaik.commons.data.Trimable;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.ValidatorForm;

public class RegistrationForm extends ValidatorForm
		implements
			Serializable,
			Trimable {
	private static final long serialVersionUID = 1L;

	private static final Logger LOG = Logger
			.getLogger(RegistrationForm.class);

	private String moodleUserName = null;
	private String moodlePassword;
	private String registrationType;

	/**
	 * Default constructor.
	 */
	public RegistrationForm() {
		// NOOP.
	}

	public String getMoodleUserName() {
		return moodleUserName;
	}

	public void setMoodleUserName(String moodleUserName) {
		this.moodleUserName = moodleUserName;
	}

	public String getMoodlePassword() {
		return moodlePassword;
	}

	public void setMoodlePassword(String moodlePassword) {
		this.moodlePassword = moodlePassword;
	}
	
	public String getRegistrationType() {
		return registrationType;
	}

	public void setRegistrationType(String registrationType) {
		this.registrationType = registrationType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.struts.validator.ValidatorForm#validate(org.apache.struts.
	 * action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public ActionErrors validate(ActionMapping mapping,
			HttpServletRequest request) {
		// Adds no checks of its own; the result comes entirely from the Validator rules for this
		// form's mapping.
		return super.validate(mapping, request);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The password appears only as "<set>" or "<not set>"; an empty string still counts as
		// set.
		return new ToStringBuilder(this).append("moodleUserName", moodleUserName)
				.append("moodlePassword", (moodlePassword != null ? "<set>" : "<not set>"))
				.append("registrationType", registrationType).toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.iaik.commons.data.Trimable#trim()
	 */
	@Override
	public void trim() {
		// Null fields are skipped, so trimming a partly submitted form cannot throw; leading or
		// trailing password spaces are kept as entered.
		if (moodleUserName != null)
			moodleUserName = moodleUserName.trim();
        if (registrationType != null)
            registrationType = registrationType.trim();
	}
}
