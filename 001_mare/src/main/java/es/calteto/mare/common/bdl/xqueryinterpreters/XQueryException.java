package es.calteto.mare.common.bdl.xqueryinterpreters;

import es.calteto.mare.common.bdl.BDLException;

/**
 * Excepción generica que lanza un intérprete de XQuery.
 */
public class XQueryException extends BDLException {

    /**
     * Construye una instancia de <code>XQueryException</code> sin detalle de error.
     */
    public XQueryException() {
        // Every constructor only forwards its arguments to the matching BDLException constructor.
        // Message, cause and error code are held and reported there, and this class adds no state
        // of its own.
        super();
    }

    /**
     * Construye una instancia de <code>XQueryException</code> con el detalle
     * especificado.
     */
    public XQueryException(String mensaje) {
        super(mensaje);
    }

    /**
     * Construye una instancia de <code>XQueryException</code> con el detalle
     * especificado.
     */
    public XQueryException(Throwable exception) {
        super(exception);
    }

    /**
     * Construye una instancia de <code>XQueryException</code> con el detalle
     * especificado.
     */
    public XQueryException(String mensaje, int mareErrorCode) {
        // mareErrorCode is passed on unchanged, and no range is checked here.
        super(mensaje, mareErrorCode);
    }

    /**
    * Construye una instancia de <code>XQueryException</code> con el detalle
    * especificado.
    */
    public XQueryException(String mensaje, Throwable exception) {
        super(mensaje, exception);
    }

    /**
     * Construye una instancia de <code>XQueryException</code> con el detalle
     * especificado.
     */
    public XQueryException(Throwable exception, int mareErrorCode) {
        super(exception, mareErrorCode);
    }

    /**
     * Construye una instancia de <code>XQueryException</code> con el detalle
     * especificado.
     */
    public XQueryException(String mensaje, Throwable exception, int mareErrorCode) {
        super(mensaje, exception, mareErrorCode);
    }
}
