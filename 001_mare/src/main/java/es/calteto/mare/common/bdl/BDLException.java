/*
 * Checked exception thrown by BDL and the persistence managers. It carries a message, a cause and
 * an optional integer code, and each constructor passes its arguments unchanged to the matching
 * MareException constructor.
 */
package es.calteto.mare.common.bdl;

import es.calteto.mare.common.exception.MareException;

public class BDLException extends MareException {

    public BDLException() {
        super();
       
    }

    public BDLException(String message) {
        super(message);
    }

    public BDLException(Throwable cause) {
        super(cause);
    }

    public BDLException(String message, int code) {
        super(message, code);
    }

    public BDLException(String message, Throwable cause) {
        super(message, cause);
    }

    public BDLException(Throwable cause, int code) {
        super(cause, code);
    }

    public BDLException(String message, Throwable cause, int code) {
        super(message, cause, code);
    }

}
