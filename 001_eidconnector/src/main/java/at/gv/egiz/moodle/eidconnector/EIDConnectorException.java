/*
 * Checked exception that carries an integer error code from ErrorCode alongside the usual message
 * and cause; constructors taking no code leave it at UNKNOWN_ERROR, and toString reports it.
 */
package at.gv.egiz.moodle.eidconnector;

public class EIDConnectorException extends Exception {
  
	private static final long serialVersionUID = 1L;
  /** The {@link ErrorCode Errorcode}. */
  private int errorCode = ErrorCode.UNKNOWN_ERROR;

  
  public EIDConnectorException() {
  }

  
  public EIDConnectorException(String message, Throwable cause) {
    super(message, cause);
  }

  
  public EIDConnectorException(String message) {
    super(message);
  }

  
  public EIDConnectorException(Throwable cause) {
    super(cause);
  }
  
  
  /**
   * Sets only the code; message and cause stay null, so toString shows just the class name
   * followed by the code.
   */
  public EIDConnectorException(int errorCode) {
    this.errorCode = errorCode;
  }

  
  public EIDConnectorException(int errorCode, String message, Throwable cause) {
    super(message, cause);
    this.errorCode = errorCode;
  }

  
  public EIDConnectorException(int errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  
  public EIDConnectorException(int errorCode, Throwable cause) {
    super(cause);
    this.errorCode = errorCode;
  }

  
  /**
  * @see java.lang.Throwable#toString()
  */
  @Override
  public String toString() {
    // With code 2 and message "bad", this yields the class name, ": bad", then " (errorcode: 2)".
    return super.toString() + " (errorcode: " + errorCode + ")";
  }
}
