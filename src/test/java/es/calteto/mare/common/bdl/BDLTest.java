/*
 * Runs the BDL service against two HSQLDB databases: the in-memory one at HSQL, which the Castor
 * managers use and hsql() reads directly, and MareDS, reached through DBService for the jdbc
 * manager. The schema step starts the embedded container and creates an empty BDL_CLIENTE in both
 * before any test runs. The tests check results by reading the table straight from the database,
 * not through BDL, so a check sees only what was committed. castorStandAlone uses ids 1 to 3 and
 * castorEnterpriseJndi ids 4 to 6 of the HSQL table, while jdbcDaos and internalQueries work on
 * MareDS.
 */
package es.calteto.mare.common.bdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.calteto.mare.common.bdl.persistencemanagers.CastorEnterprisePersistenceManager;
import es.calteto.mare.common.bdl.persistencemanagers.InitializationException;
import es.calteto.mare.common.bdl.persistencemanagers.ObjectNotSavedException;
import es.calteto.mare.common.bdl.persistencemanagers.PersistenceObjectNotFoundException;
import es.calteto.mare.common.bdl.persistencemanagers.QueryException;
import es.calteto.mare.common.bdl.querydescriptoranalyzer.QueryDescriptorAnalyzer;
import es.calteto.mare.common.bdl.querydescriptoranalyzer.QueryDescriptorException;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.helper.ServicesHelper;
import es.calteto.mare.common.mii.services.jdbcservice.DBService;
import es.calteto.mare.common.mii.services.jdbcservice.RecordSet;
import es.calteto.mare.enterprise.MareLauncher;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.apache.commons.configuration.BaseConfiguration;
import org.junit.BeforeClass;
import org.junit.Test;

/** Service BDLService (conf/services/bdl.properties, conf/bdl/) and its persistence managers. */
public class BDLTest {

	/**
	 * Class name that findByPrimaryKey takes to know which mapped type to load.
	 */
	private static final String CLIENTE = Cliente.class.getName();
	/**
	 * A mem: database lives only inside this JVM, so it is gone once the test run ends.
	 */
	private static final String HSQL = "jdbc:hsqldb:mem:bdl";

	@BeforeClass
	public static void schema() throws Exception {
		// Starts the embedded container first, once per JVM; the JNDI test's UserTransaction
		// lookup depends on it.
		MareLauncher.start();
		Connection c = DriverManager.getConnection(HSQL, "SA", "");
		Statement st = c.createStatement();
		// Dropping before creating makes the test begin with an empty table, whatever was there
		// before.
		st.execute("DROP TABLE BDL_CLIENTE IF EXISTS");
		st.execute("CREATE TABLE BDL_CLIENTE (ID INT PRIMARY KEY, NOMBRE VARCHAR(40))");
		c.close();
		DBService db = ServicesHelper.getDBService();
		// The same empty table is made on MareDS through DBService, where the jdbc manager's tests
		// write.
		db.executeUpdate("DROP TABLE IF EXISTS BDL_CLIENTE");
		db.executeUpdate("CREATE TABLE BDL_CLIENTE (ID INT PRIMARY KEY, NOMBRE VARCHAR(40))");
	}

	private static BDL bdl() throws Exception {
		// Looks the service up by its topic name and casts it to BDL.
		return (BDL) MareMii.getService(new MareTopic("BDLService"));
	}

	/** "id nombre" rows of the HSQLDB table (Castor managers), ids from..to. */
	private static String hsql(int from, int to) throws Exception {
		// Uses its own connection, bypassing BDL, so only committed rows show; each row adds "id
		// nombre;", so ids 1 and 2 give "1 Ana;2 Luis;".
		Connection c = DriverManager.getConnection(HSQL, "SA", "");
		ResultSet rs = c.createStatement().executeQuery(
				"SELECT ID, NOMBRE FROM BDL_CLIENTE WHERE ID BETWEEN " + from + " AND " + to + " ORDER BY ID");
		StringBuilder sb = new StringBuilder();
		while (rs.next())
			sb.append(rs.getInt(1)).append(' ').append(rs.getString(2)).append(';');
		c.close();
		return sb.toString();
	}

	/** Sessions open on MareDS's database. */
	private static int sessions() throws Exception {
		// COUNT(*) returns one row with one numeric cell, read at row 0, column 0.
		RecordSet rs = ServicesHelper.getDBService().executeStaticQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
		return ((Number) rs.getValueAt(0, 0)).intValue();
	}

	@Test
	public void castorStandAlone() throws Exception {
		BDL bdl = bdl();
		bdl.open();
		bdl.saveBusinessObject(new Cliente(1, "Ana"));
		bdl.saveBusinessObject(new Cliente(2, "Luis"));
		bdl.commit();
		bdl.close();
		assertEquals("1 Ana;2 Luis;", hsql(1, 3));

		// Ana is loaded in one transaction, changed outside any, and updated in a later one, the
		// case that needs Cliente's timestamp.
		bdl.open();
		Cliente ana = (Cliente) bdl.findByPrimaryKey(CLIENTE, 1);
		bdl.commit();
		bdl.close();
		ana.setNombre("Ana Sol");
		bdl.open();
		bdl.updateBusinessObject(ana);
		bdl.commit();
		bdl.close();
		assertEquals("1 Ana Sol;2 Luis;", hsql(1, 3));

		// A delete and a save in one transaction that is rolled back leave the table as it was:
		// row 2 stays and row 3 is never written.
		bdl.open();
		bdl.deleteBusinessObject(bdl.findByPrimaryKey(CLIENTE, 2));
		bdl.saveBusinessObject(new Cliente(3, "Eva"));
		bdl.rollback();
		bdl.close();
		assertEquals("1 Ana Sol;2 Luis;", hsql(1, 3));

		// A missing key raises PersistenceObjectNotFoundException; the open transaction is still
		// rolled back and closed.
		bdl.open();
		try {
			bdl.findByPrimaryKey(CLIENTE, 99);
			fail();
		} catch (PersistenceObjectNotFoundException e) {
			assertEquals("BDL - Objeto no encontrado", e.getMessage());
		}
		bdl.rollback();
		bdl.close();

		// named forms: each call opens and commits its own manager
		bdl.saveBusinessObject(new Cliente(3, "Eva"), "castor");
		// Id 3 is free because the rollback above dropped the first Eva; the named calls need no
		// open or close, and the last check shows all three rows committed.
		Cliente eva = (Cliente) bdl.findByPrimaryKey(CLIENTE, 3, "castor");
		eva.setNombre("Eva Mar");
		bdl.updateBusinessObject(eva, "castor");
		assertEquals("1 Ana Sol;2 Luis;3 Eva Mar;", hsql(1, 3));
	}

	@Test
	public void castorEnterpriseJndi() throws Exception {
		BDL bdl = bdl();
		// The container's UserTransaction marks the bounds and the castorEnterprise writes join
		// it, so commit makes 4 and 5 visible together and the later rollback keeps 6 out.
		UserTransaction ut = (UserTransaction) new InitialContext().lookup("java:comp/UserTransaction");
		ut.begin();
		bdl.saveBusinessObject(new Cliente(4, "Jon"), "castorEnterprise");
		bdl.saveBusinessObject(new Cliente(5, "Ines"), "castorEnterprise");
		ut.commit();
		assertEquals("4 Jon;5 Ines;", hsql(4, 6));
		ut.begin();
		Cliente ines = (Cliente) bdl.findByPrimaryKey(CLIENTE, 5, "castorEnterprise");
		ut.commit();
		assertEquals("Ines", ines.getNombre());
		ut.begin();
		bdl.saveBusinessObject(new Cliente(6, "Paz"), "castorEnterprise");
		ut.rollback();
		assertEquals("4 Jon;5 Ines;", hsql(4, 6));

		// JDO mode raises its "not implemented"; a blank or wrong mode is refused at init
		BaseConfiguration conf = new BaseConfiguration();
		// Built by hand so init can run without the service's own configuration; mode is the only
		// field the cases below change.
		conf.addProperty("mode", "JDO");
		conf.addProperty("file", "jdo-conf.xml");
		conf.addProperty("dbName", "bdl");
		conf.addProperty("transactionManager", "jndi");
		try {
			// JDO mode fails with a plain RuntimeException, not an InitializationException.
			new CastorEnterprisePersistenceManager().init(conf);
			fail();
		} catch (RuntimeException e) {
			assertEquals("Modo JDO aun no implementado", e.getMessage());
		}
		// A mode of only a space counts as blank, and "XML" is neither JNDI nor JDO; setProperty
		// replaces mode on the same conf for each case.
		String[][] refused = { { " ", "BDL - La configuraci\u00f3n de CastorEnterprise tiene el campo 'mode' en blanco" },
				{ "XML", "BDL - El campo mode no contiene valores correctos. No es JNDI o JDO" } };
		for (String[] mode : refused) {
			conf.setProperty("mode", mode[0]);
			try {
				new CastorEnterprisePersistenceManager().init(conf);
				fail(mode[0]);
			} catch (InitializationException e) {
				assertEquals(mode[1], e.getMessage());
			}
		}
	}

	@Test
	public void jdbcDaos() throws Exception {
		// setPersistenceManager switches the default manager from castor to jdbc (MareDS through DBService)
		BDL bdl = bdl();
		// Changes the default manager of this BDL object, so the unnamed calls below go to MareDS.
		bdl.setPersistenceManager("jdbc");
		bdl.open();
		bdl.saveBusinessObject(new Cliente(1, "Ana"));
		bdl.saveBusinessObject(new Cliente(2, "Luis"));
		bdl.saveBusinessObject(new Cliente(3, "Eva"));
		// A new object with an existing id is enough to update, and delete needs only the id, so
		// the name may be null.
		bdl.updateBusinessObject(new Cliente(2, "Luis Mar"));
		bdl.deleteBusinessObject(new Cliente(3, null));
		bdl.commit();
		try {
			// String has no DAO mapped, so save fails with a message ending in its class.
			bdl.saveBusinessObject("no mapeado");
			fail();
		} catch (ObjectNotSavedException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("asociado al objeto de negocio class java.lang.String"));
		}
		bdl.rollback(); // MareDS's connections auto-commit, so nothing is left to undo
		bdl.close();
		// The named form still works after close. Of ids 1, 2 and 3, id 3 and then id 1 are
		// deleted, leaving one row: 2 with its updated name.
		bdl.deleteBusinessObject(new Cliente(1, null), "jdbc");
		RecordSet rs = ServicesHelper.getDBService().executeStaticQuery("SELECT ID, NOMBRE FROM BDL_CLIENTE ORDER BY ID");
		assertEquals(1, rs.getRowCount());
		assertEquals("Luis Mar", rs.getValueAt(0, "NOMBRE"));
	}

	@Test
	public void internalQueries() throws Exception {
		// id 1 (String) runs on the default manager (castor), whose executeQuery returns null as written;
		// id 2 (File, read through MareVFS) on a new jdbc manager, through its DBService
		BDL bdl = bdl();
		assertNull(bdl.executeInternalQuery(1));
		DBService db = ServicesHelper.getDBService();
		// Row 10 is added through DBService so query 2 sees it; ORDER BY ID puts it last, and the
		// finally block removes it again.
		db.executeUpdate("INSERT INTO BDL_CLIENTE VALUES (10, 'Sol')");
		try {
			RecordSet rs = (RecordSet) bdl.executeInternalQuery(2);
			assertEquals("Sol", rs.getValueAt(rs.getRowCount() - 1, "NOMBRE"));
		} finally {
			db.executeUpdate("DELETE FROM BDL_CLIENTE WHERE ID = 10");
		}
		// a failed query on a named manager leaves no connection open
		int open = sessions();
		for (int i = 0; i < 5; i++) {
			try {
				bdl.executeQuery("SELECT * FROM BDL_NADA", "jdbc");
				fail();
			} catch (QueryException expected) {
			}
		}
		assertEquals(open, sessions());
		// A descriptor is a type, a text or path, and a manager name; the File type returns the
		// file's contents, a String type the text itself.
		String file = MareMii.getConfigurationPath() + "/bdl/querys/clientes.sql";
		assertEquals("SELECT ID, NOMBRE FROM BDL_CLIENTE ORDER BY ID",
				new QueryDescriptorAnalyzer(new String[] { "File", file, "jdbc" }).getQuery());
		assertEquals("SELECT 1", new QueryDescriptorAnalyzer(new String[] { "java.lang.String", "SELECT 1", "jdbc" }).getQuery());
		try {
			// An id with no query defined raises BDLException; the expected message ends in a
			// space.
			bdl.executeInternalQuery(99);
			fail();
		} catch (BDLException e) {
			assertEquals("BDL - La consulta 99 no se encuentra definida ", e.getMessage());
		}
		// Each row is a bad descriptor plus a fragment its message must contain: an unknown type,
		// a file name with no extension, a blank manager name, a null type.
		String[][] malformed = { { "Xml", "q", "jdbc", "no contiene tipo" }, { "File", "clientes", "jdbc", "no tiene extensi" },
				{ "String", "q", " ", "El tercer valor no puede ser blanco" },
				{ null, "q", "jdbc", "El primero de los tres valores no puede ser blanco" } };
		for (String[] d : malformed) {
			try {
				new QueryDescriptorAnalyzer(d);
				fail(d[0]);
			} catch (QueryDescriptorException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("BDL - La descripci\u00f3n de la query tiene los siguientes errores:\n")
						&& e.getMessage().contains(d[3]));
			}
		}
		try {
			// A path with an extension passes the constructor, so a missing file fails only when
			// getQuery reads it.
			new QueryDescriptorAnalyzer(new String[] { "File", file + ".none", "jdbc" }).getQuery();
			fail();
		} catch (QueryDescriptorException e) {
			assertTrue(e.getMessage().startsWith("BDL - Error al leer el fichero de consulta"));
		}
	}
}
