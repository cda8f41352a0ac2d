package es.calteto.mare.common.bdl.persistencemanagers;

import es.calteto.mare.common.bdl.BDLException;

/**
 * Excepción para cuando se busca un objeto por clave primaria y no se encuentra.
 */
public class PersistenceObjectNotFoundException extends BDLException {
    
    /**
     * Constructor para PersistenceObjectNotFoundException.
     */
    public PersistenceObjectNotFoundException() {
        // Every constructor delegates to the BDLException constructor with the same arguments and
        // adds no state. findByPrimaryKey throws this type for an unknown class name as well as
        // for a missing object.
        super();
    }

    /**
     * Constructor para PersistenceObjectNotFoundException.
     * @param p_sMessage
     */
    public PersistenceObjectNotFoundException(String p_sMessage) {
        super(p_sMessage);
    }

    /**
     * Constructor para PersistenceObjectNotFoundException.
     * @param p_Cause
     */
    public PersistenceObjectNotFoundException(Throwable p_Cause) {
        super(p_Cause);
    }

    /**
     * Constructor para PersistenceObjectNotFoundException.
     * @param p_sMessage
     * @param p_nErrorNumber
     */
    public PersistenceObjectNotFoundException(String p_sMessage, int p_nErrorNumber) {
        // The error number is passed through unchanged.
        super(p_sMessage, p_nErrorNumber);
    }

    /**
     * Constructor para PersistenceObjectNotFoundException.
     * @param p_sMessage
     * @param p_Cause
     */
    public PersistenceObjectNotFoundException(String p_sMessage, Throwable p_Cause) {
        super(p_sMessage, p_Cause);
    }

    /**
     * Constructor para PersistenceObjectNotFoundException.
     * @param p_Cause
     * @param p_nErrorNumber
     */
    public PersistenceObjectNotFoundException(Throwable p_Cause, int p_nErrorNumber) {
        super(p_Cause, p_nErrorNumber);
    }

    /**
     * Constructor para PersistenceObjectNotFoundException.
     * @param p_sMessage
     * @param p_Cause
     * @param p_nErrorNumber
     */
    public PersistenceObjectNotFoundException(String p_sMessage, Throwable p_Cause, int p_nErrorNumber) {
        super(p_sMessage, p_Cause, p_nErrorNumber);
    }

}
