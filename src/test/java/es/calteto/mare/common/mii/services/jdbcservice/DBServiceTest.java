/*
 * Tests DBService on the container's H2 data source: queries with and without parameters and
 * paging, updates, and the three connection paths. It also covers long procedure text split into
 * chunks, a procedure whose out parameter encodes rows, and a function call. The procedures and
 * the function are static Java methods of this class, registered with H2 as aliases in schema, so
 * every call lands back here. plText records its argument in PL_CALLS so the test can see how the
 * text was split.
 */
package es.calteto.mare.common.mii.services.jdbcservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.ConfigurationUtils;
import org.h2.jdbc.JdbcConnection;
import org.h2.tools.SimpleResultSet;
import org.junit.BeforeClass;
import org.junit.Test;

import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.helper.ServicesHelper;
import es.calteto.mare.enterprise.MareLauncher;

/** DBService on the container's H2 DataSource MareDS (conf/services/jdbc.properties). */
public class DBServiceTest {

	/**
	 * Shared across calls; procedures clears it before each check.
	 */
	static final List<String> PL_CALLS = new ArrayList<String>();
	static DBService db;

	// H2 Java aliases the procedures and the function run
	public static void plText(String text) {
		PL_CALLS.add(text);
	}

	/** OUT parameter 3: rows '|' and fields ','. */
	public static ResultSet plList(Connection c, String a, String b, String out) throws SQLException {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("A", Types.VARCHAR, 50, 0);
		rs.addColumn("B", Types.VARCHAR, 50, 0);
		rs.addColumn("OUT", Types.VARCHAR, 200, 0);
		// H2 calls the function once with this special connection URL only to learn its columns,
		// so that call returns no rows.
		if (!c.getMetaData().getURL().equals("jdbc:columnlist:connection"))
			rs.addRow(a, b, a + "," + b + "|x,null");
		return rs;
	}

	public static String fn(String a, Integer b) {
		return a + "-" + b;
	}

	@BeforeClass
	public static void schema() throws Exception {
		MareLauncher.start();
		db = ServicesHelper.getDBService();
		// Dropping first lets the schema be built again on a database that already has the table.
		db.executeUpdate("DROP TABLE IF EXISTS J1_PERSONA");
		db.executeUpdate("CREATE TABLE J1_PERSONA (ID INT PRIMARY KEY, NOMBRE VARCHAR(20))");
		String cls = DBServiceTest.class.getName();
		db.executeUpdate("CREATE ALIAS IF NOT EXISTS J1_PL_TEXT FOR '" + cls + ".plText'");
		db.executeUpdate("CREATE ALIAS IF NOT EXISTS J1_PL_LIST FOR '" + cls + ".plList'");
		db.executeUpdate("CREATE ALIAS IF NOT EXISTS J1_FN FOR '" + cls + ".fn'");
		for (int i = 1; i <= 5; i++)
			assertEquals(1, db.executePreparedUpdate("INSERT INTO J1_PERSONA VALUES (?, ?)",
					new Vector<Object>(Arrays.asList(i, "p" + i))));
	}

	private static String names(RecordSet rs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rs.getRowCount(); i++)
			sb.append(rs.getValueAt(i, "NOMBRE")).append(' ');
		return sb.toString().trim();
	}

	/** The service JDBCService with the other getConnection branch set in its configuration. */
	private static DBService service(String key, String value) throws Exception {
		BaseConfiguration c = new BaseConfiguration();
		// The shared configuration is copied so that changing one key does not reach the
		// registry's DB service.
		ConfigurationUtils.copy(MareMii.getServiceConfiguration(MareMii.SERVICE_DB), c);
		c.setProperty(key, value);
		DBService s = new DBService();
		s.init(c, new MareTopic(MareMii.SERVICE_DB));
		return s;
	}

	@Test
	public void job() throws Exception {
		Vector<Object> gt1 = new Vector<Object>(Arrays.asList((Object) 1));
		String q = "SELECT NOMBRE FROM J1_PERSONA WHERE ID > ? ORDER BY ID";
		assertEquals("p2 p3 p4 p5", names(db.executePreparedQuery(q, gt1)));
		// Paging skips two rows and returns the next two, so from p2..p5 it leaves p4 p5.
		assertEquals("p4 p5", names(db.executePreparedQuery(q, gt1, 2, 2)));
		String s = "SELECT NOMBRE FROM J1_PERSONA ORDER BY ID";
		assertEquals("p1 p2 p3 p4 p5", names(db.executeStaticQuery(s)));
		// The same paging on all five rows skips p1 p2 and keeps p3 p4.
		assertEquals("p3 p4", names(db.executeStaticQuery(s, 2, 2)));
		// The update counts matched rows, 3 for ids 1 to 3, even though the values do not change.
		assertEquals(3, db.executeUpdate("UPDATE J1_PERSONA SET NOMBRE = NOMBRE WHERE ID <= 3"));
		assertEquals(0, db.executePreparedUpdate("DELETE FROM J1_PERSONA WHERE ID = ?",
				new Vector<Object>(Arrays.asList((Object) 99))));
	}

	@Test
	public void connectionBranches() throws Exception {
		Connection c = db.getConnection(); // the container's DataSource hands out its own wrappers
		// Through the container the connection is a wrapper, not H2's own connection class.
		assertFalse(c instanceof JdbcConnection);
		c.close();
		c = service("db.pool", "false").getConnection();
		// With pooling off, the service opens a plain H2 connection.
		assertTrue(c instanceof JdbcConnection);
		c.close();
		DBService pooled = service("db.alias", "j1");
		assertEquals("p1 p2 p3 p4 p5", names(pooled.executeStaticQuery("SELECT NOMBRE FROM J1_PERSONA ORDER BY ID")));
		c = pooled.getConnection();
		// With an alias set, the service hands out connections through a dynamic proxy, and they
		// still query the same table.
		assertTrue(java.lang.reflect.Proxy.isProxyClass(c.getClass()));
		c.close();
	}

	@Test(timeout = 20000)
	public void procedures() throws Exception {
		PL_CALLS.clear();
		db.executeProcedure("J1_PL_TEXT", "BEGIN x; END;");
		assertEquals(Arrays.asList("BEGIN x; END;"), PL_CALLS);

		PL_CALLS.clear();
		StringBuilder big = new StringBuilder();
		while (big.length() < 31990) big.append("x := 1;   ");   // 10 chars each
		big.setLength(31990);
		// Traced: 3199 pieces of 10 characters give 31990, "y;" brings it to 31992, and 8000 z
		// plus a final ';' make 39993 in all.
		big.append("y;").append(new String(new char[8000]).replace('\0', 'z')).append(';');
		db.executeProcedure("J1_PL_TEXT", big.toString());
		assertEquals(2, PL_CALLS.size());
		// The first chunk ends at the last ';' within 32000 characters, the one in "y;". So it is
		// 31992 long, and the remaining 8001 go in a second call.
		assertEquals(31992, PL_CALLS.get(0).length());
		assertTrue(PL_CALLS.get(0).endsWith("y;"));
		// Joined back, the chunks equal the input, so nothing is lost or added at the cut.
		assertEquals(big.toString(), PL_CALLS.get(0) + PL_CALLS.get(1));

		// no ';' in the first 32000 characters: that chunk goes whole
		PL_CALLS.clear();
		String plain = new String(new char[40000]).replace('\0', 'w');
		db.executeProcedure("J1_PL_TEXT", plain);
		assertEquals(2, PL_CALLS.size());
		// With no ';' to cut at, the chunk is exactly 32000 characters and the remaining 8000
		// follow.
		assertEquals(32000, PL_CALLS.get(0).length());
		assertEquals(plain, PL_CALLS.get(0) + PL_CALLS.get(1));

		RecordSet rs = db.executeProcedure("J1_PL_LIST", new ArrayList<Object>(Arrays.asList("a", "b")));
		assertEquals(2, rs.getRowCount());
		// Output columns are named columna_ plus their position counted from 1; "b" is the second
		// field of the first row.
		assertEquals("b", rs.getValueAt(0, "columna_2"));
		assertEquals("x", rs.getValueAt(1, 0));
		// The text null in the encoded value comes back as a Java null.
		assertNull(rs.getValueAt(1, 1));

		// The function joins its text and number with '-', so v and 7 give v-7.
		assertEquals("v-7", db.ExecuteFunction("J1_FN", new ArrayList<Object>(Arrays.asList("v", 7))));
	}

	@Test(expected = SQLException.class)
	public void badStatement() throws Exception {
		// Updating a table that does not exist surfaces as SQLException.
		db.executeUpdate("UPDATE J1_NO_TABLE SET X = 1");
	}
}
