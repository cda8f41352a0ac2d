/*
 * Application exception carrying a numeric code, which is -1 unless set, and a cause kept in its
 * own field rather than in the Throwable chain. getCause and printStackTrace read that field.
 * getOriginalCause follows nested MareException causes down to the innermost one.
 */
package es.calteto.mare.common.exception;

public class MareException extends Exception {

	private int code = -1;
	private Throwable originalCause;
	
	public MareException() {
	}

	public MareException(String message) {
		super(message);
	}
	
	public MareException(Throwable cause) {
		registerCause(cause);
	}
	
	public MareException(String message, int code) {
		super(message);
		this.code = code;
	}
	
	public MareException(String message, Throwable cause) {
		super(message);
		registerCause(cause);
	}
	
	public MareException(Throwable cause, int code) {
		registerCause(cause);
		this.code = code;
	}
	
	public MareException(String message, Throwable cause, int code) {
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
	 * Example: A wraps MareException B, which wraps an IOException, so A.getOriginalCause()
	 * returns the IOException. If B had no cause it would return B, and with no cause at all it
	 * returns this. Subclasses such as InfoException are unwrapped as well.
	 */
	public Throwable getOriginalCause() {
		Throwable t;
		if (getCause() == null) {
			t = this;
		} else {
			if (this.originalCause instanceof MareException) {
				MareException me = (MareException)this.originalCause;
				t = me.getOriginalCause();
			} else {
				t = this.originalCause;
			}
		}
		return t;		
	}
	
	/**
	 * Prints this exception's trace first, then the stored cause's full trace as a separate block.
	 */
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
