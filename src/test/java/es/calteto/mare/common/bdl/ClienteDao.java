/*
 * Writes Cliente rows to BDL_CLIENTE with prepared statements on the Connection the caller passes
 * in; it never commits or closes that connection, so the transaction stays with the jdbc manager.
 * Each SQLException is wrapped in the operation's own BDL exception, keeping its message and
 * cause.
 */
package es.calteto.mare.common.bdl;

import es.calteto.mare.common.bdl.persistencemanagers.ObjectNotDeletedException;
import es.calteto.mare.common.bdl.persistencemanagers.ObjectNotSavedException;
import es.calteto.mare.common.bdl.persistencemanagers.ObjectNotUpdatedException;
import es.calteto.mare.common.bdl.persistencemanagers.jdbc.IJdbcDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** IJdbcDao of Cliente (table BDL_CLIENTE), mapped in JDBCMapping.properties. */
public class ClienteDao implements IJdbcDao {

	/**
	 * Binds args to the placeholders in order from index 1, so callers pass them as the SQL lists
	 * them, as update does with nombre before id; the statement is closed even when execution
	 * fails.
	 */
	private static void run(Connection con, String sql, Object... args) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	public void save(Connection con, Object object) throws ObjectNotSavedException {
		Cliente c = (Cliente) object;
		try {
			run(con, "INSERT INTO BDL_CLIENTE (ID, NOMBRE) VALUES (?, ?)", c.getId(), c.getNombre());
		} catch (SQLException e) {
			throw new ObjectNotSavedException(e.getMessage(), e);
		}
	}

	public void update(Connection con, Object object) throws ObjectNotUpdatedException {
		Cliente c = (Cliente) object;
		try {
			run(con, "UPDATE BDL_CLIENTE SET NOMBRE = ? WHERE ID = ?", c.getNombre(), c.getId());
		} catch (SQLException e) {
			throw new ObjectNotUpdatedException(e.getMessage(), e);
		}
	}

	public void delete(Connection con, Object object) throws ObjectNotDeletedException {
		try {
			// Only the id is read, so an object with a null name still deletes its row.
			run(con, "DELETE FROM BDL_CLIENTE WHERE ID = ?", ((Cliente) object).getId());
		} catch (SQLException e) {
			throw new ObjectNotDeletedException(e.getMessage(), e);
		}
	}

	/** Not called: JDBCPersistenceManager.findByPrimaryKey returns null as written. */
	public Object findByPrimaryKey(Connection con) {
		return null;
	}
}
