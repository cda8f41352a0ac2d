/*
 * Persists business objects over JDBC. For each object's runtime class it looks up a DAO class
 * name in a properties mapping, creates that DAO and hands it the shared connection to save,
 * update or delete the object. The mapping file and the DBService are fixed at construction. open
 * takes a connection from the DBService and stores it in conn, which commit, rollback, close and
 * the three object methods then use, so open must come first. Free-form queries go straight to the
 * DBService instead of through conn.
 */
package es.calteto.mare.common.bdl.persistencemanagers.jdbc;

import es.calteto.mare.common.bdl.BDLException;
import es.calteto.mare.common.bdl.IPersistenceManager;
import es.calteto.mare.common.bdl.persistencemanagers.InitializationException;
import es.calteto.mare.common.bdl.persistencemanagers.ObjectNotDeletedException;
import es.calteto.mare.common.bdl.persistencemanagers.ObjectNotSavedException;
import es.calteto.mare.common.bdl.persistencemanagers.ObjectNotUpdatedException;
import es.calteto.mare.common.bdl.persistencemanagers.PersistenceObjectNotFoundException;
import es.calteto.mare.common.bdl.persistencemanagers.QueryException;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mii.helper.ServicesHelper;
import es.calteto.mare.common.mii.services.jdbcservice.DBService;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class JDBCPersistenceManager implements IPersistenceManager {

    /*
     * Implementa la persistencia de objetos de negocio en base de
     * datos a travs de consultas JDBC desde los objetos de negocio. La
     * relacin con los mtodos DAO la proporciona el fichero de configuracin
     * definido en mappingDAOConf La gesti n de los datos de conexin se hace
     * por el DBService de MareMII
     */

    protected Connection conn;

    /**
     * Obtained once in the constructor; it supplies the connection in open and runs the SQL in
     * executeQuery.
     */
    protected DBService dbService;

    /**
     * Maps the Class.toString text of a business object's class, such as "class a.b.Order", to the
     * fully qualified name of its IJdbcDao implementation.
     */
    protected Configuration mappingDAOConf;

    public JDBCPersistenceManager() throws IOException, MareException {
        super();
        try {
            // The file is read from bdl/persistencemanagersconfiguration under the directory given
            // by the MareConfigurationRoot system property. A missing or unreadable file raises
            // ConfigurationException, rethrown as MareException, so construction fails without a
            // mapping.
            mappingDAOConf = new PropertiesConfiguration(System
                    .getProperty("MareConfigurationRoot")
                    + "/bdl/persistencemanagersconfiguration/JDBCMapping.properties");
        } catch (ConfigurationException e) {
            throw new MareException(
                    "No se han podido incializar las propiedades", e);
        }
        dbService = ServicesHelper.getDBService();
    }

    @Override
    public void close() throws BDLException {
        try {
            // Needs open to have run first, since conn is only assigned there.
            conn.close();
        } catch (SQLException e) {
            throw new BDLException(
                    "BDL - No se ha podido cerrar la conexi\u00f3n en JDBC", e);
        }
    }

    @Override
    public void commit() throws BDLException {
        try {
            // Makes permanent the work of earlier saveObject, updateObject and deleteObject calls,
            // as they all ran on this same conn.
            conn.commit();
        } catch (SQLException e) {
            throw new BDLException(
                    "BDL - No se ha podido realizar commit en JDBC", e);
        }
    }

    @Override
    public void deleteObject(final Object obj)
            throws ObjectNotDeletedException {
        // Checked before the lookup so that an absent mapping yields ObjectNotDeletedException
        // instead of a NullPointerException.
        if (mappingDAOConf == null) {
            throw new ObjectNotDeletedException(
                    "BDL - El fichero de configuraci\u00f3n que asocia objetos de negocio con los DAO JDBC no exite");
        }
        // Class.toString prefixes the kind, so for a plain class a.b.Order the key looked up is
        // "class a.b.Order", not the bare class name.
        String className = obj.getClass().toString();
        String DAOClassName = mappingDAOConf.getString(className, null);
        // An empty value counts as no mapping. A value made only of spaces passes this check and
        // fails later in loadClass.
        if (DAOClassName == null || DAOClassName.equalsIgnoreCase("")) {
            throw new ObjectNotDeletedException(
                    "BDL - No existe en la configuraci\u00f3n DAO asociado al objeto de negocio "
                            + className);
        }

        IJdbcDao daoImplementor;
        try {
            // A new DAO is created on every call through the thread's context class loader, so the
            // named class needs an accessible no-argument constructor. A class that does not
            // implement IJdbcDao ends in an unchecked ClassCastException, which none of these
            // catches handle.
            daoImplementor = (IJdbcDao) Thread.currentThread()
                    .getContextClassLoader().loadClass(DAOClassName)
                    .newInstance();
        } catch (InstantiationException ie) {
            throw new ObjectNotDeletedException(
                    "BDL - Error de instanciaci\u00f3n del DAO del objeto "
                            + className, ie);
        } catch (IllegalAccessException iae) {
            throw new ObjectNotDeletedException(
                    "BDL - Acceso ilegal a la clase DAO del objeto " + className, iae);
        } catch (ClassNotFoundException cnfe) {
            throw new ObjectNotDeletedException(
                    "BDL - No se encuentra la clase DAO del objeto " + className, cnfe);
        }

        // The DAO works on the shared conn, so the delete stays pending until commit or rollback
        // is called on this manager.
        daoImplementor.delete(conn, obj);

    }

    @Override
    public Object executeQuery(final Object query) throws QueryException {
        try {
            // The query object must be a SQL String. A failed cast is caught by the broad catch
            // like any DBService error and is reported as QueryException.
            return dbService.executeStaticQuery((String) query);
        } catch (Exception e) {
            throw new QueryException("BDL - No se ha podido ejecutar la consulta JDBC " + query, e);
        }
    }

    @Override
    public Object findByPrimaryKey(final String type, final Object key)
            throws PersistenceObjectNotFoundException {
        return null;
    }

    @Override
    public void init(final Configuration properties)
            throws InitializationException {

    }

    @Override
    public void open() throws BDLException {
        try {
            // Each call replaces conn with a new connection from the DBService. A connection
            // obtained earlier is not closed here.
            conn = dbService.getConnection();
        } catch (Exception e) {
            throw new BDLException(
                    "BDL - No se ha podido abrir la conexi\u00f3n JDBC a traves del DBService",
                    e);
        }
    }

    @Override
    public void rollback() throws BDLException {
        try {
            // Discards the changes made through conn by DAO calls since the last commit.
            conn.rollback();
        } catch (SQLException e) {
            throw new BDLException(
                    "BDL - No se ha podido realizar rollback en JDBC", e);
        }
    }

    @Override
    public void saveObject(final Object obj) throws ObjectNotSavedException {
        if (mappingDAOConf == null) {
            throw new ObjectNotSavedException(
                    "BDL - El fichero de configuraci\u00f3n que asocia objetos de negocio con los DAO JDBC no exite");
        }
        // Same lookup as in deleteObject: the key is the Class.toString text of the runtime class,
        // and a blank value means no DAO is configured.
        String className = obj.getClass().toString();
        String DAOClassName = mappingDAOConf.getString(className, null);
        if (DAOClassName == null || DAOClassName.equalsIgnoreCase("")) {
            throw new ObjectNotSavedException(
                    "BDL - No existe en la configuraci\u00f3n DAO asociado al objeto de negocio "
                            + className);
        }

        IJdbcDao daoImplementor;
        try {
            daoImplementor = (IJdbcDao) Thread.currentThread()
                    .getContextClassLoader().loadClass(DAOClassName)
                    .newInstance();
        } catch (InstantiationException ie) {
            throw new ObjectNotSavedException(
                    "BDL - Error de instanciaci\u00f3n del DAO del objeto "
                            + className, ie);
        } catch (IllegalAccessException iae) {
            throw new ObjectNotSavedException(
                    "BDL - Acceso ilegal a la clase DAO del objeto " + className, iae);
        } catch (ClassNotFoundException cnfe) {
            throw new ObjectNotSavedException(
                    "BDL - No se encuentra la clase DAO del objeto " + className, cnfe);
        }

        // Any ObjectNotSavedException raised by the DAO reaches the caller unchanged.
        daoImplementor.save(conn, obj);
    }

    @Override
    public void updateObject(final Object obj)
            throws ObjectNotUpdatedException {
        if (mappingDAOConf == null) {
            throw new ObjectNotUpdatedException(
                    "BDL - El fichero de configuraci\u00f3n que asocia objetos de negocio con los DAO JDBC no exite");
        }
        // Same mapping lookup and blank check as in saveObject and deleteObject.
        String className = obj.getClass().toString();
        String DAOClassName = mappingDAOConf.getString(className, null);
        if (DAOClassName == null || DAOClassName.equalsIgnoreCase("")) {
            throw new ObjectNotUpdatedException(
                    "BDL - No existe en la configuraci\u00f3n DAO asociado al objeto de negocio "
                            + className);
        }

        IJdbcDao daoImplementor;
        try {
            daoImplementor = (IJdbcDao) Thread.currentThread()
                    .getContextClassLoader().loadClass(DAOClassName)
                    .newInstance();
        } catch (InstantiationException ie) {
            throw new ObjectNotUpdatedException(
                    "BDL - Error de instanciaci\u00f3n del DAO del objeto "
                            + className, ie);
        } catch (IllegalAccessException iae) {
            throw new ObjectNotUpdatedException(
                    "BDL - Acceso ilegal a la clase DAO del objeto " + className, iae);
        } catch (ClassNotFoundException cnfe) {
            throw new ObjectNotUpdatedException(
                    "BDL - No se encuentra la clase DAO del objeto " + className, cnfe);
        }

        // As with save and delete, the update runs on the shared conn and is only final after
        // commit.
        daoImplementor.update(conn, obj);

    }
}
