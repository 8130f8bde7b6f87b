package at.gv.egiz.moodle.eidconnector;

/**
 * Holds plain int constants only. EIDConnectorException does not check codes against this set, so
 * any int passed to it is kept as is.
 */
public final class ErrorCode {

  /** Unknown error. */
  public static final int UNKNOWN_ERROR = -1;
  
  /** No error. */
  public static final int NO_ERROR = 0;

  /** Error if nothing more can be diagnosed. */
  public static final int NOT_SPECIFIED_ERROR = 1;

  /** A problem occurred while parsing the date of birth. */
  public static final int INVALID_DATE_FORMAT = 2;

  /** An age is not properly formated. */
  public static final int INVALID_AGE_FORMAT = 3;

  /** Attribute is not available. */
  public static final int DATA_NOT_AVAILABLE = 4;

  /** Authentication provider error. */
  public static final int AUTH_PROVIDER_ERROR = 5;

  /** A problem occurred while parsing the QAA level. */
  public static final int INVALID_QAA_LEVEL_FORMAT = 6;

  
  /**
   * Suppress default constructor for noninstantiability.
   */
  private ErrorCode() {
  }
}
