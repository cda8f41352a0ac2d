package es.calteto.mare.common.bdl.persistencemanagers;

import es.calteto.mare.common.bdl.BDLException;

/**
 * Excepción a lanza cuando ocurre algun error intentando borrar un objeto.
 */
public class ObjectNotDeletedException extends BDLException {
    /**
     * Constructor para ObjectNotDeletedException.
     */
    public ObjectNotDeletedException() {
        // Every constructor delegates to the BDLException constructor with the same arguments and
        // adds no state. deleteObject throws this type with the Castor exception as cause.
        super();
    }

    /**
     * Constructor para ObjectNotDeletedException.
     * @param p_sMessage
     */
    public ObjectNotDeletedException(String p_sMessage) {
        super(p_sMessage);
    }

    /**
     * Constructor para ObjectNotDeletedException.
     * @param p_Cause
     */
    public ObjectNotDeletedException(Throwable p_Cause) {
        super(p_Cause);
    }

    /**
     * Constructor para ObjectNotDeletedException.
     * @param p_sMessage
     * @param p_nErrorNumber
     */
    public ObjectNotDeletedException(String p_sMessage, int p_nErrorNumber) {
        // The error number is passed through unchanged.
        super(p_sMessage, p_nErrorNumber);
    }

    /**
     * Constructor para ObjectNotDeletedException.
     * @param p_sMessage
     * @param p_Cause
     */
    public ObjectNotDeletedException(String p_sMessage, Throwable p_Cause) {
        super(p_sMessage, p_Cause);
    }

    /**
     * Constructor para ObjectNotDeletedException.
     * @param p_Cause
     * @param p_nErrorNumber
     */
    public ObjectNotDeletedException(Throwable p_Cause, int p_nErrorNumber) {
        super(p_Cause, p_nErrorNumber);
    }

    /**
     * Constructor para ObjectNotDeletedException.
     * @param p_sMessage
     * @param p_Cause
     * @param p_nErrorNumber
     */
    public ObjectNotDeletedException(String p_sMessage, Throwable p_Cause, int p_nErrorNumber) {
        super(p_sMessage, p_Cause, p_nErrorNumber);
    }
}
