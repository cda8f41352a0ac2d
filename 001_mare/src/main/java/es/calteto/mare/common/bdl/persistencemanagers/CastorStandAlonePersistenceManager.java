package es.calteto.mare.common.bdl.persistencemanagers;

import es.calteto.mare.common.bdl.BDLException;

import org.apache.commons.configuration.Configuration;
import org.castor.jdo.engine.DatabaseRegistry;
import org.exolab.castor.jdo.DatabaseNotFoundException;
import org.exolab.castor.jdo.JDOManager;
import org.exolab.castor.jdo.PersistenceException;
import org.exolab.castor.mapping.MappingException;

/**
 * Persistence manager de Castor para ser usado en aplicaciones Stand Alone.
 * 
 * Castor ofrece dos modos de utilización. Modo JNDI y modo JDO. A través del 
 * archivo jdo-conf.xml se define la forma de trabajar con la base de datos.
 * 
 * En nuestro caso la configuración del Persistence Manager es así:
 * Persistence Manager:
 *  + dbName   = nombre de la base de datos
 *  + file     = path-absoluto a jdo.xml
 *  
 */
public class CastorStandAlonePersistenceManager extends CastorPersistenceManager {

    
    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.persistencemanagers.CastorPersistenceManager#
     * commit()
     */
    public void commit() throws BDLException {
        try {
            // This ends the transaction begun in open(). Further object operations need another
            // open() to start a new one.
            database.commit();
        } catch (PersistenceException  pex) {
            throw new BDLException("BDL - No se ha podido hacer commit", pex);
        }
    }
    
    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.persistencemanagers.CastorPersistenceManager#
     * init
     * (org.apache.commons.configuration.Configuration)
     */
    public void init(Configuration confPersistenceManager) throws InitializationException {
        // Both keys are mandatory. A value that is only blanks counts as missing, and one failing
        // key rejects the whole configuration.
        String file = confPersistenceManager.getString("file", null);
        String dbName = confPersistenceManager.getString("dbName", null);
        
        if (file == null || file.trim().equalsIgnoreCase("") ||
        		dbName == null || dbName.trim().equalsIgnoreCase(""))
			throw new InitializationException("BDL - Los campos 'file' y 'dbName'" +
					" son obligatorios");        
        try {
            // Loaded once per JVM: loading it again would replace the database and its cache.
            if (!DatabaseRegistry.isDatabaseRegistred(dbName))
                JDOManager.loadConfiguration(file);
            jdo = JDOManager.createInstance(dbName);
        } catch (MappingException mex) {
            throw new InitializationException("BDL - No se ha podido cargar la configuración JDO " + file, mex);
        }
    }
    
    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.persistencemanagers.CastorPersistenceManager#
     * open()
     */
    public void open() throws BDLException {
        try {
            /* Inicializar Database con el archivo de configuración JDO */
            database = jdo.getDatabase();
            // The transaction is started right away because save, update, delete and find all need
            // one in progress. Without it they fail with "No hay transaccion abierta".
            database.begin();
        } catch (DatabaseNotFoundException dnfex) {
			throw new BDLException("BDL - Database de castor no encontrada", dnfex);
        } catch (PersistenceException  pex) {
            // A failure in either getDatabase or begin ends up here, with the Castor exception
            // kept as cause.
            throw new BDLException("BDL - Error de persistencia al inicializar Database", pex);
        }
    }
    
    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.persistencemanagers.CastorPersistenceManager#
     * rollback()
     */
    public void rollback() throws BDLException {
        try {
            // This discards the changes made since the begin() in open(). Like commit, it leaves
            // no transaction in progress.
            database.rollback();
        } catch (PersistenceException  pex) {
            throw new BDLException("BDL - No se ha podido hacer rollback", pex);
        }
    }
}
