package es.calteto.mare.common.mii;

import es.calteto.mare.common.exception.MareException;

/**
 * Excepcion base que debe ser lanzada por el MII u otra clase de MARE
 * en caso de no encontrar un servicio registrado en el MII
 */
public class MareMiiServiceNotFoundException extends MareException {

	/**
	 * MareMii also throws this for class loading, instantiation, init and addfile merge failures.
	 */
	public MareMiiServiceNotFoundException() {
        super();
    }

    public MareMiiServiceNotFoundException(String message) {
        super(message);
    }
    
    public MareMiiServiceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
	
}
