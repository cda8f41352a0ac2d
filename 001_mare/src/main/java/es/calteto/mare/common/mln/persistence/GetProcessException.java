/*
 * System-level exception for a failed read of a persisted process; the two-argument constructor
 * keeps the underlying cause.
 */
package es.calteto.mare.common.mln.persistence;

import es.calteto.mare.common.exception.MareSystemLevelException;

public class GetProcessException extends MareSystemLevelException {

    public GetProcessException(String message) {
        super(message);
    }

    public GetProcessException(String message, Throwable cause) {
        super(message, cause);
    }

}
