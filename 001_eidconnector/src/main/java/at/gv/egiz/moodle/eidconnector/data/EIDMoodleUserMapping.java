/*
 * Defines the JPA entity for table eid_moodleuser_mapping, which links one eID identifier string,
 * with an optional qualifier, to a Moodle user id. The lookups in EIDMoodleUserMappingAP query it
 * through Hibernate criteria on its property names, such as eIdentifier, rather than on its column
 * names. Equality, hashing and the string form all cover the same four fields, including the
 * generated id.
 */
package at.gv.egiz.moodle.eidconnector.data;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.commons.lang.builder.ToStringBuilder;

@Entity
@Table(name="eid_moodleuser_mapping")
public class EIDMoodleUserMapping implements Serializable {
  private static final long serialVersionUID = 1L;
  
  /**
   * Primary key assigned by the persistence provider on save; it stays null on a new instance
   * until then.
   */
  @Id 
  @GeneratedValue(strategy=GenerationType.AUTO)
  private Integer id = null;

  /**
   * The unique constraint allows at most one mapping per identifier, which is what lets lookups by
   * identifier expect a single row.
   */
  @Basic
  @Column(name="eid",nullable=false, unique=true)
  private String eIdentifier = null;
  
  @Basic
  @Column(name="equalifier",nullable=true, unique=false)
  private String eQualifier = null;

  /**
   * Not unique, so several identifiers may point to the same Moodle user.
   */
  @Basic
  @Column(name="moodle_user_id",nullable=false, unique=false)
  private Integer moodleUserId = null;

  public EIDMoodleUserMapping(){
    eQualifier = null;
  }
  
  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getEIdentifier() {
    return eIdentifier;
  }
  
  public void setEIdentifier(String identifier) {
    this.eIdentifier = identifier;
  }
  
  public Integer getMoodleUserId() {
    return moodleUserId;
  }
  
  public void setMoodleUserId(Integer moodleUserId) {
    this.moodleUserId = moodleUserId;
  }

  public String getEQualifier() {
    return eQualifier;
  }

  public void setEQualifier(String qualifier) {
    eQualifier = qualifier;
  }

  /**
   * Because id is part of the hash, the value changes when a new instance is saved and gets its
   * id; two unsaved copies with equal fields hash alike, but they stop doing so once one of them
   * is persisted.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((eIdentifier == null) ? 0 : eIdentifier.hashCode());
    result = prime * result + ((eQualifier == null) ? 0 : eQualifier.hashCode());
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    result = prime * result + ((moodleUserId == null) ? 0 : moodleUserId.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    EIDMoodleUserMapping other = (EIDMoodleUserMapping) obj;
    if (eIdentifier == null) {
      if (other.eIdentifier != null)
        return false;
    } else if (!eIdentifier.equals(other.eIdentifier))
      return false;
    if (eQualifier == null) {
      if (other.eQualifier != null)
        return false;
    } else if (!eQualifier.equals(other.eQualifier))
      return false;
    if (id == null) {
      if (other.id != null)
        return false;
    } else if (!id.equals(other.id))
      return false;
    if (moodleUserId == null) {
      if (other.moodleUserId != null)
        return false;
    } else if (!moodleUserId.equals(other.moodleUserId))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this). 
        append("id", id).
        append("eIdentifier", eIdentifier).
        append("eQualifier", eQualifier).
        append("moodleUserId",moodleUserId).
        toString();
  }
}
