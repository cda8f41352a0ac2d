/*
 * System-level exception with the same code and cause handling as MareException, but it does not
 * extend it, so catching MareException does not catch it. It has no constructor that takes only a
 * cause.
 */
package es.calteto.mare.common.exception;

public class MareSystemLevelException extends Exception {

	private int code = -1;
	private Throwable originalCause;
	
	public MareSystemLevelException() {
	}
	
	public MareSystemLevelException(String message) {
		super(message);
	}
	
	public MareSystemLevelException(String message, int code) {
		super(message);
		this.code = code;
	}
	
	public MareSystemLevelException(String message, Throwable cause) {
		super(message);
		registerCause(cause);
	}
	
	public MareSystemLevelException(Throwable cause, int code) {
		registerCause(cause);
		this.code = code;
	}
	
	public MareSystemLevelException(String message, Throwable cause, int code) {
		super(message);
		this.code = code;
		registerCause(cause);
	}
	
	public Throwable getCause() {
		return this.originalCause;
	}
	
	public int getCode() {
		return this.code;
	}
	
	/**
	 * Unwraps only nested MareSystemLevelException causes. Any other cause, a MareException
	 * included, is returned as it is. Example: wrapping MareSystemLevelException(IOException)
	 * yields the IOException, and with no cause the result is this.
	 */
	public Throwable getOriginalCause() {
		Throwable t;
		if (getCause() == null) {
			t = this;
		} else {
			if (this.originalCause instanceof MareSystemLevelException) {
				MareSystemLevelException mle = (MareSystemLevelException)this.originalCause;
				t = mle.getOriginalCause();
			} else {
				t = this.originalCause;
			}
		}
		return t;		
	}
	
	public void printStackTrace() {
		super.printStackTrace();
		if (getCause() != null) {
			getCause().printStackTrace();
		}
	}
	
	private void registerCause(Throwable t) {
		this.originalCause = t;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public void setOriginalCause(Throwable originalCause) {
		this.originalCause = originalCause;
	}
}
