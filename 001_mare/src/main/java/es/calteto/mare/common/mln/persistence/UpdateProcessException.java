/*
 * System-level exception for a failed update of a persisted process; the two-argument constructor
 * keeps the underlying cause.
 */
package es.calteto.mare.common.mln.persistence;

import es.calteto.mare.common.exception.MareSystemLevelException;

public class UpdateProcessException extends MareSystemLevelException {

    public UpdateProcessException(String message) {
        super(message);
    }

    public UpdateProcessException(String message, Throwable cause) {
        super(message, cause);
    }

}
