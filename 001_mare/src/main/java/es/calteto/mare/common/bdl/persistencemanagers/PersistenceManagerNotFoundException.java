package es.calteto.mare.common.bdl.persistencemanagers;

import es.calteto.mare.common.bdl.BDLException;

/**
 * Excepción que se lanza cuando no es posible instanciar el objeto encargado
 * de gestionar la persistencia.
 */
public class PersistenceManagerNotFoundException extends BDLException {
    /**
     * Constructor para PersistenceManagerNotFoundException.
     */
    public PersistenceManagerNotFoundException() {
        // Every constructor delegates to the BDLException constructor with the same arguments and
        // adds no state, so message, cause and error number behave exactly as in the base class.
        super();
    }

    /**
     * Constructor para PersistenceManagerNotFoundException.
     * @param p_sMessage
     */
    public PersistenceManagerNotFoundException(String p_sMessage) {
        super(p_sMessage);
    }

    /**
     * Constructor para PersistenceManagerNotFoundException.
     * @param p_Cause
     */
    public PersistenceManagerNotFoundException(Throwable p_Cause) {
        super(p_Cause);
    }

    /**
     * Constructor para PersistenceManagerNotFoundException.
     * @param p_sMessage
     * @param p_nErrorNumber
     */
    public PersistenceManagerNotFoundException(String p_sMessage, int p_nErrorNumber) {
        // The error number is passed through unchanged.
        super(p_sMessage, p_nErrorNumber);
    }

    /**
     * Constructor para PersistenceManagerNotFoundException.
     * @param p_sMessage
     * @param p_Cause
     */
    public PersistenceManagerNotFoundException(String p_sMessage, Throwable p_Cause) {
        super(p_sMessage, p_Cause);
    }

    /**
     * Constructor para PersistenceManagerNotFoundException.
     * @param p_Cause
     * @param p_nErrorNumber
     */
    public PersistenceManagerNotFoundException(Throwable p_Cause, int p_nErrorNumber) {
        super(p_Cause, p_nErrorNumber);
    }

    /**
     * Constructor para PersistenceManagerNotFoundException.
     * @param p_sMessage
     * @param p_Cause
     * @param p_nErrorNumber
     */
    public PersistenceManagerNotFoundException(String p_sMessage, Throwable p_Cause, int p_nErrorNumber) {
        super(p_sMessage, p_Cause, p_nErrorNumber);
    }
}
