/*
 * Wraps a Castor JDO Database behind the IPersistenceManager operations, turning each Castor
 * checked exception into a BDL exception with its own message and the original as cause. The
 * database field is the shared state: subclasses assign it in open(), from the JDO manager or a
 * JNDI lookup, and every data method here uses it. So init() and open() must run before save,
 * update, delete, find or close. Commit and rollback are left to subclasses; the enterprise one
 * leaves them empty.
 */
package es.calteto.mare.common.bdl.persistencemanagers;

import es.calteto.mare.common.bdl.BDLException;
import es.calteto.mare.common.bdl.IPersistenceManager;

import org.apache.commons.configuration.Configuration;
import org.exolab.castor.jdo.ClassNotPersistenceCapableException;
import org.exolab.castor.jdo.Database;
import org.exolab.castor.jdo.DuplicateIdentityException;
import org.exolab.castor.jdo.JDOManager;
import org.exolab.castor.jdo.LockNotGrantedException;
import org.exolab.castor.jdo.ObjectNotFoundException;
import org.exolab.castor.jdo.PersistenceException;
import org.exolab.castor.jdo.TransactionNotInProgressException;

/**
 * Clase padre de los persistence manager de Castor.
 */
public abstract class CastorPersistenceManager implements IPersistenceManager {
    
    /**
     * Manager from which open() obtains the Database; of the subclasses, only the stand-alone one
     * assigns it, in init(), and the enterprise one leaves it null.
     */
    protected JDOManager jdo;
    /**
     * Per-session handle used by every data operation; it is null until a subclass's open()
     * succeeds, so calling any of these methods earlier ends in a NullPointerException.
     */
    protected Database database;
    
    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.IPersistenceManager#close()
     */
    public void close() throws BDLException {
		try {
			// Nothing here commits before closing; with the stand-alone subclass, call commit() or
			// rollback() first to end the transaction that open() began.
			database.close();
		} catch (PersistenceException pex) {
			// Castor's exception is kept as the cause so the underlying database error stays
			// visible to the caller.
			throw new BDLException("BDL - No se ha podido hacer close", pex);
		}
    }
    
    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.IPersistenceManager#commit()
     */
    public abstract void commit() throws BDLException;
    
    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.IPersistenceManager#deleteObject(java.lang.Object)
     */
    public void deleteObject(Object obj) throws ObjectNotDeletedException {
        try {
            // Removal needs an active transaction on this Database, which is why
            // TransactionNotInProgressException gets its own branch.
            database.remove(obj);
        } catch (TransactionNotInProgressException tnipex) {
            throw new ObjectNotDeletedException("BDL - No hay transaccion abierta", tnipex);
        } catch (DuplicateIdentityException diex) {
            throw new ObjectNotDeletedException("BDL - Objeto duplicado", diex);
        } catch (LockNotGrantedException lngex) {
    		throw new ObjectNotDeletedException("BDL - Objeto de bloqueo", lngex);
        } catch (PersistenceException pex) {
    		throw new ObjectNotDeletedException("BDL - Excepcion de persistencia", pex);
        } 
    }
    
    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.IPersistenceManager#executeQuery
     */
    public Object executeQuery(Object query) throws QueryException {
        /* No es posible hacer consultas SQL */
        return null;
    }
    
    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.IPersistenceManager#findByPrimaryKey
     */
	public Object findByPrimaryKey(String type, Object key) throws PersistenceObjectNotFoundException {
        Class clazz;
        try {
            // The type is a fully qualified class name resolved through the calling thread's
            // context class loader; an unknown name is reported as "not found" rather than as a
            // configuration error.
            clazz = Thread.currentThread().getContextClassLoader().loadClass(type);
        } catch (ClassNotFoundException cnfex) {
            throw new PersistenceObjectNotFoundException("No existen objetos persistidos del tipo " + 
                    type, cnfex);
        }
        try {
            // Castor loads the object of that class whose identity equals key; a missing row and
            // every other failure map to the same exception type, so callers can tell them apart
            // only by message or cause.
            return database.load(clazz, key);
        } catch (TransactionNotInProgressException tnipex) {
            throw new PersistenceObjectNotFoundException("BDL - No hay transaccion abierta", tnipex);
        } catch (ObjectNotFoundException ontex) {
    		throw new PersistenceObjectNotFoundException("BDL - Objeto no encontrado", ontex);
        } catch (LockNotGrantedException lngex) {
    		throw new PersistenceObjectNotFoundException("BDL - Objeto de bloqueo", lngex);
        } catch (PersistenceException pex) {
    		throw new PersistenceObjectNotFoundException("BDL - Excepcion de persistencia", pex);
        } 
	}

    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.IPersistenceManager#init(
     * org.apache.commons.configuration.Configuration)
     */
    public abstract void init(Configuration confPersistenceManager) throws InitializationException;

    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.IPersistenceManager#open()
     */
    public abstract void open() throws BDLException;
    
    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.IPersistenceManager#rollback()
     */
    public abstract void rollback() throws BDLException;
    
    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.IPersistenceManager
     * #saveObject(java.lang.Object)
     */
    public void saveObject(Object obj) throws ObjectNotSavedException {
        try {
            // create inserts a new object; an identity that already exists raises
            // DuplicateIdentityException, and an unmapped class raises
            // ClassNotPersistenceCapableException.
            database.create(obj);
        } catch (TransactionNotInProgressException tnipex) {
            throw new ObjectNotSavedException("BDL - No hay transaccion abierta", tnipex);
        } catch (DuplicateIdentityException diex) {
            throw new ObjectNotSavedException("BDL - Objeto duplicado", diex);
        } catch (ClassNotPersistenceCapableException cnpcex) {
    		throw new ObjectNotSavedException("BDL - Objeto no persistente", cnpcex);
        } catch (PersistenceException pex) {
    		throw new ObjectNotSavedException("BDL - Excepcion de persistencia", pex); 
        }
    }
    
    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.IPersistenceManager#updateObject(java.lang.Object)
     */
    public void updateObject(Object obj) throws ObjectNotUpdatedException {
        try {
            // update registers the given object with the current transaction; failures map to the
            // same branches as in saveObject, but as ObjectNotUpdatedException.
            database.update(obj);
        } catch (TransactionNotInProgressException tnipex) {
            throw new ObjectNotUpdatedException("BDL - No hay transaccion abierta", tnipex);
        } catch (DuplicateIdentityException diex) {
            throw new ObjectNotUpdatedException("BDL - Objeto duplicado", diex);
        } catch (ClassNotPersistenceCapableException cnpcex) {
    		throw new ObjectNotUpdatedException("BDL - Objeto no persistente", cnpcex);
        } catch (PersistenceException pex) {
    		throw new ObjectNotUpdatedException("BDL - Excepcion de persistencia", pex); 
        }
    }
}
