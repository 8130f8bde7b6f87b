/*
 * Checked exception that MOAAssertionImpl raises when a statement, attribute or single list
 * element it expects is missing.
 */
package eu.evratec.mw.common.exceptions;

public class MOAAssertionException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public MOAAssertionException(String s) {
		super(s);
	}
	
	public MOAAssertionException(String s, Exception e) {
		super(s, e);
	}
	
	public MOAAssertionException() {
		super();
	}
	
}
