package at.gv.egiz.moodle.eidconnector.data;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A user account of Moodle, read from (and updated in) Moodle's own user table. Moodle creates
 * these rows itself, so the id is never generated here. Only the columns the connector reads or
 * changes are mapped.
 */
@Entity
@Table(name="mdl_user")
public class MoodleUser implements Serializable {
  private static final long serialVersionUID = 1L;

  @Id
  @Column(name="id")
  private Integer id = null;

  @Basic
  @Column(name="username", nullable=false)
  private String username = null;

  /**
   * Moodle's authentication plug-in of the account, e.g. "manual" or "stork".
   */
  @Basic
  @Column(name="auth", nullable=false)
  private String auth = null;

  @Basic
  @Column(name="deleted")
  private Boolean deleted = null;

  /**
   * Hex encoded digest of the password (with an optional salt), as Moodle stores it.
   */
  @Basic
  @Column(name="password")
  private String hashOfPassword = null;

  /**
   * The no-argument constructor lets JPA build instances. Every field starts null.
   */
  public MoodleUser() {
  }

  public Integer getId() {
    return id;
  }

  public String getUsername() {
    return username;
  }

  public String getAuth() {
    return auth;
  }

  public void setAuth(String auth) {
    this.auth = auth;
  }

  public Boolean getDeleted() {
    return deleted;
  }

  /**
   * The password hash is left out, so the account can be logged.
   */
  @Override
  public String toString() {
    return new ToStringBuilder(this).
        append("id", id).
        append("username", username).
        append("auth", auth).
        append("deleted", deleted).
        toString();
  }
}
