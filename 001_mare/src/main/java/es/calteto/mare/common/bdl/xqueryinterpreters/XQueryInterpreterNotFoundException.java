package es.calteto.mare.common.bdl.xqueryinterpreters;

import es.calteto.mare.common.bdl.BDLException;

/**
 * Excepción generica que se lanza cuando no se encuentra una implementación de un
 * XQueryInterpreter para ejecutar una sentencia XQuery.
 */
public class XQueryInterpreterNotFoundException extends BDLException {

    /**
     * Construye una instancia de <code>XQueryInterpreterNotFoundException</code> sin detalle de error.
     */
    public XQueryInterpreterNotFoundException() {
        // This extends BDLException, not XQueryException, so a catch of XQueryException does not
        // catch it. Callers that want both must catch BDLException or each type separately. Every
        // constructor only forwards its arguments to the matching BDLException constructor, and
        // the type itself is the only thing that marks the missing interpreter.
        super();
    }

    /**
     * Construye una instancia de <code>XQueryInterpreterNotFoundException</code> con el detalle
     * especificado.
     *
     * @param mensaje El detalle del mensaje de error.
     */
    public XQueryInterpreterNotFoundException(String mensaje) {
        super(mensaje);
    }

    /**
     * Construye una instancia de <code>XQueryInterpreterNotFoundException</code> con el detalle
     * especificado.
     *
     * @param exception El detalle de la excepción original que provoco este error.
     */
    public XQueryInterpreterNotFoundException(Throwable exception) {
        super(exception);
    }

    /**
     * Construye una instancia de <code>XQueryInterpreterNotFoundException</code> con el detalle
     * especificado.
     *
     * @param mensaje El detalle del mensaje de error.
     * @param mareErrorCode El código de error.
     */
    public XQueryInterpreterNotFoundException(String mensaje, int mareErrorCode) {
        // mareErrorCode is passed on unchanged, and no range is checked here.
        super(mensaje, mareErrorCode);
    }

    /**
    * Construye una instancia de <code>XQueryInterpreterNotFoundException</code> con el detalle
    * especificado.
    *
    * @param mensaje El detalle del mensaje de error.
    * @param exception El detalle de la excepción original que provoco este error.
    */
    public XQueryInterpreterNotFoundException(String mensaje, Throwable exception) {
        super(mensaje, exception);
    }

    /**
     * Construye una instancia de <code>XQueryInterpreterNotFoundException</code> con el detalle
     * especificado.
     *
     * @param exception El detalle de la excepción original que provoco este error.
     * @param mareErrorCode El código de error.
     */
    public XQueryInterpreterNotFoundException(Throwable exception, int mareErrorCode) {
        super(exception, mareErrorCode);
    }

    /**
     * Construye una instancia de <code>XQueryInterpreterNotFoundException</code> con el detalle
     * especificado.
     *
     * @param mensaje El detalle del mensaje de error.
     * @param exception El detalle de la excepción original que provoco este error.
     * @param mareErrorCode El código de error.
     */
    public XQueryInterpreterNotFoundException(String mensaje, Throwable exception, int mareErrorCode) {
        super(mensaje, exception, mareErrorCode);
    }
}
