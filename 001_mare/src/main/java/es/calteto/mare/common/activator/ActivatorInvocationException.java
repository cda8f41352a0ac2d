/*
 * Signals that an activator could not resolve, reach or run its target, optionally carrying the
 * underlying cause.
 */
package es.calteto.mare.common.activator;

import es.calteto.mare.common.exception.MareSystemLevelException;

public class ActivatorInvocationException extends MareSystemLevelException {
    public ActivatorInvocationException(String message) {
        super(message);
    }

    public ActivatorInvocationException(String message, Throwable cause) {
        super(message, cause);
    }
}
