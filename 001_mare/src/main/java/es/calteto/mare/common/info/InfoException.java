/*
 * Exception type of the info package. Each constructor passes its arguments straight to the
 * matching MareException constructor, so code, cause and getOriginalCause behave exactly as there.
 * DataSource throws it for bad column names or rows.
 */
package es.calteto.mare.common.info;

import es.calteto.mare.common.exception.MareException;

public class InfoException extends MareException {

	public InfoException() {
	}

	public InfoException(String message) {
		super(message);
	}
	
	public InfoException(Throwable cause) {
		super(cause);
	}
	
	public InfoException(String message, int code) {
		super(message, code);
	}
	
	public InfoException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public InfoException(Throwable cause, int code) {
		super(cause, code);
	}
	
	public InfoException(String message, Throwable cause, int code) {
		super(message, cause, code);
	}	
	
}
