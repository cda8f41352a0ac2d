/*
 * System-level exception for a failed delete of a persisted process; the two-argument constructor
 * keeps the underlying cause.
 */
package es.calteto.mare.common.mln.persistence;

import es.calteto.mare.common.exception.MareSystemLevelException;

public class DeleteProcessException extends MareSystemLevelException {

    public DeleteProcessException(String message) {
        super(message);
    }

    public DeleteProcessException(String message, Throwable cause) {
        super(message, cause);
    }

}
