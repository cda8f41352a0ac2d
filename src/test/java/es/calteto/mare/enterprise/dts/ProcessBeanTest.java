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

/** E4: the Process entity bean (BMP over MSOService) through its remote and its local home. */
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
		ProcessHome home = (ProcessHome) PortableRemoteObject.narrow(ctx.lookup("ProcessRemoteHome"), ProcessHome.class);
		Process remote = home.create(dto("E4-remote", "order"));
		assertEquals("E4-remote", remote.getId());
		remote.setState(dto("E4-remote", "invoice"));
		assertEquals("invoice", home.findByPrimaryKey("E4-remote").getState().getBusinessProcess());

		ProcessLocalHome localHome = (ProcessLocalHome) ctx.lookup("ProcessLocalHome");
		ProcessLocal local = localHome.create(dto("E4-local", "order"));
		ProcessDTO state = localHome.findByPrimaryKey("E4-local").getState();
		state.setBusinessProcess("payment");
		local.setState(state);
		assertEquals("payment", localHome.findByPrimaryKey("E4-local").getState().getBusinessProcess());
		// the remote one kept its own row
		assertEquals("invoice", home.findByPrimaryKey("E4-remote").getState().getBusinessProcess());

		remote.remove();
		local.remove();
		try {
			home.findByPrimaryKey("E4-remote");
			fail("removed");
		} catch (RemoteException expected) {
		}
		try {
			localHome.findByPrimaryKey("E4-local");
			fail("removed");
		} catch (EJBException expected) {
		}
	}
}
