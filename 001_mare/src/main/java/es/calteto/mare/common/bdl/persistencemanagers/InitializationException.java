package es.calteto.mare.common.bdl.persistencemanagers;

import es.calteto.mare.common.bdl.BDLException;

/**
 * Excepción a lanza cuando ocurre algún error en la inicialización del objeto 
 * que gestiona la persistencia.
 */
public class InitializationException extends BDLException {
    
    /**
     * Constructor para InitializationException.
     */
    public InitializationException() {
        // Every constructor delegates to the BDLException constructor with the same arguments and
        // adds no state. Init methods throw this type when the configuration is null, lacks a key
        // or holds an invalid value.
        super();
    }

    /**
     * Constructor para InitializationException.
     * @param p_sMessage
    */
    public InitializationException(String p_sMessage) {
        super(p_sMessage);
    }

    /**
     * Constructor para InitializationException.
     * @param p_Cause
     */
    public InitializationException(Throwable p_Cause) {
        super(p_Cause);
    }

    /**
     * Constructor para InitializationException.
     * @param p_sMessage
     * @param p_nErrorNumber
     */
    public InitializationException(String p_sMessage, int p_nErrorNumber) {
        // The error number is passed through unchanged.
        super(p_sMessage, p_nErrorNumber);
    }

    /**
     * Constructor para InitializationException.
     * @param p_sMessage
     * @param p_Cause
     */
    public InitializationException(String p_sMessage, Throwable p_Cause) {
        super(p_sMessage, p_Cause);
    }

    /**
     * Constructor para InitializationException.
     * @param p_Cause
     * @param p_nErrorNumber
     */
    public InitializationException(Throwable p_Cause, int p_nErrorNumber) {
        super(p_Cause, p_nErrorNumber);
    }

    /**
     * Constructor para InitializationException.
     * @param p_sMessage
     * @param p_Cause
     * @param p_nErrorNumber
     */
    public InitializationException(String p_sMessage, Throwable p_Cause, int p_nErrorNumber) {
        super(p_sMessage, p_Cause, p_nErrorNumber);
    }
}
