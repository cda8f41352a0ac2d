package es.calteto.mare.common.bdl.persistencemanagers;

import es.calteto.mare.common.bdl.BDLException;

/**
 * Excepción a lanza cuando ocurre algun error intentando actualizar un objeto.
 */
public class ObjectNotUpdatedException extends BDLException {
    
    /**
     * Constructor para ObjectNotUpdatedException.
     */
    public ObjectNotUpdatedException() {
        // Every constructor delegates to the BDLException constructor with the same arguments and
        // adds no state. updateObject throws this type with the Castor exception as cause.
        super();
    }

    /**
     * Constructor para ObjectNotUpdatedException.
     * @param p_sMessage
     */
    public ObjectNotUpdatedException(String p_sMessage) {
        super(p_sMessage);
    }

    /**
     * Constructor para ObjectNotUpdatedException.
     * @param p_Cause
     */
    public ObjectNotUpdatedException(Throwable p_Cause) {
        super(p_Cause);
    }

    /**
     * Constructor para ObjectNotUpdatedException.
     * @param p_sMessage
     * @param p_nErrorNumber
     */
    public ObjectNotUpdatedException(String p_sMessage, int p_nErrorNumber) {
        // The error number is passed through unchanged.
        super(p_sMessage, p_nErrorNumber);
    }

    /**
     * Constructor para ObjectNotUpdatedException.
     * @param p_sMessage
     * @param p_Cause
     */
    public ObjectNotUpdatedException(String p_sMessage, Throwable p_Cause) {
        super(p_sMessage, p_Cause);
    }

    /**
     * Constructor para ObjectNotUpdatedException.
     * @param p_Cause
     * @param p_nErrorNumber
     */
    public ObjectNotUpdatedException(Throwable p_Cause, int p_nErrorNumber) {
        super(p_Cause, p_nErrorNumber);
    }

    /**
     * Constructor para ObjectNotUpdatedException.
     * @param p_sMessage
     * @param p_Cause
     * @param p_nErrorNumber
     */
    public ObjectNotUpdatedException(String p_sMessage, Throwable p_Cause, int p_nErrorNumber) {
        super(p_sMessage, p_Cause, p_nErrorNumber);
    }
}
