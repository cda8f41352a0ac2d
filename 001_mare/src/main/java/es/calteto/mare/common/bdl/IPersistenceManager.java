package es.calteto.mare.common.bdl;

import es.calteto.mare.common.bdl.persistencemanagers.InitializationException;
import es.calteto.mare.common.bdl.persistencemanagers.ObjectNotDeletedException;
import es.calteto.mare.common.bdl.persistencemanagers.ObjectNotSavedException;
import es.calteto.mare.common.bdl.persistencemanagers.ObjectNotUpdatedException;
import es.calteto.mare.common.bdl.persistencemanagers.PersistenceObjectNotFoundException;
import es.calteto.mare.common.bdl.persistencemanagers.QueryException;

import org.apache.commons.configuration.Configuration;

/**
 * <p>Interfaz que deben implementar todas las clases que quieran actuar como
 * sistema de persistencia de la BDL. Esta interfaz proporciona las operaciones
 * de manipulación de objetos contra el sistema de persistencia.</p>
 */
public interface IPersistenceManager {
	/**
	 * Ejecuta el cierre de la conexión contra el sistema de persistencia.
	 * @throws BDLException
	 */
    public void close() throws BDLException; //NOPMD
    /**
     * Ejecuta el commit (termina la transacción) sobre el sistema de persistencia.  
     * @throws BDLException 
     */
    public void commit() throws BDLException; //NOPMD
    /**
     * Elimina el objeto obj del sistema de persistencia.
     * @param obj
     * @throws ObjectNotDeletedException
     */
    public void deleteObject(Object obj) throws ObjectNotDeletedException; //NOPMD
    /**
     * <p>Ejecuta el objeto representativo de la consulta por parte del Sistema de Persistencia.</p>
     * <p>Asimismo puede contener cualquier otro elemento que contenga toda la información, tanto 
     * el origen de la consulta como la sentencia que se ejecuta.</p>
     * @param query
     * @return el resultado de la consulta
     * @throws QueryException
     */
    public Object executeQuery(Object query) throws QueryException; //NOPMD
    /**
     * Proporciona los datos almacenados en el sistema de persistencia en forma de un objeto.
     * @param type
     * @param key
     * @return El objeto almacenado en el sistema de persistencia
     * @throws PersistenceObjectNotFoundException
     */
    public Object findByPrimaryKey(String type, Object key) throws PersistenceObjectNotFoundException; //NOPMD
    /**
     * Permite configurar el objeto que implementa el sistema de persistencia.
     * @param conf
     * @throws InitializationException
     */
    public void init(Configuration conf) throws InitializationException; //NOPMD
    /**
     * Activa el sistema de persistencia para empezar a trabajar con él.
     * @throws BDLException
     */
    public void open()throws BDLException; //NOPMD
    /**
     * Deshace los cambios efectuados en el sistema de persistencia desde la apertura del
     * mismo.
     * @throws BDLException
     */
    public void rollback()throws BDLException; //NOPMD
    /**
     * Guarda el objeto en el sistema de persistencia.
     * @param obj
     * @throws ObjectNotSavedException
     */
    public void saveObject(Object obj) throws ObjectNotSavedException;
    /**
     * Actualiza el objeto en el sistema de persistencia.
     * @param obj
     * @throws ObjectNotUpdatedException
     */
    public void updateObject(Object obj) throws ObjectNotUpdatedException;
}
