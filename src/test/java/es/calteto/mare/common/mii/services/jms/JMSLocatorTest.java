/*
 * Exercises JMSLocator and JMSWrapper against the broker the container starts. One consumer
 * connection is opened before all tests and receives what each test publishes to the topic or
 * sends to the queue. Each test gets a locator through MareMii for a named user and sends through
 * it and through the static JMSWrapper.sendMessage. It then reads the messages back in send order,
 * waiting up to five seconds for each. The error test checks that a JMSLocator built without init
 * refuses every call with MareServiceException, and that shutdown closes sessions made earlier.
 */
package es.calteto.mare.common.mii.services.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import es.calteto.mare.common.activator.JMSWrapper;
import es.calteto.mare.common.dto.MareDTO;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mgu.manager.UserIDImpl;
import es.calteto.mare.common.mii.MareCredentials;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.services.MareServiceException;
import es.calteto.mare.common.mln.MareBusinessID;
import es.calteto.mare.common.mre.ExternalMessage;
import es.calteto.mare.enterprise.MareLauncher;

/** JMSLocator and JMSWrapper on the container's broker (conf/services/jms.properties). */
public class JMSLocatorTest {

	/**
	 * JNDI names of the destinations under test. The same names are passed to the locator and
	 * looked up for the consumers, so both sides address one destination.
	 */
	static final String TOPIC = "java:openejb/Resource/MareTopic";
	static final String QUEUE = "java:openejb/Resource/MareQueue";
	static Context ic;
	/**
	 * Single connection shared by all consumers. It is started once in start, because a JMS
	 * connection delivers nothing to its consumers until started, and it is closed after all
	 * tests.
	 */
	static Connection consumers;

	/**
	 * Lets the error test hold calls that throw checked exceptions as lambdas, which Runnable
	 * cannot do.
	 */
	interface Call {
		void run() throws Exception;
	}

	@BeforeClass
	public static void start() throws Exception {
		// The container must be up before the InitialContext lookups, since the factory and
		// destinations are its resources.
		MareLauncher.start();
		ic = new InitialContext();
		consumers = ((ConnectionFactory) ic.lookup("java:openejb/Resource/MareJMSFactory")).createConnection();
		consumers.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		consumers.close();
	}

	/**
	 * Gets the service through MareMii under a topic carrying the given user, so the locator's
	 * connections are opened with that user name, as publishesOnTopic checks.
	 */
	static JMSLocator locator(String user) throws Exception {
		return (JMSLocator) MareMii.getService(new MareTopic("JMSLocator", new MareCredentials(new UserIDImpl(user), "pw")));
	}

	static MessageConsumer consumer(String jndiName) throws Exception {
		// Each consumer gets its own non-transacted, auto-acknowledging session, so received
		// messages need no explicit acknowledge.
		return consumers.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer((Destination) ic.lookup(jndiName));
	}

	static MareDTO dto(String name) {
		MareDTO dto = new MareDTO();
		dto.addProperty("name", name);
		return dto;
	}

	/**
	 * Reads the next message as an ObjectMessage holding an ExternalMessage and checks its
	 * business id and DTO name. If receive times out, it returns null and the cast chain throws,
	 * which fails the test.
	 */
	static void assertExternal(String businessId, String name, MessageConsumer c) throws Exception {
		ExternalMessage m = (ExternalMessage) ((ObjectMessage) c.receive(5000)).getObject();
		assertEquals(businessId, m.getBusinessId().getBusinessID());
		assertEquals(name, m.getDto().getProperty("name"));
	}

	@Test
	public void publishesOnTopic() throws Exception {
		// The subscriber is created before any publish, because a topic consumer sees only
		// messages published after it exists.
		MessageConsumer c = consumer(TOPIC);
		JMSLocator jms = locator("ana");
		// both connections opened with the topic's user
		assertEquals("ana", ((ActiveMQConnection) jms.connection).getConnectionInfo().getUserName());
		assertEquals("ana", ((ActiveMQConnection) jms.qConnection).getConnectionInfo().getUserName());
		jms.publishTextMessage(TOPIC, "hola");
		jms.publishObjectMessage(TOPIC, "importe", Integer.valueOf(42));
		jms.publishExternalMessage(TOPIC, new ExternalMessage(dto("uno"), new MareBusinessID("T1")));
		JMSWrapper.sendMessage(new MareBusinessID("T2"), dto("dos"), JMSWrapper.TOPIC, TOPIC);
		assertEquals("hola", ((TextMessage) c.receive(5000)).getText());
		// The object message carries 42 as a property named importe, not as its body.
		assertEquals(42, c.receive(5000).getObjectProperty("importe"));
		assertExternal("T1", "uno", c);
		assertExternal("T2", "dos", c);
	}

	@Test
	public void sendsToQueue() throws Exception {
		MessageConsumer c = consumer(QUEUE);
		JMSLocator jms = locator("luis");
		jms.queueTextMessage(QUEUE, "adios");
		jms.queueObjectMessage(QUEUE, "pedido", "P-7");
		jms.queueExternalMessage(QUEUE, new ExternalMessage(dto("tres"), new MareBusinessID("Q1")));
		JMSWrapper.sendMessage(new MareBusinessID("Q2"), dto("cuatro"), JMSWrapper.QUEUE, QUEUE);
		assertEquals("adios", ((TextMessage) c.receive(5000)).getText());
		assertEquals("P-7", c.receive(5000).getObjectProperty("pedido"));
		assertExternal("Q1", "tres", c);
		assertExternal("Q2", "cuatro", c);
	}

	@Test
	public void sessionsAndErrors() throws Exception {
		JMSLocator jms = locator("eva");
		// Each createSession call must yield a distinct session, not a cached one.
		assertNotSame(jms.createSession(false, Session.AUTO_ACKNOWLEDGE), jms.createSession(false, Session.AUTO_ACKNOWLEDGE));
		assertNotSame(jms.createQueueSession(false, Session.AUTO_ACKNOWLEDGE), jms.createQueueSession(false, Session.AUTO_ACKNOWLEDGE));
		// Built with new and never initialised, so it has no connections. Every entry below must
		// throw MareServiceException, including the two that pass a null message.
		final JMSLocator fresh = new JMSLocator();
		Call[] calls = { () -> fresh.createSession(false, Session.AUTO_ACKNOWLEDGE),
				() -> fresh.createQueueSession(false, Session.AUTO_ACKNOWLEDGE),
				() -> fresh.publishTextMessage(TOPIC, "x"), () -> fresh.publishObjectMessage(TOPIC, "p", "x"),
				() -> fresh.publishExternalMessage(TOPIC, null), () -> fresh.queueTextMessage(QUEUE, "x"),
				() -> fresh.queueObjectMessage(QUEUE, "p", "x"), () -> fresh.queueExternalMessage(QUEUE, null) };
		for (Call call : calls) {
			try {
				call.run();
				// Reached only if the call returned normally. MareServiceException is caught and
				// the loop moves on, while any other exception escapes and fails the test.
				fail("uninitialized JMSLocator accepted a call");
			} catch (MareServiceException expected) {
			}
		}
		try {
			// A JNDI name the container does not bind must make sendMessage throw MareException.
			JMSWrapper.sendMessage(new MareBusinessID("X"), dto("x"), JMSWrapper.QUEUE, "java:openejb/Resource/NoSuchQueue");
			fail("bad jndi name accepted");
		} catch (MareException expected) {
		}

		// shutdown closes the connections, and the sessions made on them
		Session own = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// After shutdown, using a session opened earlier must throw the JMS IllegalStateException,
		// which shows the session was closed along with its connection.
		jms.shutdown();
		try {
			own.createTextMessage();
			fail("session of a shut down JMSLocator still open");
		} catch (javax.jms.IllegalStateException expected) {
		}
	}

	@Test
	public void initWithoutTopic() throws Exception {
		// without a topic, the connections take the factory's default user
		MessageConsumer c = consumer(TOPIC);
		JMSLocator anonymous = new JMSLocator();
		// init with a null topic takes the configuration from MareMii but no user, so the
		// connections use the factory's default user.
		anonymous.init(MareMii.getServiceConfiguration("JMSLocator"), null);
		anonymous.publishTextMessage(TOPIC, "sin usuario");
		assertEquals("sin usuario", ((TextMessage) c.receive(5000)).getText());
	}
}
