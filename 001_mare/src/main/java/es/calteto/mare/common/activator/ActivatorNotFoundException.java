package es.calteto.mare.common.activator;

import es.calteto.mare.common.exception.MareSystemLevelException;

/**
 * <br><em>Cargo de XML con la declaración de un MON a ser utilizado<br>
 * que no puede ser encontrado</em></br>
 * 
 */
public class ActivatorNotFoundException extends MareSystemLevelException {
    /**
     * Método Constructor de la Classe ActivatorNotFoundException
     */
    public ActivatorNotFoundException(String message) {
        super(message);
    }

    /**
     * Método Constructor de la Classe ActivatorNotFoundException
     */
    public ActivatorNotFoundException(String message, Throwable cause) {
        // The cause is kept so callers can see the underlying file, parse or class-loading error.
        super(message, cause);
    }
}
