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

/**
 * Helper for the eID transformation: remembers the identifier (and its qualifier) a person had,
 * keyed by given names, family name and date of birth, so that a later login with a changed
 * identifier can be matched to the old one.
 */
@Entity
@Table(name="id_mapping")
public class IdMapping implements Serializable {
  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy=GenerationType.AUTO)
  private Integer id = null;

  @Basic
  @Column(name="given_names", nullable=false)
  private String givenNames = null;

  @Basic
  @Column(name="family_name", nullable=false)
  private String familyName = null;

  /**
   * Only the date is stored, without the time of day.
   */
  @Temporal(TemporalType.DATE)
  @Column(name="date_of_birth", nullable=false)
  private Date dateOfBirth = null;

  @Basic
  @Column(name="name_identifier", nullable=true)
  private String nameIdentifier = null;

  @Basic
  @Column(name="name_qualifier", nullable=true)
  private String nameQualifier = null;

  /**
   * The no-argument constructor lets JPA build instances. Every field starts null.
   */
  public IdMapping() {
  }

  public IdMapping(String givenNames, String familyName, Date dateOfBirth) {
    this();
    this.givenNames = givenNames;
    this.familyName = familyName;
    this.dateOfBirth = dateOfBirth;
  }

  public String getNameIdentifier() {
    return nameIdentifier;
  }

  public void setNameIdentifier(String nameIdentifier) {
    this.nameIdentifier = nameIdentifier;
  }

  public String getNameQualifier() {
    return nameQualifier;
  }

  public void setNameQualifier(String nameQualifier) {
    this.nameQualifier = nameQualifier;
  }
}
