package at.gv.egiz.moodle.eidconnector.auth.data;

import at.gv.egiz.moodle.eidconnector.EIDConnectorException;
import at.gv.egiz.moodle.eidconnector.ErrorCode;
import at.iaik.commons.util.ToStringUtil;
import at.iaik.commons.xmlschema.saml.AgeOverData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * Attribute bag keyed by the URIs below, plus a separate list of age-over entries, a store time
 * stamp and a validity date. Values are kept as strings, and the typed getters parse them again on
 * each call.
 */
public class SubjectAttributes {

	public static final String EIDENTIFIER = "http://www.stork.gov.eu/1.0/eIdentifier";
	public static final String GIVEN_NAME = "http://www.stork.gov.eu/1.0/givenName";
	public static final String SURNAME = "http://www.stork.gov.eu/1.0/surname";
	public static final String INHERITATED_FAMILY_NAME = "http://www.stork.gov.eu/1.0/inheritatedFamilyName";
	public static final String ADOPTED_FAMILY_NAME = "http://www.stork.gov.eu/1.0/adoptedFamilyName";
	public static final String GENDER = "http://www.stork.gov.eu/1.0/gender";
	public static final String DATE_OF_BIRTH = "http://www.stork.gov.eu/1.0/dateOfBirth";
	public static final String COUNTRY_OF_BIRTH = "http://www.stork.gov.eu/1.0/countryCodeOfBirth";
	public static final String NATIONALITY = "http://www.stork.gov.eu/1.0/nationalityCode";
	public static final String MARITAL_STATUS = "http://www.stork.gov.eu/1.0/maritalStatus";
	public static final String TEXT_RESIDIENCE_ADDRESS = "http://www.stork.gov.eu/1.0/textResidenceAddress";
	public static final String CANONICAL_RESIDIENCE_ADDRESS = "http://www.stork.gov.eu/1.0/canonicalResidenceAddress";
	public static final String EMAIL_ADDRESS = "http://www.stork.gov.eu/1.0/eMail";
	public static final String TITLE = "http://www.stork.gov.eu/1.0/title";
	public static final String RESIDIENCE_PERMIT = "http://www.stork.gov.eu/1.0/residencePermit";
	public static final String PSEUDONYM = "http://www.stork.gov.eu/1.0/pseudonym";
	public static final String AGE = "http://www.stork.gov.eu/1.0/age";
	public static final String IS_AGE_OVER = "http://www.stork.gov.eu/1.0/isAgeOver";
	public static final String SIGNED_DOC = "http://www.stork.gov.eu/1.0/signedDoc";
	public static final String CITIZEN_X509CERTIFICATE = "http://www.stork.gov.eu/1.0/citizen509Certificate";
	public static final String CITIZEN_QAA_LEVEL = "http://www.stork.gov.eu/1.0/citizenQAAlevel";
	public static final String ACADEMIC_TITLE = "http://www.stork.gov.eu/1.0/academicTitle";
	public static final String QAA_LEVEL = "http://www.stork.gov.eu/1.0/qaaLevel";
	
	/**
	 * The eQualifier of the eID.
	 */
	public static final String EQUALIFIER = "http://www.egiz.gv.at/1.0/eQualifier";

	/**
	 * Holds 21 keys. ACADEMIC_TITLE, QAA_LEVEL and EQUALIFIER are not in it.
	 */
	public static final String[] ALL_STORK_ATTRIBUTES = new String[] {
	  EIDENTIFIER,
	  GIVEN_NAME, 
	  SURNAME, 
	  INHERITATED_FAMILY_NAME, 
	  ADOPTED_FAMILY_NAME, 
	  GENDER, 
	  DATE_OF_BIRTH, 
	  COUNTRY_OF_BIRTH, 
	  NATIONALITY, 
	  MARITAL_STATUS, 
	  TEXT_RESIDIENCE_ADDRESS,
	  CANONICAL_RESIDIENCE_ADDRESS, 
    EMAIL_ADDRESS, 
    TITLE, 
    RESIDIENCE_PERMIT, 
    PSEUDONYM, 
    AGE, 
    IS_AGE_OVER,
    SIGNED_DOC,
    CITIZEN_X509CERTIFICATE,
    CITIZEN_QAA_LEVEL
	};

	/**
	 * Holds all attributes of the subject. 
	 * This may include user data like name, email, but also data like a session id. 
	 */
	private Hashtable<String,String> attributes;
	/** Used to calculate the validity of this <code>SubjectAttributes</code> object. */
	private Date timeStamp;
  /** Used to determine whether the subject attributes are valid at a certain time. */
  private Date validAt;
	/** Contains the age under specific conditions. (SAML) */
	private List<AgeOverData> ageOverList;

	private Logger log = Logger.getLogger(SubjectAttributes.class);

	/** Defines whether the <code>SubjectAttributes</code> have an already logged time stamp. */
	private boolean alreadyLogged;

	/**
	 * <p>Creates their objects. and initializes the variables.</p>
	 */
	public SubjectAttributes() {
		// A Hashtable cannot take a null key or value, which is why set() turns a null value into
		// removal.
		this.attributes = new Hashtable<String,String>();
		this.timeStamp = null;
		this.validAt = null;
		this.ageOverList = new ArrayList<AgeOverData>();
		this.alreadyLogged = false;
	}

	/**
	 * Returns a set with all keys for the attributes.
	 * @see java.util.Hashtable#keySet()
	 * @return Returns a set with all keys for the attributes.
	 */
	public Set<String> getKeySet() {
		// This is a read-only view, not a copy, so later set() calls show through it.
		return Collections.unmodifiableSet(this.attributes.keySet());
	}

	/**
	 * Returns the time stamp of when these attributes were stored.
	 */
	protected Date getTimeStamp() {
		return timeStamp;
	}

	/**
	 * For internal use only. Set the time stamp of when the object was generated.
	 * This time stamp is set by the ticket store represented by the class
	 * {@link SubjectAttributesStore}.
	 * @param timeStamp A date representing when this custom session data object was generated.
	 */
	protected void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * @see #attributes
	 * @see java.util.Hashtable#get(java.lang.Object)
	 */
	public String get(String key) {
		return this.attributes.get(key);
	}

	/**
	 * @see #attributes
	 * @see java.util.Hashtable#put(java.lang.Object, java.lang.Object)
	 */
	public String set(String key, String value) {
		// A null value deletes the key and returns what was removed.
		if (value == null) {
			return this.attributes.remove(key);
		} else {
			String oldValue = this.attributes.put(key, value);
			if (oldValue != null) {
				// This overwrites only the string under IS_AGE_OVER. Entries added through
				// addIsAgeOver live in ageOverList and are never touched by set().
				if (IS_AGE_OVER.equals(key)) {
					log.warn("Setting age over twice overwrites previously set values of age over. "
							+ "Use addIsAgeOver(AgeOverData) instead.");
				}
			}
			return oldValue;
		}
	}

	/**
	 * @see #alreadyLogged
	 * @return whether this ticket was already logged.
	 */
	public boolean isAlreadyLogged() {
		return this.alreadyLogged;
	}

	/**
	 * Used to prevent duplicate logging of the same object.
	 * @see #alreadyLogged
	 */
	public void setAlreadyLogged(boolean alreadyLogged) {
		this.alreadyLogged = alreadyLogged;
	}

  /**
   * Defines whether the specified subject attributes are validated at a certain time.
   * @see #validAt
   */
	public Date getValidAt() {
    return validAt;
  }


  public void setValidAt(Date validAt) {
    this.validAt = validAt;
  }


  /**
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Dates print as ISO 8601 with zone, or null when unset. All attribute values are printed
		// in full.
		return new ToStringBuilder(this)
		.append("attributes", this.attributes)
		.append("isAgeOver", ToStringUtil.toString(this.ageOverList))
		.append("timeStamp",
				this.timeStamp != null ? DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(this.timeStamp) : null)
		.append("validAt",
				this.validAt != null ? DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(this.validAt) : null)
    .toString();
	}

	/**
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// alreadyLogged is left out of hashCode and equals, but timeStamp is included. The store
		// sets timeStamp on every put, so the hash changes once the object is stored.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((ageOverList == null) ? 0 : ageOverList.hashCode());
		result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());

		result = prime * result + ((timeStamp == null) ? 0 : timeStamp.hashCode());
		result = prime * result + ((validAt == null) ? 0 : validAt.hashCode());
		return result;
	}

	/**
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Equal only if attributes, ageOverList (in order), timeStamp and validAt all match.
		SubjectAttributes other = (SubjectAttributes) obj;
		if (ageOverList == null) {
			if (other.ageOverList != null)
				return false;
		} else if (!ageOverList.equals(other.ageOverList))
			return false;

		if (attributes == null) {
			if (other.attributes != null)
				return false;
		} else if (!attributes.equals(other.attributes))
			return false;

		if (timeStamp == null) {
			if (other.timeStamp != null)
				return false;
		} else if (!timeStamp.equals(other.timeStamp))
			return false;
		if (validAt == null) {
			if (other.validAt != null)
				return false;
		} else if (!validAt.equals(other.validAt))
			return false;
		return true;
	}



	public String getEIdentifier() {
		return get(EIDENTIFIER);
	}
	
	public void setEIdentifier(String eIdentifier) {
		set(EIDENTIFIER, eIdentifier);
	}
	
	/**
	 * Returns the date of birth as String.
	 * @return The date of birth as String (in ISO format).
	 */
	public String getDateOfBirth() {
		return get(DATE_OF_BIRTH);
	}
	
	/**
	 * Sets only the string representation of the date of birth.
	 * @see {@link #setDateOfBirthValue(Date)} for the real value by {@link Date}.
	 */
	public void setDateOfBirth(String dateOfBirth) {
		set(DATE_OF_BIRTH, dateOfBirth);
	}

	/**
	 * Returns the date of birth as {@link Date}.
	 * @throws EIDConnectorException 
	 * @see #DATE_OF_BIRTH
	 * @see #getDateOfBirth()
	 */
	public Date getDateOfBirthValue() throws EIDConnectorException {
		// A missing date gives null, not an exception, unlike getAgeValue.
		String dob = getDateOfBirth();
		if (dob == null) {
			return null;
		}
		try {
			// Only yyyy-MM-dd is accepted, e.g. "1980-02-29". Any other form throws
			// INVALID_DATE_FORMAT.
			return DateUtils.parseDate( dob, new String[] { "yyyy-MM-dd" } );
		} catch (ParseException e) {
			throw new EIDConnectorException(ErrorCode.INVALID_DATE_FORMAT, e);
		}
	}

	/**
	 * Sets the {@link #DATE_OF_BIRTH} from a {@link Date}.
	 * Does not rely on POST data from a form.
	 * @param dateOfBirth The {@link #DATE_OF_BIRTH} as {@link Date}.
	 */
	public void setDateOfBirthValue(Date dateOfBirth) {
		// Only the day is kept, so any time of day is lost. Reading it back through
		// getDateOfBirthValue gives midnight of that day.
		String dob = DateFormatUtils.format(dateOfBirth, "yyyy-MM-dd");
		setDateOfBirth(dob);
	}

	public String getQAALevel() {
		return get(CITIZEN_QAA_LEVEL);
	}

	public void setQAALevel(String qaaLevel) {
		set(CITIZEN_QAA_LEVEL, qaaLevel);
	}

	/**
	 * Returns the {@link #CITIZEN_QAA_LEVEL} as an {@link Integer}.
	 * @return The {@link #CITIZEN_QAA_LEVEL} as an {@link Integer}.
	 * @throws EIDConnectorException
	 * @see #getQAALevel()
	 */
	public Integer getQAALevelValue() throws EIDConnectorException {
		String qaa = getQAALevel();
		// A missing level gives null. The text is not trimmed, so " 3" throws
		// INVALID_QAA_LEVEL_FORMAT while "3" gives 3.
		if (qaa == null) {
			return null;
		} else {
			try {
				return Integer.parseInt(qaa);
			} catch (NumberFormatException e) {
				throw new EIDConnectorException(ErrorCode.INVALID_QAA_LEVEL_FORMAT, e);
			}
		}
	}

	/**
	 * Sets the {@link #CITIZEN_QAA_LEVEL} to the value represented by the specified integer.
	 * Does not rely on POST data from a form.
	 * @param qaaLevel The value of the {@link #CITIZEN_QAA_LEVEL}.
	 * @see #setQAALevel(String)
	 */
	public void setQAALevelValue(int qaaLevel) {
		set(CITIZEN_QAA_LEVEL, String.valueOf(qaaLevel));
	}

	/**
	 * Returns the age of the {@link SubjectAttributes} as String.
	 * @return The age of the {@link SubjectAttributes} as String.
	 * @see #getAgeValue()
	 */
	public String getAge() {
		return get(AGE);
	}

	/**
	 * Sets only the string representation of the age.
	 * @param age The string representation of the age.
	 * @see {@link #setAgeValue(int)} for the real value as an int.
	 */
	public void setAge(String age) {
		set(AGE, age);
	}

	/**
	 * Returns the value of the {@link #getAge() age}.
	 * @return The value of the {@link #getAge() age}.
	 */
	public int getAgeValue() throws EIDConnectorException {
		// Blank counts as missing: null, "" and "  " all give DATA_NOT_AVAILABLE, while " 42 "
		// gives 42.
		String ageText = StringUtils.trimToNull(getAge());
		if (ageText == null) {
			throw new EIDConnectorException(ErrorCode.DATA_NOT_AVAILABLE,
					"Age attribute has not been set.");
		}
		try {
			return Integer.parseInt(ageText);
		} catch (NumberFormatException e) {
			// Text that is not a number, or is out of int range, such as "42y", gives
			// INVALID_AGE_FORMAT.
			throw new EIDConnectorException(ErrorCode.INVALID_AGE_FORMAT, e);
		}
	}
	 
	/**
	 * Sets the age to the value represented by the specified integer.
	 * Does not rely on POST data from a form.
	 * @param age The age as an int.
	 * @see #setAge(String)
	 */
	public void setAgeValue(int age) {
		setAge(String.valueOf(age));
	}

	/* setter and getter methods for the STORK attributes */
	public String getGivenName() {
		return get(GIVEN_NAME);
	}

	public void setGivenName(String givenName) {
		set(GIVEN_NAME, givenName);
	}

	/**
	 * Adds the {@link AgeOverData} to the list of this {@link SubjectAttributes} object.
	 * @param ageOverData the {@link AgeOverData} to add.
	 * @see #getIsAgeOver()
	 */
	public void addIsAgeOver(AgeOverData ageOverData) {
		// Duplicates and nulls are kept, in insertion order.
		ageOverList.add(ageOverData);
	}

	/**
	 * Returns the {@link AgeOverData}s added by {@link #addIsAgeOver(AgeOverData)}.
	 * @see #ageOverList
	 * @return the {@link AgeOverData}s added by {@link #addIsAgeOver(AgeOverData)}.
	 */
	public AgeOverData[] getIsAgeOver() {
		// Each call returns a new array, so changing the array leaves ageOverList alone. The
		// contained objects are shared.
		return ageOverList.toArray(new AgeOverData[ageOverList.size()]);
	}

	public String getSurName() {
		return get(SURNAME);
	}

	public void setSurName(String surName) {
		set(SURNAME, surName);
	}
	
}
