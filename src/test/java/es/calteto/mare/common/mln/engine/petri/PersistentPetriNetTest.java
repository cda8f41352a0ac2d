package es.calteto.mare.common.mln.engine.petri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static es.calteto.mare.common.mln.engine.petri.SyncPetriNetTest.ctx;
import static es.calteto.mare.common.mln.engine.petri.SyncPetriNetTest.run;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Vector;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import es.calteto.mare.common.dto.IMareDTO;
import es.calteto.mare.common.mln.persistence.GetProcessException;

/**
 * The persistent Petri engines through BusinessFacade, their processes kept by MSOService
 * (AsyncPetriNet and SyncISPetriNet on the local JDO configuration, BelcorpAsyncPetriNet on the global one).
 */
public class PersistentPetriNetTest {

	@BeforeClass
	public static void boot() throws Exception {
		SyncPetriNetTest.boot();
	}

	static void assertState(IMareDTO out, String status, String... tasks) {
		assertEquals(new Vector<String>(Arrays.asList(status)), out.getProperty("MARE_MLN_PROCESS_STATUS"));
		assertEquals(new Vector<String>(Arrays.asList(tasks)), out.getProperty("MARE_MLN_ID_TASKS"));
	}

	static RemoteException assertFails(String id, String... kv) throws Exception {
		try {
			run(id, kv);
			fail(id + " should fail");
		} catch (RemoteException expected) {
			return expected;
		}
		return null;
	}

	/** Sessions open on the MSO database: the container's pool and Castor's own connections. */
	static int sessions() throws Exception {
		Connection c = ((DataSource) ctx.lookup("java:openejb/Resource/MSODS")).getConnection();
		try {
			ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
			rs.next();
			return rs.getInt(1);
		} finally {
			c.close();
		}
	}

	/** Resumes of a pid no process has fail with GetProcessException and leave no connection open. */
	static void assertUnknownPid(String id) throws Exception {
		int open = sessions();
		for (int i = 0; i < 3; i++) {
			Throwable t = assertFails(id, "MARE_MLN_PROCESS_ID", "no-such-pid");
			while (t != null && !(t instanceof GetProcessException))
				t = t.getCause();
			assertNotNull(id, t);
		}
		assertEquals(open, sessions());
	}

	/** The stored marking of a process, read from the MSO tables. */
	static String stored(String pid) throws Exception {
		Connection c = ((DataSource) ctx.lookup("java:openejb/Resource/MSODS")).getConnection();
		try {
			PreparedStatement ps = c.prepareStatement("SELECT NAME, TOKENS FROM MARE_PROCESS_STATE WHERE PID = ?");
			ps.setString(1, pid);
			ResultSet rs = ps.executeQuery();
			String s = "";
			while (rs.next())
				s += rs.getString(1) + "=" + rs.getInt(2) + " ";
			return s.trim();
		} finally {
			c.close();
		}
	}

	@Test
	public void asyncPetriNetWaitsAtELRAndResumesEachProcess() throws Exception {
		IMareDTO a = run("PETRI_ASYNC", "amount", "150");
		IMareDTO b = run("PETRI_ASYNC", "amount", "50");
		String pidA = (String) a.getProperty("MARE_MLN_PROCESS_ID");
		String pidB = (String) b.getProperty("MARE_MLN_PROCESS_ID");
		assertNotNull(pidA);
		assertFalse(pidA.equals(pidB));
		// the NoEL transitions fired, the enabled ELR transition was dropped: the process waits at it
		assertState(a, "waiting", "approve");
		assertEquals("waiting=1", stored(pidA));

		// resumed by pid, the newer process first: the stored amount is merged into the input, the
		// marking restored, the ELR transition fired and the rest of the net run; each process on its own data
		IMareDTO rb = run("PETRI_ASYNC", "MARE_MLN_PROCESS_ID", pidB);
		IMareDTO ra = run("PETRI_ASYNC", "MARE_MLN_PROCESS_ID", pidA);
		assertEquals(150, ra.getProperty("amount"));
		assertEquals("approved", ra.getProperty("decision"));
		assertEquals("review", rb.getProperty("decision"));
		assertState(ra, "decided");
		assertEquals("decided=1", stored(pidA));

		assertUnknownPid("PETRI_ASYNC");
	}

	@Test
	public void syncISPetriNetHoldsBackLabelledPresetAndResumes() throws Exception {
		IMareDTO out = run("PETRI_SYNCIS", "amount", "10");
		String pid = (String) out.getProperty("MARE_MLN_PROCESS_ID");
		String newer = (String) run("PETRI_SYNCIS", "amount", "5").getProperty("MARE_MLN_PROCESS_ID");
		// the newer process resumed before the older one
		run("PETRI_SYNCIS", "MARE_MLN_PROCESS_ID", newer);
		assertEquals("done=1", stored(newer));
		// "submit" is enabled but its preset holds the labelled place "form": held back
		assertState(out, "form", "submit");
		assertFalse(out.containsKey("amount"));

		// resumed: the current input wins over the stored one
		out = run("PETRI_SYNCIS", "MARE_MLN_PROCESS_ID", pid, "amount", "20");
		assertEquals(20, out.getProperty("amount"));
		assertState(out, "done");
		assertEquals("done=1", stored(pid));
		assertUnknownPid("PETRI_SYNCIS");
	}

	@Test
	public void belcorpRunsInTheContainersTransaction() throws Exception {
		String mode = System.getProperty("mare.mso");
		System.setProperty("mare.mso", "global");
		try {
			IMareDTO out = run("PETRI_BELCORP");
			String pid = (String) out.getProperty("MARE_MLN_PROCESS_ID");
			assertState(out, "waiting", "approve");
			assertEquals("waiting=1", stored(pid));

			// a resume that fails (amount not a number): the transaction is rolled back and the
			// stored process stays as it was
			assertFails("PETRI_BELCORP", "MARE_MLN_PROCESS_ID", pid, "amount", "many");
			assertEquals("waiting=1", stored(pid));

			out = run("PETRI_BELCORP", "MARE_MLN_PROCESS_ID", pid, "amount", "300");
			assertEquals("approved", out.getProperty("decision"));
			assertState(out, "decided");
			assertEquals("decided=1", stored(pid));

			assertFails("PETRI_BELCORP", "MARE_MLN_PROCESS_ID", "no-such-pid");
		} finally {
			System.setProperty("mare.mso", mode);
		}
	}
}
