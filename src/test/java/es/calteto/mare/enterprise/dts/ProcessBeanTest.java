/*
 * Tests the Process entity bean through its remote and its local home, in the container that
 * MareLauncher.start opens. It creates a row through each home, changes its state and reads it
 * back by primary key. Then it removes both rows and expects each finder to fail.
 */
package es.calteto.mare.enterprise.dts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.naming.Context;
import javax.rmi.PortableRemoteObject;

import org.junit.BeforeClass;
import org.junit.Test;

import es.calteto.mare.enterprise.MareLauncher;

/** The Process entity bean (BMP over MSOService) through its remote and its local home. */
public class ProcessBeanTest {

	static Context ctx;

	@BeforeClass
	public static void boot() throws Exception {
		ctx = MareLauncher.start();
	}

	static ProcessDTO dto(String id, String businessProcess) {
		ProcessDTO p = new ProcessDTO();
		p.setId(id);
		p.setBusinessProcess(businessProcess);
		return p;
	}

	@Test
	public void createFindSetStateAndRemove() throws Exception {
		// The remote home needs PortableRemoteObject.narrow; the local home further down is cast
		// directly.
		ProcessHome home = (ProcessHome) PortableRemoteObject.narrow(ctx.lookup("ProcessRemoteHome"), ProcessHome.class);
		Process remote = home.create(dto("P-remote", "order"));
		assertEquals("P-remote", remote.getId());
		remote.setState(dto("P-remote", "invoice"));
		assertEquals("invoice", home.findByPrimaryKey("P-remote").getState().getBusinessProcess());

		ProcessLocalHome localHome = (ProcessLocalHome) ctx.lookup("ProcessLocalHome");
		ProcessLocal local = localHome.create(dto("P-local", "order"));
		ProcessDTO state = localHome.findByPrimaryKey("P-local").getState();
		// The changed DTO is written back through setState and then read again by key.
		state.setBusinessProcess("payment");
		local.setState(state);
		assertEquals("payment", localHome.findByPrimaryKey("P-local").getState().getBusinessProcess());
		// the remote one kept its own row
		assertEquals("invoice", home.findByPrimaryKey("P-remote").getState().getBusinessProcess());

		remote.remove();
		local.remove();
		// After removal the remote finder fails with a RemoteException, while the local one fails
		// with an EJBException.
		try {
			home.findByPrimaryKey("P-remote");
			fail("removed");
		} catch (RemoteException expected) {
		}
		try {
			localHome.findByPrimaryKey("P-local");
			fail("removed");
		} catch (EJBException expected) {
		}
	}
}
