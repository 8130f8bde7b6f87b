/*
 * Defines the JPA entity for table statistic_log, one row per recorded event with a timestamp,
 * assertion issuer and service provider ids, a citizen eID digest, country, QAA level, age and two
 * free custom fields. Every column is nullable and none is unique, so a row may be written with
 * any subset of values. The constructors only copy their arguments into fields and leave id to the
 * persistence provider, and the shorter constructor delegates to the longer one with both custom
 * fields null. Equality and hashing compare all ten fields, and toString renders the timestamp in
 * UTC.
 */
package at.gv.egiz.moodle.eidconnector.data;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.time.DateFormatUtils;

@Entity
@Table(name = "statistic_log")
public class StatisticLog implements Serializable {

  /**
   * Used only by toString with DateFormatUtils.formatUTC: the output has year-month-day, a literal
   * T, hours, minutes, seconds and milliseconds, then a literal Z; the Z matches only because
   * formatting is done in UTC rather than the default zone.
   */
  private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
  private static final long serialVersionUID = 1L;

  /**
   * Generated key; null until the entity is saved, and none of the constructors set it.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  private Integer id = null;

  /**
   * TIMESTAMP keeps both the date and the time of day, unlike DATE or TIME.
   */
  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "timestamp", nullable = true, unique = false)
  private Date timestamp = null;

  @Basic
  @Column(name = "assertion_issuer_id", nullable = true, unique = false)
  private String assertionIssuerId = null;

  @Basic
  @Column(name = "service_provider_id", nullable = true, unique = false)
  private String serviceProviderId = null;

  /**
   * Holds whatever string the caller passes; neither constructor nor setter computes a digest.
   */
  @Basic
  @Column(name = "citizen_eid_digest", nullable = true, unique = false)
  private String citizenEIDDigest = null;

  @Basic
  @Column(name = "citizen_country", nullable = true, unique = false)
  private String citizenCountry = null;

  /**
   * Stored as given; no range is checked here.
   */
  @Basic
  @Column(name = "citizen_qaa_level", nullable = true, unique = false)
  private Integer citizenQAALevel = null;

  @Basic
  @Column(name = "citizen_age", nullable = true, unique = false)
  private Integer citizenAge = null;

  @Basic
  @Column(name = "custom_field_1", nullable = true, unique = false)
  private String customField1 = null;

  @Basic
  @Column(name = "custom_field_2", nullable = true, unique = false)
  private String customField2 = null;

  /**
   * JPA needs a no-argument constructor to create instances when loading rows; the other
   * constructors chain through it via this().
   */
  public StatisticLog() {
    super();
  }

  /**
   * Copies each argument into its field, e.g. spID goes to serviceProviderId, sha1OfEID to
   * citizenEIDDigest and age to citizenAge; null arguments are stored as null.
   */
  public StatisticLog(Date timestamp, String assertionIssuerId, String spID,
          String sha1OfEID, String citizenCountryCode,
          Integer citizenQAALevel, Integer age, String customField1,
          String customField2) {
    this();

    this.timestamp = timestamp;
    this.assertionIssuerId = assertionIssuerId;
    this.serviceProviderId = spID;
    this.citizenEIDDigest = sha1OfEID;
    this.citizenCountry = citizenCountryCode;
    this.citizenQAALevel = citizenQAALevel;
    this.citizenAge = age;
    this.customField1 = customField1;
    this.customField2 = customField2;
  }

  /**
   * Same as the nine-argument constructor, with customField1 and customField2 left null.
   */
  public StatisticLog(Date timestamp, String assertionIssuerId, String spID,
          String sha1OfEID, String citizenCountryCode,
          Integer citizenQAALevel, Integer age) {
    this(timestamp, assertionIssuerId, spID, sha1OfEID, citizenCountryCode,
            citizenQAALevel, age, null, null);
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Date getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(Date timestamp) {
    this.timestamp = timestamp;
  }

  public String getAssertionIssuerId() {
    return assertionIssuerId;
  }

  public void setAssertionIssuerId(String assertionIssuerId) {
    this.assertionIssuerId = assertionIssuerId;
  }

  public String getServiceProviderId() {
    return serviceProviderId;
  }

  public void setServiceProviderId(String serviceProviderId) {
    this.serviceProviderId = serviceProviderId;
  }

  public String getCitizenEIDDigest() {
    return citizenEIDDigest;
  }

  public void setCitizenEIDDigest(String citizenEIDDigest) {
    this.citizenEIDDigest = citizenEIDDigest;
  }

  public String getCitizenCountry() {
    return citizenCountry;
  }

  public void setCitizenCountry(String citizenCountry) {
    this.citizenCountry = citizenCountry;
  }

  public Integer getCitizenQAALevel() {
    return citizenQAALevel;
  }

  public void setCitizenQAALevel(Integer citizenQAALevel) {
    this.citizenQAALevel = citizenQAALevel;
  }

  public Integer getCitizenAge() {
    return citizenAge;
  }

  public void setCitizenAge(Integer citizenAge) {
    this.citizenAge = citizenAge;
  }

  public String getCustomField1() {
    return customField1;
  }

  public void setCustomField1(String customField1) {
    this.customField1 = customField1;
  }

  public String getCustomField2() {
    return customField2;
  }

  public void setCustomField2(String customField2) {
    this.customField2 = customField2;
  }

  /**
   * All ten fields feed the hash, so any field change, including id being assigned on save,
   * changes the result; with every field null each step multiplies by 31 and adds 0, giving 31 to
   * the tenth power wrapped into int range.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((assertionIssuerId == null) ? 0 : assertionIssuerId.hashCode());
    result = prime * result + ((citizenAge == null) ? 0 : citizenAge.hashCode());
    result = prime * result + ((citizenCountry == null) ? 0 : citizenCountry.hashCode());
    result = prime * result + ((citizenEIDDigest == null) ? 0 : citizenEIDDigest.hashCode());
    result = prime * result + ((citizenQAALevel == null) ? 0 : citizenQAALevel.hashCode());
    result = prime * result + ((customField1 == null) ? 0 : customField1.hashCode());
    result = prime * result + ((customField2 == null) ? 0 : customField2.hashCode());
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    result = prime * result + ((serviceProviderId == null) ? 0 : serviceProviderId.hashCode());
    result = prime * result + ((timestamp == null) ? 0 : timestamp.hashCode());
    return result;
  }

  /**
   * Two logs are equal only when every field matches, with two nulls counting as a match; a saved
   * row and an unsaved copy of the same data are therefore unequal because their ids differ.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    StatisticLog other = (StatisticLog) obj;
    if (assertionIssuerId == null) {
      if (other.assertionIssuerId != null) {
        return false;
      }
    }
    else if (!assertionIssuerId.equals(other.assertionIssuerId)) {
      return false;
    }
    if (citizenAge == null) {
      if (other.citizenAge != null) {
        return false;
      }
    }
    else if (!citizenAge.equals(other.citizenAge)) {
      return false;
    }
    if (citizenCountry == null) {
      if (other.citizenCountry != null) {
        return false;
      }
    }
    else if (!citizenCountry.equals(other.citizenCountry)) {
      return false;
    }
    if (citizenEIDDigest == null) {
      if (other.citizenEIDDigest != null) {
        return false;
      }
    }
    else if (!citizenEIDDigest.equals(other.citizenEIDDigest)) {
      return false;
    }
    if (citizenQAALevel == null) {
      if (other.citizenQAALevel != null) {
        return false;
      }
    }
    else if (!citizenQAALevel.equals(other.citizenQAALevel)) {
      return false;
    }
    if (customField1 == null) {
      if (other.customField1 != null) {
        return false;
      }
    }
    else if (!customField1.equals(other.customField1)) {
      return false;
    }
    if (customField2 == null) {
      if (other.customField2 != null) {
        return false;
      }
    }
    else if (!customField2.equals(other.customField2)) {
      return false;
    }
    if (id == null) {
      if (other.id != null) {
        return false;
      }
    }
    else if (!id.equals(other.id)) {
      return false;
    }
    if (serviceProviderId == null) {
      if (other.serviceProviderId != null) {
        return false;
      }
    }
    else if (!serviceProviderId.equals(other.serviceProviderId)) {
      return false;
    }
    // Date.equals compares millisecond values, so timestamps one millisecond apart make the logs
    // unequal.
    if (timestamp == null) {
      if (other.timestamp != null) {
        return false;
      }
    }
    else if (!timestamp.equals(other.timestamp)) {
      return false;
    }
    return true;
  }

  /**
   * A null timestamp is appended as null instead of being passed to formatUTC; the other fields
   * are appended as they are.
   */
  @Override
  public String toString() {
    return new ToStringBuilder(this).
            append("id", id).
            append("timestamp", timestamp != null
                    ? DateFormatUtils.formatUTC(timestamp, TIMESTAMP_PATTERN)
                    : null).
            append("assertionIssuerId", assertionIssuerId).
            append("serviceProviderId", serviceProviderId).
            append("citizenEIDDigest", citizenEIDDigest).
            append("citizenCountry", citizenCountry).
            append("citizenQAALevel", citizenQAALevel).
            append("citizenAge", citizenAge).
            append("customField1", customField1).
            append("customField2", customField2).
            toString();
  }
}
