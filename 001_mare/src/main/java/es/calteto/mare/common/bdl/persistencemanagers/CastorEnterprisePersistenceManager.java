package es.calteto.mare.common.bdl.persistencemanagers;

import es.calteto.mare.common.bdl.BDLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.configuration.Configuration;
import org.exolab.castor.jdo.Database;
import org.exolab.castor.jdo.DatabaseNotFoundException;
import org.exolab.castor.jdo.PersistenceException;

/**
 * Persistence manager de Castor para ser usado en plataformas J2EE.
 * 
 * Castor ofrece dos modos de utilización. Modo JNDI y modo JDO. A través del 
 * archivo jdo-conf.xml se define la forma de trabajar con la base de datos.
 * 
 * En el caso de JNDI la configuración del Persistence Manager es así:
 * Persistence Manager:
 *  + dbName   = jndi-file-name
 *  + mode     = JNDI
 *  
 * Y en el web.xml:
 * 
 * <resource-ref>
 *   <res-ref-name>jdo/jndi-file-name</res-ref-name>
 *   <res-type>org.exolab.castor.jdo.Database</res-type>
 *   <res-auth>Container</res-auth>
 * </resource-ref>
 */
public class CastorEnterprisePersistenceManager extends CastorPersistenceManager {

    /**
     * Both fields are set only by a successful JNDI init. open() reads mode, so init must complete
     * before open is called.
     */
    private String mode;
    private String databaseName;
    
    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.persistencemanagers.CastorPersistenceManager#
     * commit()
     */
    public void commit() throws BDLException {
        ;        
    }

    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.persistencemanagers.CastorPersistenceManager#
     * init
     * (org.apache.commons.configuration.Configuration)
     */
    public void init(Configuration confPersistenceManager) throws InitializationException {
		// A null configuration is rejected before any key is read, so the caller gets an
		// InitializationException rather than a NullPointerException.
		if (confPersistenceManager == null)
			throw new InitializationException("BDL - La configuración de CastorEnterprise es nula");
		
        // This local shadows the field. The field is assigned only further down, and always to the
        // fixed value "JNDI".
        String mode = confPersistenceManager.getString("mode", null);
        if (mode == null)
			throw new InitializationException("BDL - La configuración de CastorEnterprise no contiene el campo 'mode'");
        
        // A value made only of blanks, such as "  ", trims to empty and is reported separately
        // from a missing key.
        if (mode.trim().equalsIgnoreCase(""))
			throw new InitializationException("BDL - La configuración de CastorEnterprise tiene el campo 'mode' en blanco");
        
		// The match ignores case and surrounding blanks, so " jndi " and "Jdo" are both accepted
		// here.
		if (!( mode.trim().toUpperCase().equalsIgnoreCase("JNDI") || mode.trim().toUpperCase().equalsIgnoreCase("JDO") ) )
			throw new InitializationException("BDL - El campo mode no contiene valores correctos. No es JNDI o JDO");

		if (mode.trim().toUpperCase().equalsIgnoreCase("JDO")) {
            String file = confPersistenceManager.getString("file", null);
            String dbName = confPersistenceManager.getString("dbName", null);
            String transactionManager = confPersistenceManager.getString("transactionManager", null);
            
            if (file == null || file.trim().equalsIgnoreCase("") ||
        		dbName == null || dbName.trim().equalsIgnoreCase("") ||
        		transactionManager == null || transactionManager.trim().equalsIgnoreCase(""))
				throw new InitializationException("BDL - Los campos 'file', 'dbName' y 'transactionManager'" +
						" son obligatorios para el modo JDO");
            
            // TODO : Terminar...
            throw new RuntimeException("Modo JDO aun no implementado");
       
		} else {
            // This value becomes the suffix of the JNDI name used by open(), under
            // java:comp/env/jdo/.
            String dbName = confPersistenceManager.getString("dbName", null);
            if (dbName == null || dbName.equalsIgnoreCase(""))
                throw new InitializationException("BDL - El campo dbName es obligatorio en la configuración JNDI");
            
            // The mode is stored in its canonical form whatever case the configuration used, so
            // open() only ever compares against this value.
            this.mode = "JNDI";
            this.databaseName = dbName;
        } 
    }
    
    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.persistencemanagers.CastorPersistenceManager#
     * open()
     */
    public void open() throws BDLException {
		if (mode.equalsIgnoreCase("JDO")) {
		    try {
		        /* Inicializar Database con el archivo de configuración JDO */
		        database = jdo.getDatabase();
		    } catch (DatabaseNotFoundException dnfex) {
				throw new BDLException("BDL - Database de castor no encontrada", dnfex);
		    } catch (PersistenceException  pex) {
		        throw new BDLException("BDL - Error de persistencia al inicializar Database", pex);
		    }
		    
		} else {
		    try {
		        /* Inicializar Database utilizando JNDI */
				InitialContext ctx = new InitialContext();
		        // For dbName "myDb" the lookup name is "java:comp/env/jdo/myDb". It resolves only
		        // if the deployment declares a resource-ref named "jdo/myDb", as shown in the
		        // class comment.
		        database = (Database)ctx.lookup("java:comp/env/jdo/" + databaseName);
		    } catch (NamingException nex) {
		        // Naming failures are wrapped with the original exception as cause, and database
		        // keeps whatever it held before.
		        throw new BDLException("BDL - Error al obtener referencia de la base de datos" +
		        		" por JNDI", nex);
		    }
		}
    }
    
    /* 
     * (non-Javadoc)
     * @see
     * es.calteto.mare.common.bdl.persistencemanagers.CastorPersistenceManager#
     * rollback()
     */
    public void rollback() throws BDLException {
        ;
    }
}
