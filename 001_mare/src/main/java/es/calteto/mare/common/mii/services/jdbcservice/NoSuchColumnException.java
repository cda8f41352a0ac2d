/*
 * Unchecked exception carrying a message and an optional cause, so callers need no throws clause
 * to propagate it.
 */
package es.calteto.mare.common.mii.services.jdbcservice;

/**
 * <b>NoSuchColumnException - Clase NoSuchColumnException</b>
 */
public class NoSuchColumnException extends RuntimeException {

    public NoSuchColumnException(String mensaje) {
        super(mensaje);
    }

    public NoSuchColumnException(String mensaje, Throwable cause) {
        super(mensaje, cause);
    }

}
