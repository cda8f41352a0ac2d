/*
 * Tests the sample Petri nets in two ways: through the container's BusinessFacade with run, and
 * directly on a SyncPetriNet that EngineFactoryService builds with engine, fed a MareDTS from dts.
 * boot starts the embedded container and creates the facade, and stores both in the static fields
 * ctx and facade. PersistentPetriNetTest imports ctx and run statically and calls boot itself, so
 * boot must run before any run call.
 */
package es.calteto.mare.common.mln.engine.petri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Vector;

import javax.ejb.EJBException;
import javax.naming.Context;
import javax.rmi.PortableRemoteObject;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.junit.BeforeClass;
import org.junit.Test;

import es.calteto.mare.common.dto.IMareDTO;
import es.calteto.mare.common.dto.MareDTO;
import es.calteto.mare.common.dts.MareDTS;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mln.MareBusinessID;
import es.calteto.mare.common.mln.businessdefinition.ActivityLabel;
import es.calteto.mare.common.mln.businessdefinition.petri.Net;
import es.calteto.mare.common.mln.businessdefinition.petri.Place;
import es.calteto.mare.common.mln.businessdefinition.petri.Transition;
import es.calteto.mare.common.mln.engine.EngineFactory;
import es.calteto.mare.enterprise.MareLauncher;
import es.calteto.mare.enterprise.mln.BusinessFacade;
import es.calteto.mare.enterprise.mln.BusinessFacadeHome;

/** The sample nets of conf/petri, built by PetriNetBusinessDefinitionFactory, run by SyncPetriNet. */
public class SyncPetriNetTest {

	/**
	 * Set only by boot; PersistentPetriNetTest also uses it to look up the MSO data source.
	 */
	static Context ctx;
	static BusinessFacade facade;

	@BeforeClass
	public static void boot() throws Exception {
		// MareLauncher.start creates the context once per JVM, so a second boot from
		// PersistentPetriNetTest reuses the same container.
		ctx = MareLauncher.start();
		facade = ((BusinessFacadeHome) PortableRemoteObject.narrow(ctx.lookup("BusinessFacadeRemoteHome"),
				BusinessFacadeHome.class)).create();
	}

	/** Runs id with the given key/value pairs as input. */
	static IMareDTO run(String id, String... kv) throws Exception {
		MareDTO in = new MareDTO();
		// kv holds key/value pairs: ("amount", "150") adds one property amount=150, and an
		// odd-length kv throws ArrayIndexOutOfBoundsException at kv[i + 1].
		for (int i = 0; i < kv.length; i += 2)
			in.addProperty(kv[i], kv[i + 1]);
		return facade.execute(in, new MareBusinessID(id));
	}

	static SyncPetriNet engine(String id) throws Exception {
		// Each call builds a new engine on a new business definition, so tests that use it share
		// no marking.
		return (SyncPetriNet) ((EngineFactory) MareMii.getService(new MareTopic("EngineFactoryService"))).create(id);
	}

	static MareDTS dts(String key, String value) {
		MareDTO in = new MareDTO();
		in.addProperty(key, value);
		MareDTS dts = new MareDTS();
		// The engine reads its input from DTO_INPUT, and the tests read results back from
		// DTO_OUTPUT.
		dts.addProperty("DTO_INPUT", in);
		dts.addProperty("DTO_OUTPUT", new MareDTO());
		return dts;
	}

	/** The net, its labels, presets/postsets, marking, firing, state and deletion. */
	@Test
	public void netFromDefinition() throws Exception {
		SyncPetriNet engine = engine("PETRI_ORDER");
		Net net = (Net) engine.getBusinessDefinition();
		assertEquals("order", net.getName());
		assertEquals(5, net.getPlaces().size());
		assertEquals(5, net.getTransitions().size());
		// PETRI_ORDER has 5 places, 5 transitions and 10 arcs; the deletion checks below count
		// down from these numbers.
		assertEquals(10, net.getArcs().size());
		Transition receive = (Transition) net.getTransitions().get("receive");
		Transition chooseNormal = (Transition) net.getTransitions().get("chooseNormal");
		Transition shipNormal = (Transition) net.getTransitions().get("shipNormal");
		Place received = (Place) net.getPlaces().get("received");
		Place normal = (Place) net.getPlaces().get("normal");
		assertNull(receive.getLogicLabelType());
		assertNull(received.getLogicLabelType());
		assertEquals("ELC", chooseNormal.getLogicLabelType().getValue());
		assertEquals("petriShipNormal", ((ActivityLabel) shipNormal.getLogicLabel()).getActivityId());
		assertEquals(Arrays.asList(received), chooseNormal.getPreSet());
		assertEquals(Arrays.asList(normal), chooseNormal.getPostSet());

		// The default marking puts a token only on "start", so only receive is enabled.
		engine.setDefaultState();
		assertEquals(Arrays.asList("start"), net.getMarking());
		assertTrue(receive.isEnabled());
		assertFalse(chooseNormal.isEnabled());
		engine.fire(receive);
		assertEquals(Arrays.asList(received), net.getState());
		assertTrue(chooseNormal.isEnabled());
		// both choices take the one token of "received": only the first of the batch fires
		Transition chooseExpress = (Transition) net.getTransitions().get("chooseExpress");
		// chooseNormal fires first and takes the only token of "received", so chooseExpress is no
		// longer enabled when its turn comes.
		engine.fire(new Vector(Arrays.asList(chooseNormal, chooseExpress)));
		assertEquals(Arrays.asList("normal"), net.getMarking());
		assertEquals(0, received.getTokens());
		Place carrier = new Place();
		carrier.setName("normal");
		carrier.setTokens(2);
		// The carrier place only names a place of the net; the assertions show its 2 tokens are
		// copied onto the net's own "normal".
		net.setState(new Vector(Arrays.asList(carrier)));
		assertEquals(Arrays.asList("normal"), net.getMarking());
		assertEquals(2, normal.getTokens());

		// Deleting normal and chooseNormal removes 3 arcs (received to chooseNormal, chooseNormal
		// to normal, normal to shipNormal): 10 arcs become 7, 10 nodes become 8, received keeps
		// only its arc to chooseExpress, and shipNormal has no preset.
		normal.delete(net);
		chooseNormal.delete(net);
		assertFalse(net.getPlaces().containsKey("normal") || net.getTransitions().containsKey("chooseNormal"));
		assertEquals(7, net.getArcs().size());
		assertEquals(8, net.getNodes().size());
		assertEquals(1, received.getOutgoingEdges().size());
		assertTrue(shipNormal.getPreSet().isEmpty());
	}

	/** Through BusinessFacade: NoEL, then a choice by ELC conditions on the input, then the branch's ELT. */
	@Test
	public void choiceOnInput() throws Exception {
		assertEquals("express", run("PETRI_ORDER", "delivery", "express").getProperty("shipping"));
		assertEquals("normal", run("PETRI_ORDER", "delivery", "ground").getProperty("shipping"));
	}

	/** A sequence of two activities, the second chosen by conditions on the first one's result (@RESULT@). */
	@Test
	public void resultReadByCondition() throws Exception {
		IMareDTO out = run("PETRI_SCORE", "amount", "150");
		// The input "150" comes back as an Integer, not as the input text.
		assertEquals(Integer.valueOf(150), out.getProperty("amount"));
		assertEquals("approved", out.getProperty("decision"));
		assertEquals("review", run("PETRI_SCORE", "amount", "20").getProperty("decision"));
	}

	/** After the deadlock of its last run, an engine restarts from the default marking and re-reads @RESULT@. */
	@Test
	public void restartAfterDeadlock() throws Exception {
		SyncPetriNet engine = engine("PETRI_SCORE");
		MareDTS first = dts("amount", "150");
		engine.execute(null, first);
		assertEquals(Arrays.asList("decided"), engine.getState());
		MareDTS second = dts("amount", "20");
		// The same engine runs again after its first run ended in the "decided" deadlock, and it
		// must restart from "start".
		engine.execute(null, second);
		assertEquals("review", ((MareDTO) second.getProperty("DTO_OUTPUT")).getProperty("decision"));
	}

	/** A condition naming an undefined variable: the remote client gets the MareException and the transaction is rolled back. */
	@Test
	public void invalidCondition() throws Exception {
		UserTransaction ut = (UserTransaction) ctx.lookup("java:comp/UserTransaction");
		// The test begins the transaction itself, so the facade's call joins it and its rollback
		// mark can be checked afterwards.
		ut.begin();
		try {
			run("PETRI_BAD_CONDITION", "amount", "5");
			fail();
		} catch (MareException e) {
			assertEquals("Failed firing of an ELC transition", e.getMessage());
			assertEquals(Status.STATUS_MARKED_ROLLBACK, ut.getStatus());
		} finally {
			// Rolled back in every case, so no open transaction carries over to other tests.
			ut.rollback();
		}
	}

	/** An activity that fails: a system error for the client, and the marking stays before its transition. */
	@Test
	public void failingActivity() throws Exception {
		try {
			// "abc" is not a number, so the activity fails; a remote client sees it as a
			// RemoteException whose cause is an EJBException.
			run("PETRI_SCORE", "amount", "abc");
			fail();
		} catch (RemoteException e) {
			assertTrue(e.getCause() instanceof EJBException);
		}
		SyncPetriNet engine = engine("PETRI_SCORE");
		try {
			engine.execute(null, dts("amount", "abc"));
			fail();
		} catch (MareSystemLevelException e) {
			// The failed transition did not fire, so the marking is still the default one.
			assertEquals(Arrays.asList("start"), engine.getState());
		}
	}
}
