/*
 * System-level exception for a failed insert of a persisted process; the two-argument constructor
 * keeps the underlying cause.
 */
package es.calteto.mare.common.mln.persistence;

import es.calteto.mare.common.exception.MareSystemLevelException;

public class InsertProcessException extends MareSystemLevelException {

    public InsertProcessException(String message) {
        super(message);
    }

    public InsertProcessException(String message, Throwable cause) {
        super(message, cause);
    }

}
