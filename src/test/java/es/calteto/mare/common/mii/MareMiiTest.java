/*
 * Checks the MareMii registry: which services are cached, how an alternate init file is merged,
 * and which service names it refuses. It also checks the logging, scripting, credential and
 * naming-context helpers. The registry is global, so the test that switches init file restarts it
 * twice: once to load the test file, and once in finally to bring back the normal file for the
 * other tests.
 */
package es.calteto.mare.common.mii;

import static org.junit.Assert.*;

import es.calteto.mare.common.mgc.MareMGC;
import es.calteto.mare.common.mgu.manager.UserIDImpl;
import es.calteto.mare.common.mii.helper.ServicesHelper;
import es.calteto.mare.common.mii.services.scripting.ScriptingService;

import java.util.Hashtable;

import javax.naming.Context;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class MareMiiTest {

	@Test
	public void registryCachesOnlyCacheableServices() throws Exception {
		assertEquals("es.calteto.mare.common.mii.services.scripting.ScriptingService",
				MareMii.getServiceConfiguration("ScriptingService").getString("class"));
		// Configuration and EngineFactoryService return the same instance on each lookup.
		assertSame(MareMii.getService(new MareTopic("Configuration")), MareMii.getService(new MareTopic("Configuration")));
		assertSame(MareMii.getService(new MareTopic("EngineFactoryService")), MareMii.getService(new MareTopic("EngineFactoryService")));
		// ScriptingService instead gives a new instance each time, so state set on one is not seen
		// by the next lookup.
		assertNotSame(MareMii.getService(new MareTopic("ScriptingService")), MareMii.getService(new MareTopic("ScriptingService")));
	}

	@Test
	public void addfileMergedAndBadClassesRefused() throws Exception {
		String initFile = System.getProperty("MareInitFile");
		// The path is read at restart, which is why restart follows the property change.
		System.setProperty("MareInitFile", "../src/test/resources/mii/mare-test.xml");
		MareMii.restart();
		try {
			MareMGC merged = (MareMGC) MareMii.getService(new MareTopic("Merged"));
			assertEquals("merged", merged.getString("extra"));
			// The Merged service sees both the added file's extra key and its own key.
			assertEquals("service", merged.getString("own"));
			// Each of these names, including the empty one, must fail with
			// MareMiiServiceNotFoundException rather than another error.
			for (String name : new String[] { "Blank", "Unknown", "NotConfigured", "" }) {
				try {
					MareMii.getService(new MareTopic(name));
					fail(name);
				} catch (MareMiiServiceNotFoundException expected) {
				}
			}
		} finally {
			System.setProperty("MareInitFile", initFile);
			MareMii.restart();
		}
	}

	@Test
	public void loggingConfiguresLog4j() throws Exception {
		assertNotNull(ServicesHelper.getLogService());
		// Fetching the log service has left the MareLog logger at INFO.
		assertEquals(Level.INFO, Logger.getLogger("MareLog").getLevel());
	}

	@Test
	public void scriptingSetAndEval() throws Exception {
		ScriptingService scripting = ServicesHelper.getScriptingService();
		scripting.set("x", Integer.valueOf(21));
		// 21 times 2 gives 42, boxed as an Integer.
		assertEquals(Integer.valueOf(42), scripting.eval("x * 2"));
		try {
			// An incomplete expression surfaces as MareException.
			scripting.eval("x * ");
			fail();
		} catch (es.calteto.mare.common.exception.MareException expected) {
		}
	}

	@Test
	public void credentialsAndContextParameters() throws Exception {
		MareCredentials credentials = new MareCredentials(new UserIDImpl("ana"), "secreto");
		NameCallback name = new NameCallback("user");
		PasswordCallback password = new PasswordCallback("password", false);
		credentials.handle(new Callback[] { name, password });
		assertEquals("ana", name.getName());
		assertEquals("secreto", new String(password.getPassword()));
		try {
			// A callback other than name or password is rejected.
			credentials.handle(new Callback[] { new TextInputCallback("x") });
			fail();
		} catch (UnsupportedCallbackException expected) {
		}

		BaseConfiguration conf = new BaseConfiguration();
		conf.addProperty("contextFactory", "factory");
		conf.addProperty("provider", "iiop://a:1");
		// Adding provider twice builds a list, which getContextParameters joins with a comma into
		// the provider URL.
		conf.addProperty("provider", "iiop://b:2");
		conf.addProperty("principal", "conf-user");
		conf.addProperty("credential", "conf-pass");
		Hashtable<String, String> env = ServicesHelper.getContextParameters(conf);
		assertEquals("iiop://a:1,iiop://b:2", env.get(Context.PROVIDER_URL));
		assertEquals("conf-user", env.get(Context.SECURITY_PRINCIPAL));
		// When credentials are given, their user and password replace the configuration's
		// principal and credential.
		env = ServicesHelper.getContextParameters(conf, credentials);
		assertEquals("ana", env.get(Context.SECURITY_PRINCIPAL));
		assertEquals("secreto", env.get(Context.SECURITY_CREDENTIALS));
	}
}
