/*
 * Signals an invalid query description or an unreadable query file, adding nothing to
 * BDLException. Every constructor passes its message, cause and error code straight to the
 * matching superclass constructor, so callers can catch it as a BDLException.
 */
package es.calteto.mare.common.bdl.querydescriptoranalyzer;

import es.calteto.mare.common.bdl.BDLException;

public class QueryDescriptorException extends BDLException {

    public QueryDescriptorException() {
        super();
    }

    public QueryDescriptorException(final String message) {
        super(message);
    }

    public QueryDescriptorException(final Throwable cause) {
        super(cause);
    }

    public QueryDescriptorException(final String message, final int errorCode) {
        super(message, errorCode);
    }

    public QueryDescriptorException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public QueryDescriptorException(final Throwable cause, final int errorCode) {
        super(cause, errorCode);
    }

    public QueryDescriptorException(final String message,
            final Throwable cause, final int errorCode) {
        super(message, cause, errorCode);
    }

}
