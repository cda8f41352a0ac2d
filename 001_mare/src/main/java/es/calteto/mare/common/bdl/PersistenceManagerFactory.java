/*
 * Turns a two-entry descriptor, implementation class name then configuration file name, into a new
 * IPersistenceManager. It loads and instantiates the class, reads the properties file from the
 * MareConfigurationRoot directory, passes it to init and returns the manager unopened. Every call
 * creates a fresh instance. The caught checked failures become
 * PersistenceManagerNotFoundException, except other errors while reading the file, which become
 * RuntimeException.
 */
package es.calteto.mare.common.bdl;

import es.calteto.mare.common.bdl.persistencemanagers.InitializationException;
import es.calteto.mare.common.bdl.persistencemanagers.PersistenceManagerNotFoundException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class PersistenceManagerFactory {

	public static IPersistenceManager getPersistenceManager(String[] persistenceManagerProperties) throws PersistenceManagerNotFoundException{


	    if ( persistenceManagerProperties == null ) {
	        throw new PersistenceManagerNotFoundException("BDL - Descriptor de clase y fichero de configuracion nulo");
        }

        // Only entries 0 and 1 are read; any later entries are ignored.
        String classPersistenceManager = persistenceManagerProperties[0];
	    String configurationFile = persistenceManagerProperties[1];

	    if ( classPersistenceManager != null && !classPersistenceManager.equalsIgnoreCase("") ) {
	        if ( configurationFile != null && !configurationFile.equalsIgnoreCase("") ) {
	            IPersistenceManager pm;
	            try{
		            // The class is loaded with the thread context class loader. It needs an
		            // accessible no-argument constructor and must implement IPersistenceManager
		            // for the cast.
		            pm = (IPersistenceManager)Thread.currentThread().getContextClassLoader().loadClass(classPersistenceManager).newInstance();
            	}catch(ClassNotFoundException cnfe) {
            		throw new PersistenceManagerNotFoundException("BDL - La clase que implementa el sistema de persistencia no se encuentra",cnfe);
            	}catch(IllegalAccessException iaex) {
            		throw new PersistenceManagerNotFoundException("BDL - Acceso ilegal a la clase que implementa el sistema de persistencia",iaex);
            	}catch(InstantiationException iex) {
            		throw new PersistenceManagerNotFoundException("BDL - Error en la instanciacion de la clase que implementa el sistema de persistencia",iex);
            	}

		        Configuration confPersistenceManager;
		            try {
		                // The path is MareConfigurationRoot plus the platform separator plus the
		                // file name, so root "/opt/conf" and "db.properties" give
		                // "/opt/conf/db.properties". An unset root puts the text "null" at the
		                // start.
		                confPersistenceManager = new PropertiesConfiguration(System.getProperty("MareConfigurationRoot") +
				            System.getProperty("file.separator") +
				            configurationFile);
		            } catch (ConfigurationException e) {
		            	throw new PersistenceManagerNotFoundException("BDL - No se encuentra la configuración asociada " + configurationFile);
		            } catch (Exception e) {
		            	throw new RuntimeException(e); //NOPMD
		            }

		            try {
		               // The manager is returned only after init accepts that file's settings.
		               pm.init(confPersistenceManager);
		               return pm;
		            } catch(InitializationException iex) {
		            	throw new PersistenceManagerNotFoundException("BDL - El PersistenceManager " + classPersistenceManager + "  no ha podido ser inicializado",iex);
		            }

		    } else {
		    	throw new PersistenceManagerNotFoundException("BDL - El nombre del fichero de configuracióna es blanco o nulo");
		    }
	    }else {
	    	throw new PersistenceManagerNotFoundException("BDL - El nombre de la clase de persistencia es blanco o nulo");
	    }


	}
}
