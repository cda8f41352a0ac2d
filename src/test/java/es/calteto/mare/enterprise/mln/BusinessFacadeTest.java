package es.calteto.mare.enterprise.mln;

import static org.junit.Assert.*;

import es.calteto.mare.common.dto.IMareDTO;
import es.calteto.mare.common.dto.MareDTO;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.services.MareServiceException;
import es.calteto.mare.common.mii.services.ejbservice.EJBLocator;
import es.calteto.mare.common.mln.MareBusinessID;
import es.calteto.mare.enterprise.MareLauncher;
import es.calteto.mare.enterprise.dts.ProcessHome;
import es.calteto.mare.enterprise.dts.ProcessLocalHome;

import java.util.Vector;

import javax.ejb.EJBException;
import javax.rmi.PortableRemoteObject;
import javax.transaction.Status;
import javax.transaction.TransactionManager;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.openejb.loader.SystemInstance;
import org.junit.BeforeClass;
import org.junit.Test;

public class BusinessFacadeTest {

	@BeforeClass
	public static void start() throws Exception {
		MareLauncher.start();
	}

	private static MareDTO dto(String key, String value) {
		MareDTO dto = new MareDTO();
		dto.addProperty(key, value);
		return dto;
	}

	private static BusinessFacadeLocal local() throws Exception {
		return ((BusinessFacadeLocalHome) MareLauncher.start().lookup("BusinessFacadeLocalHome")).create();
	}

	@Test
	public void remoteFacadeRunsClassAndScriptingOperations() throws Exception {
		BusinessFacadeHome home = (BusinessFacadeHome) PortableRemoteObject.narrow(
				MareLauncher.start().lookup("BusinessFacadeRemoteHome"), BusinessFacadeHome.class);
		BusinessFacade facade = home.create();
		assertEquals("Hola Ana", facade.execute(dto("name", "Ana"), new MareBusinessID("SAMPLE_FLAT")).getProperty("greeting"));
		assertEquals("LUIS", facade.execute(dto("name", "Luis"), new MareBusinessID("SAMPLE_SCRIPT")).getProperty("upper"));
	}

	@Test
	public void ejbOperationsByLocalAndRemoteHome() throws Exception {
		assertEquals("Hola Eva", local().execute(dto("name", "Eva"), new MareBusinessID("SAMPLE_EJB_LOCAL")).getProperty("greeting"));
		assertEquals("Hola Rui", local().execute(dto("name", "Rui"), new MareBusinessID("SAMPLE_EJB_REMOTE")).getProperty("greeting"));
		assertEquals("P-home", local().execute(dto("id", "P-home"), new MareBusinessID("SAMPLE_EJB_HOME")).getProperty("process"));
		ProcessLocalHome processes = (ProcessLocalHome) MareLauncher.start().lookup("ProcessLocalHome");
		assertEquals("SAMPLE_EJB_HOME", processes.findByPrimaryKey("P-home").getState().getBusinessProcess());
		processes.findByPrimaryKey("P-home").remove();
	}

	@Test
	public void businessErrorRollsBackSystemErrorIsEJBException() throws Exception {
		TransactionManager tm = SystemInstance.get().getComponent(TransactionManager.class);
		tm.begin();
		try {
			local().execute(new MareDTO(), new MareBusinessID("SAMPLE_FLAT"));
			fail();
		} catch (MareException expected) {
			assertEquals(Status.STATUS_MARKED_ROLLBACK, tm.getStatus());
		} finally {
			tm.rollback();
		}
		assertEquals(Integer.valueOf(7), local().execute(dto("number", "7"), new MareBusinessID("SAMPLE_NUMBER")).getProperty("number"));
		for (String[] bad : new String[][] { { "SAMPLE_NUMBER", "x" }, { "NOT_CONFIGURED", "1" } }) {
			try {
				local().execute(dto("number", bad[1]), new MareBusinessID(bad[0]));
				fail(bad[0]);
			} catch (EJBException expected) {
			}
		}
	}

	@Test
	public void getNetsListsConfiguredNets() throws Exception {
		IMareDTO out = local().execute(new MareDTO(), new MareBusinessID(MareBusinessID.MARE_MLN_GET_NETS));
		assertTrue(((Vector) out.getProperty("MARE_MLN_ROLE_NETS")).contains("SAMPLE_FLAT"));
	}

	@Test
	public void ejbLocatorInheritedAndBuiltContexts() throws Exception {
		EJBLocator uninitialized = new EJBLocator();
		try {
			uninitialized.getHome("BusinessFacadeRemoteHome", BusinessFacadeHome.class);
			fail();
		} catch (MareServiceException expected) {
		}
		assertNotNull(uninitialized.getLocalHome("BusinessFacadeLocalHome"));

		EJBLocator inherited = (EJBLocator) MareMii.getService(new MareTopic("EJBLocator"));
		assertSame(inherited.getHome("BusinessFacadeRemoteHome", BusinessFacadeHome.class),
				inherited.getHome("BusinessFacadeRemoteHome", BusinessFacadeHome.class));
		assertTrue(inherited.getEntityHome("ProcessRemoteHome", ProcessHome.class) instanceof ProcessHome);
		assertTrue(inherited.getEntityLocalHome("ProcessLocalHome") instanceof ProcessLocalHome);

		BaseConfiguration conf = new BaseConfiguration();
		conf.addProperty("inheritContext", "false");
		conf.addProperty("contextFactory", "org.apache.openejb.client.LocalInitialContextFactory");
		conf.addProperty("provider", "vm://localhost");
		// a user of the default realm that OpenEJB writes under the configuration root
		conf.addProperty("principal", "jonathan");
		conf.addProperty("credential", "secret");
		EJBLocator built = new EJBLocator();
		built.init(conf, null);
		BusinessFacadeHome home = (BusinessFacadeHome) built.getHome("BusinessFacadeRemoteHome", BusinessFacadeHome.class);
		IMareDTO out = home.create().execute(dto("name", "Sol"), new MareBusinessID("SAMPLE_FLAT"));
		assertEquals("Hola Sol", out.getProperty("greeting"));
	}
}
