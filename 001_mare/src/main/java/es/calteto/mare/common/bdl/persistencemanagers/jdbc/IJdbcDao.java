package es.calteto.mare.common.bdl.persistencemanagers.jdbc;

import es.calteto.mare.common.bdl.persistencemanagers.ObjectNotDeletedException;
import es.calteto.mare.common.bdl.persistencemanagers.ObjectNotSavedException;
import es.calteto.mare.common.bdl.persistencemanagers.ObjectNotUpdatedException;
import es.calteto.mare.common.bdl.persistencemanagers.PersistenceObjectNotFoundException;

import java.sql.Connection;

/**
 * Contract for the DAO classes that JDBCPersistenceManager loads by name from its mapping file.
 * Implementations need a public no-argument constructor, since they are created with newInstance,
 * and must work on the connection they are given.
 */
public interface IJdbcDao {

    /**
     * Salva el objeto en la conexin pasada
     *
     * @param con conexin
     * @param object objeto
     */
    void save(final Connection con, final Object object)
            throws ObjectNotSavedException;

    /**
     * Actualiza el objeto en la conexin pasada
     *
     * @param con conexin
     * @param object objeto
     */
    void update(final Connection con, final Object object)
            throws ObjectNotUpdatedException;

    /**
     * Borra el objeto en la conexin pasada
     *
     * @param con conexin
     * @param object objeto
     */
    void delete(final Connection con, final Object object)
            throws ObjectNotDeletedException;

    /**
     * Busca el objeto por la clave primaria en la conexin pasada
     *
     * @param con conexin
     */
    Object findByPrimaryKey(final Connection con)
            throws PersistenceObjectNotFoundException;
}
