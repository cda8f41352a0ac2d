package es.calteto.mare.common.mii;

/**
 * Clase base para un servicio provisto por MARE.
 * 
 */
public abstract class MareService implements IMareService {
	
}
