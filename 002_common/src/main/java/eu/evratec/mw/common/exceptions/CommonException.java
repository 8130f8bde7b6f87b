package eu.evratec.mw.common.exceptions;

/**
 * Generic class to handle an exception
 * thrown from another module
 * only wraps the exception along with a message and
 * passes it on
 */
public class CommonException extends Exception {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Not passed to Exception as a cause, so getCause() returns null unless initCause is called.
	 */
	private Exception wrappedException;

	/**
	 * @return the original or root exception
	 */
	public Exception getException() {
		return this.wrappedException;
	}

	/**
	 * Falls back to the wrapped exception's message only when this one has none.
	 */
	@Override
	public String getMessage() {
		String message = super.getMessage();
		if (message == null && wrappedException != null)
			return wrappedException.getMessage();
		else
			return message;
	}

	public CommonException(String message, Exception exception) {
		super(message);
		this.wrappedException = exception;
	}

	public CommonException(String message) {
		super(message);
		this.wrappedException = null;
	}

	public CommonException(Exception exception) {
		this.wrappedException = exception;
	}

	public CommonException() {
		this.wrappedException = null;
	}

	/**
	 * Whenever an exception is wrapped, the output is its string and this message is left out.
	 */
	@Override
	public String toString() {
		if (wrappedException != null)
			return this.wrappedException.toString();
		return super.toString();
	}

}
