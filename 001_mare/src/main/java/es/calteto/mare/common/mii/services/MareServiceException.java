package es.calteto.mare.common.mii.services;

import es.calteto.mare.common.exception.MareException;

/**
 * Excepción de uso Genérico que se clasifica dentro del Framework MARE,
 * que puede ser utilizada para contener cualquier tipo de excepción que deba ser lanzada desde
 * un servicio MARE.
 */

public class MareServiceException
    extends MareException {

    /**
     * Constructor. Wrapper del constructor de la clase MareException.
     */
    public MareServiceException() {
        // All four constructors only hand their arguments to MareException; message and cause
        // handling are whatever MareException does.
        super();
    }

    /**
     * Constructor. Wrapper del constructor de la clase MareException.
     * @param ai_stDescription descripcion de la excepcion.
     */
    public MareServiceException(String ai_stDescription) {
        super(ai_stDescription);
    }

    /**
     * Constructor. Wrapper del constructor de la clase MareException
     * @param ai_exception objeto de tipo Throwable que encapsula la excepción
     *                     producida.
     */
    public MareServiceException(Throwable ai_exception) {
        // The cause is passed on as is. EJBLocator uses this form to wrap NamingException and any
        // other lookup failure.
        super(ai_exception);
    }

    /**
     * Constructor. Wrapper del constructor de la clase MareException
     * @param ai_stMessage descripcion de la excepcion.
     * @param ai_exception objeto de tipo Throwable que encapsula la excepcion
     *        producida.
     */
    public MareServiceException(String ai_stMessage, Throwable ai_exception) {
        super(ai_stMessage, ai_exception);
    }

}
