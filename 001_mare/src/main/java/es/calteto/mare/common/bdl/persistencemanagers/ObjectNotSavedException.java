package es.calteto.mare.common.bdl.persistencemanagers;

import es.calteto.mare.common.bdl.BDLException;

/**
 * Excepción a lanza cuando ocurre algun error intentando insertar un objeto
 * en el sistema de persistencia.
 */
public class ObjectNotSavedException extends BDLException {

    /**
     * Constructor para ObjectNotSavedException.
     */
    public ObjectNotSavedException() {
        // Every constructor delegates to the BDLException constructor with the same arguments and
        // adds no state. saveObject throws this type with the Castor exception as cause.
        super();
    }

    /**
     * Constructor para ObjectNotSavedException.
     * @param p_sMessage
     */
    public ObjectNotSavedException(String p_sMessage) {
        super(p_sMessage);
    }

    /**
     * Constructor para ObjectNotSavedException.
     * @param p_Cause
     */
    public ObjectNotSavedException(Throwable p_Cause) {
        super(p_Cause);
    }

    /**
     * Constructor para ObjectNotSavedException.
     * @param p_sMessage
     * @param p_nErrorNumber
     */
    public ObjectNotSavedException(String p_sMessage, int p_nErrorNumber) {
        // The error number is passed through unchanged.
        super(p_sMessage, p_nErrorNumber);
    }

    /**
     * Constructor para ObjectNotSavedException.
     * @param p_sMessage
     * @param p_Cause
     */
    public ObjectNotSavedException(String p_sMessage, Throwable p_Cause) {
        super(p_sMessage, p_Cause);
    }

    /**
     * Constructor para ObjectNotSavedException.
     * @param p_Cause
     * @param p_nErrorNumber
     */
    public ObjectNotSavedException(Throwable p_Cause, int p_nErrorNumber) {
        super(p_Cause, p_nErrorNumber);
    }

    /**
     * Constructor para ObjectNotSavedException.
     * @param p_sMessage
     * @param p_Cause
     * @param p_nErrorNumber
     */
    public ObjectNotSavedException(String p_sMessage, Throwable p_Cause, int p_nErrorNumber) {
        super(p_sMessage, p_Cause, p_nErrorNumber);
    }
}
