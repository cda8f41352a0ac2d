/*
 * Exposes save, update, delete, find-by-key and query operations over pluggable
 * IPersistenceManager implementations, configured from the "bdl" subset of the service
 * configuration. init must run first: it keeps that subset and builds the default manager through
 * PersistenceManagerFactory from the "mapping.<name>" entry named by
 * "defaultPersistenceManagerName". Calls without a manager name all use that one shared default
 * manager, and the caller drives its transaction with open, commit, rollback and close. Calls with
 * a manager name build a separate manager for that call alone. executeInternalQuery looks up a
 * predefined query by number and sends it to the default or a named manager.
 */
package es.calteto.mare.common.bdl;

import es.calteto.mare.common.bdl.persistencemanagers.ObjectNotDeletedException;
import es.calteto.mare.common.bdl.persistencemanagers.ObjectNotSavedException;
import es.calteto.mare.common.bdl.persistencemanagers.ObjectNotUpdatedException;
import es.calteto.mare.common.bdl.persistencemanagers.PersistenceManagerNotFoundException;
import es.calteto.mare.common.bdl.persistencemanagers.QueryException;
import es.calteto.mare.common.bdl.querydescriptoranalyzer.QueryDescriptorAnalyzer;
import es.calteto.mare.common.bdl.querydescriptoranalyzer.QueryDescriptorException;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mii.IMareService;
import es.calteto.mare.common.mii.MareMiiServiceNotFoundException;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.helper.ServicesHelper;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;

public class BDL implements IMareService {
    /**
     * The "bdl" subset kept by init, so keys read from it carry no "bdl." prefix; it is null until
     * init gets past its checks.
     */
    private Configuration bdlConfiguration;
    private Log log = ServicesHelper.getLogService();
    /**
     * Shared default manager used by every method without a manager name. It is set by init or
     * setPersistenceManager and cleared by shutdown, so those methods need it non-null.
     */
    private IPersistenceManager persistenceManager;

    public BDL() throws MareMiiServiceNotFoundException {
        super();
    }

    /**
     * Like open, commit and rollback, this acts only on the shared default manager; managers built
     * for named calls are closed by those calls themselves.
     */
    public void close() throws BDLException {
        this.persistenceManager.close();
    }

    public void commit() throws BDLException {
        this.persistenceManager.commit();
    }

    /**
     * Runs inside whatever transaction the caller opened on the default manager, and nothing is
     * committed here. obj must be non-null, since the log message calls getClass first.
     */
    public void deleteBusinessObject(Object obj) throws ObjectNotDeletedException {
        log.debug("BDL - Eliminando objeto " + obj.getClass() +
                " en sistema de persistencia por defecto");
        this.persistenceManager.deleteObject(obj);
    }

    public void deleteBusinessObject(Object obj,String persistenceManagerName) throws BDLException {
        log.debug("BDL - Eliminado objeto " + obj.getClass() +
                  " en sistema de persistencia " + persistenceManagerName);
        // Each named-manager call resolves "mapping.<name>", then runs open, operation, commit,
        // close on that new manager. If the operation or the commit throws, it rolls back and
        // closes.
        IPersistenceManager pm  = PersistenceManagerFactory.getPersistenceManager(getPersistenceManagerProperties(persistenceManagerName));
        pm.open();
        try {
            pm.deleteObject(obj);
            pm.commit();
        } catch (BDLException bdlex) {
            pm.rollback();
            throw bdlex;
        } finally {
            pm.close();
        }

    }

    /**
     * Reads key "usualsQuerys.<queryIdentifier>" from the bdl configuration, so 12 reads
     * "usualsQuerys.12". Its values go to QueryDescriptorAnalyzer, which yields the target manager
     * name and the query object.
     */
    public Object executeInternalQuery(int queryIdentifier) throws BDLException{

        Configuration confUsualsQuerys = this.bdlConfiguration.subset("usualsQuerys");
        String queryId = Integer.toString(queryIdentifier);
        String[] queryProperties = confUsualsQuerys.getStringArray(queryId);

        // An undefined number gives no values, so an unknown query fails here before any manager
        // is touched.
        if ( queryProperties == null || queryProperties.length == 0 ) {
            throw new BDLException("BDL - La consulta " + queryId + " no se encuentra definida ");
        }

        QueryDescriptorAnalyzer qda = new QueryDescriptorAnalyzer(queryProperties);

        String defaultPersistenceManagerName = bdlConfiguration.getString("defaultPersistenceManagerName", null);
        String queryPersistenceManagerName =  qda.getPersistenceManagerName();

        try {

            Object result;
            // Names are compared ignoring case. init only succeeds when the default name is set,
            // so it is non-null here. On a match the query runs on the shared default manager
            // inside the caller's transaction; otherwise it runs on a one-shot manager that
            // executeQuery(query, name) commits and closes.
            if ( defaultPersistenceManagerName.equalsIgnoreCase(queryPersistenceManagerName) ) {
                result = this.executeQuery(qda.getQuery());
            } else {
                result = this.executeQuery(qda.getQuery(),queryPersistenceManagerName);
            }

            return result;
        } catch (QueryDescriptorException qdex) {
            throw new BDLException("BDL - No se puede leer el contenido de la consulta",qdex);
        }

    }

    public Object executeQuery(Object query) throws QueryException {
        log.debug("BDL - Ejecutando sentencia en sistema de persistencia por defecto");
        return  this.persistenceManager.executeQuery(query);
    }

    /**
     * The result is read before commit and returned after the finally block closes the manager, so
     * it must stay usable once that manager is closed.
     */
    public Object executeQuery(Object query,String persistenceManagerName) throws BDLException {
        log.debug("BDL - Ejecutando query en el sistema de persistencia " + persistenceManagerName);
        IPersistenceManager pm  = PersistenceManagerFactory.getPersistenceManager(getPersistenceManagerProperties(persistenceManagerName));
        pm.open();
        try {
            Object result = pm.executeQuery(query);
            pm.commit();
            return result;
        } catch (BDLException bdlex) {
            pm.rollback();
            throw bdlex;
        } finally {
            pm.close();
        }
    }

    /**
     * key must be non-null because the debug message calls key.toString before the lookup; type
     * goes unchanged to the default manager.
     */
    public Object findByPrimaryKey(String type, Object key) throws BDLException {
        log.debug("BDL - Localizando el objeto " + type + " con identificador " + key.toString());
        return this.persistenceManager.findByPrimaryKey(type,key);
    }

    public Object findByPrimaryKey(String type,Object key,String persistenceManagerName) throws BDLException {
        log.debug("BDL - Localizando el objeto " + type + " con identificador " + key.toString() +
        		  " en " + persistenceManagerName);
        IPersistenceManager pm  = PersistenceManagerFactory.getPersistenceManager(getPersistenceManagerProperties(persistenceManagerName));
        pm.open();
        try {
            Object result = pm.findByPrimaryKey(type,key);
            pm.commit();
            return result;
        } catch (BDLException bdlex) {
            pm.rollback();
            throw bdlex;
        } finally {
            pm.close();
        }
    }

    /**
     * Returns the values of "mapping.<name>". PersistenceManagerFactory reads them as the class
     * name at index 0 and the configuration file at index 1, so a two-entry list under
     * "mapping.db" yields that pair.
     */
    private String[] getPersistenceManagerProperties(String name) throws PersistenceManagerNotFoundException {

        if ( name == null ) {
            log.debug("BDL - nombre del sistema de persistencia null");
            throw new PersistenceManagerNotFoundException("BDL - El nombre que define el sistema de persistencia es null");
        }

        Configuration mapping = this.bdlConfiguration.subset("mapping");

        // Only the whole mapping subset is checked; a name missing from a non-empty mapping gives
        // an empty array.
        if ( mapping.isEmpty() ) {
            log.debug("BDL - error al hacer subset('mapping') en la configuración de la BDL");
            throw new PersistenceManagerNotFoundException("BDL - El subconjunto bdl/mapping no se encuentra en la configuracion");
        }

        return mapping.getStringArray(name);
    }

    /**
     * The default manager is created and initialized but not opened, so callers must call open
     * before working through it.
     */
    public void init(Configuration conf, MareTopic topic) throws MareException {
        if ( conf == null ) {
            log.debug("BDL - La configuración es null");
            throw new MareException("BDL - La configuracion de la BDL es nula");
        }

        Configuration bdlConf = conf.subset("bdl");

        if ( bdlConf.isEmpty() ) {
            log.debug("BDL - error al hacer subset('bdl') en la configuración");
            throw new MareException("BDL - No hay configuracion definida para el subconjunto bdl");
        }

        // This must be stored before getPersistenceManagerProperties runs, because that method
        // reads mapping from this field. If the factory then fails, this field stays set while
        // persistenceManager keeps its prior value.
        this.bdlConfiguration = bdlConf;

        try {
            String defaultPersistenceManagerName = bdlConfiguration.getString("defaultPersistenceManagerName", null);
            log.debug("BDL - El sistema de persistencia asignado por defecto en la configuración de BDL es " + defaultPersistenceManagerName);
            this.persistenceManager = PersistenceManagerFactory.getPersistenceManager(getPersistenceManagerProperties(defaultPersistenceManagerName));
        } catch(PersistenceManagerNotFoundException pmnfex) {
            throw new MareException("BDL - No se puede inicializar el servicio",pmnfex);
        }

    }

    /**
     * True after init or setPersistenceManager succeeds and false after shutdown; it does not tell
     * whether the manager is open.
     */
    public boolean isInitialized() {
        return (this.persistenceManager != null);
    }

    public void open() throws BDLException {
        this.persistenceManager.open();
    }

    public void rollback() throws BDLException {
        this.persistenceManager.rollback();
    }

    public void saveBusinessObject(Object obj) throws ObjectNotSavedException {
        log.debug("BDL - Guardando objeto " + obj.getClass() +
                " en sistema de persistencia por defecto");
        persistenceManager.saveObject(obj);
    }

    public void saveBusinessObject(Object obj,String persistenceManagerName) throws BDLException {
        log.debug("BDL - Guardando objeto " + obj.getClass() +
                  " en sistema de persistencia " + persistenceManagerName);
        IPersistenceManager pm  = PersistenceManagerFactory.getPersistenceManager(getPersistenceManagerProperties(persistenceManagerName));
        pm.open();
        try {
            pm.saveObject(obj);
            pm.commit();
        } catch (BDLException bdlex) {
            pm.rollback();
            throw bdlex;
        } finally {
            pm.close();
        }
    }


    public void setLogger(Log logger) {
        this.log = logger;

    }

    /**
     * Replaces the default with a freshly initialized, unopened manager. The previous one is
     * neither committed nor closed here, so any transaction open on it is left as it was.
     */
    public void setPersistenceManager(String persistenceManagerName) throws PersistenceManagerNotFoundException{
    	log.info("BDL - Ajustando " + persistenceManagerName + " como nuevo sistema de persistencia");
    	this.persistenceManager = PersistenceManagerFactory.getPersistenceManager(this.getPersistenceManagerProperties(persistenceManagerName));

    }

    /**
     * Only drops the default manager reference and calls no close, so any open connection is left
     * to the caller. Default-manager methods need init or setPersistenceManager again afterwards.
     */
    public void shutdown() {
        log.info("BDL - Parando servicio BDL...");
        this.persistenceManager = null;

    }

    public void updateBusinessObject(Object obj) throws ObjectNotUpdatedException {
        log.debug("BDL - Modificando objeto " + obj.getClass() +
        " en sistema de persistencia por defecto");
        persistenceManager.updateObject(obj);
    }

    public void updateBusinessObject(Object obj,String persistenceManagerName) throws BDLException {
        log.debug("BDL - Modificando objeto " + obj.getClass() +
                  " en sistema de persistencia " + persistenceManagerName);
        IPersistenceManager pm  = PersistenceManagerFactory.getPersistenceManager(getPersistenceManagerProperties(persistenceManagerName));
        pm.open();
        try {
            pm.updateObject(obj);
            pm.commit();
        } catch (BDLException bdlex) {
            pm.rollback();
            throw bdlex;
        } finally {
            pm.close();
        }
    }

}
