/*
 * Unchecked counterpart of NoSuchColumnException for rows; its constructors pass the message and
 * optional cause straight to RuntimeException.
 */
package es.calteto.mare.common.mii.services.jdbcservice;

/**
 * <b>NoSuchRowException - Clase NoSuchRowException</b>
 */
public class NoSuchRowException extends RuntimeException {

    public NoSuchRowException(String mensaje) {
        super(mensaje);
    }

    public NoSuchRowException(String mensaje, Throwable cause) {
        super(mensaje, cause);
    }

}
