package es.calteto.mare.common.bdl.persistencemanagers;

import es.calteto.mare.common.bdl.BDLException;

/**
 * Excepción a lanza cuando ocurre algun error en la ejecución de una consulta.
 */
public class QueryException extends BDLException {

    /**
     * Constructor para QueryException.
     */
    public QueryException() {
        // Every constructor delegates to the BDLException constructor with the same arguments and
        // adds no state. executeQuery declares this type.
        super();
    }

    /**
     * Constructor para QueryException.
     * @param p_sMessage
     */
    public QueryException(String p_sMessage) {
        super(p_sMessage);
    }

    /**
     * Constructor para QueryException.
     * @param p_Cause
     */
    public QueryException(Throwable p_Cause) {
        super(p_Cause);
    }

    /**
     * Constructor para QueryException.
     * @param p_sMessage
     * @param p_nErrorNumber
     */
    public QueryException(String p_sMessage, int p_nErrorNumber) {
        // The error number is passed through unchanged.
        super(p_sMessage, p_nErrorNumber);
    }

    /**
     * Constructor para QueryException.
     * @param p_sMessage
     * @param p_Cause
     */
    public QueryException(String p_sMessage, Throwable p_Cause) {
        super(p_sMessage, p_Cause);
    }

    /**
     * Constructor para QueryException.
     * @param p_Cause
     * @param p_nErrorNumber
     */
    public QueryException(Throwable p_Cause, int p_nErrorNumber) {
        super(p_Cause, p_nErrorNumber);
    }

    /**
     * Constructor para QueryException.
     * @param p_sMessage
     * @param p_Cause
     * @param p_nErrorNumber
     */
    public QueryException(String p_sMessage, Throwable p_Cause, int p_nErrorNumber) {
        super(p_sMessage, p_Cause, p_nErrorNumber);
    }
}
