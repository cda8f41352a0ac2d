/*
 * Serves the Calculadora class through an Axis SimpleAxisServer bound to a free loopback port
 * inside this JVM. It calls the service through WSService in two ways: invokeWSDL reads the WSDL
 * and calls an operation by service, port and name, while invokeManually returns a bare JAX-RPC
 * Call that the test configures itself. The server is started once before all tests and stopped
 * after them, and the endpoint built at startup is shared by both tests.
 */
package es.calteto.mare.common.mii.services.wsservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** WSService against a service served by Axis on 127.0.0.1 in this JVM. */
public class WSServiceTest {

	private static final String NS = "urn:mare:calculadora";

	private static SimpleAxisServer server;

	private static String endpoint;

	@BeforeClass
	public static void serve() throws Exception {
		// Port 0 lets the system pick a free port. The socket is bound before the descriptor is
		// read, so its real port can replace @PORT@ there and in the endpoint.
		ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		endpoint = "http://127.0.0.1:" + socket.getLocalPort() + "/axis/services/Calculadora";
		String wsdd = new String(Files.readAllBytes(Paths.get("src/test/resources/wsservice/calculadora.wsdd")),
				StandardCharsets.UTF_8).replace("@PORT@", String.valueOf(socket.getLocalPort()));
		server = new SimpleAxisServer();
		// The descriptor is given from memory after the port substitution, not read from its file
		// by Axis.
		server.setMyConfig(new FileProvider(new ByteArrayInputStream(wsdd.getBytes(StandardCharsets.UTF_8))));
		server.setServerSocket(socket);
		server.start(true);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	private static WSService service() throws Exception {
		return (WSService) MareMii.getService(new MareTopic("WSService"));
	}

	@Test
	public void invokeWSDL() throws Exception {
		WSService ws = service();
		String wsdl = endpoint + "?wsdl";
		// 2 and 3 are sent and the sum 5 comes back as an Integer. The user and password reach the
		// service as the call's credentials, which saluda echoes back.
		assertEquals(Integer.valueOf(5), ws.invokeWSDL(NS, "CalculadoraService", NS, "Calculadora", wsdl,
				"suma", "ana", "clave", new Object[] { Integer.valueOf(2), Integer.valueOf(3) }));
		assertEquals("Hola Luis (ana/clave)", ws.invokeWSDL(NS, "CalculadoraService", NS, "Calculadora", wsdl,
				"saluda", "ana", "clave", new Object[] { "Luis" }));
		try {
			// A service name the WSDL does not declare must make invokeWSDL throw MareException.
			ws.invokeWSDL(NS, "NoExiste", NS, "Calculadora", wsdl, "suma", "ana", "clave",
					new Object[] { Integer.valueOf(2), Integer.valueOf(3) });
			fail("a service not in the WSDL gave a result");
		} catch (MareException expected) {
		}
	}

	@Test
	public void invokeManually() throws Exception {
		// The returned Call has no endpoint, operation or types; all of them are set here before
		// invoke.
		Call call = service().invokeManually();
		call.setTargetEndpointAddress(endpoint);
		call.setOperationName(new QName(NS, "suma"));
		call.addParameter("a", XMLType.XSD_INT, ParameterMode.IN);
		call.addParameter("b", XMLType.XSD_INT, ParameterMode.IN);
		call.setReturnType(XMLType.XSD_INT);
		assertEquals(Integer.valueOf(9), call.invoke(new Object[] { Integer.valueOf(4), Integer.valueOf(5) }));

		// a JAX-RPC service factory that cannot be had
		System.setProperty("javax.xml.rpc.ServiceFactory", "no.such.ServiceFactory");
		try {
			service().invokeManually();
			fail("a call without a service factory");
		} catch (MareException expected) {
		} finally {
			System.clearProperty("javax.xml.rpc.ServiceFactory");
		}
	}
}
