/*
 * Runs the MGU login modules both through LoginContext with the jaas.config entries and by calling
 * the module lifecycle methods directly. start creates u2user holding u2rol and MAREADMIN, which
 * the login test expects among the principals. The tests check four things: a refused login leaves
 * the subject's principals as they were, a good login adds the user and its roles, and logout
 * clears them. Commit is refused after a failed login, an abort or a logout.
 */
package es.calteto.mare.common.mgu.jaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.security.Principal;
import java.security.URIParameter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.BeforeClass;
import org.junit.Test;

import es.calteto.mare.common.mgu.MGUService;
import es.calteto.mare.common.mgu.manager.RoleImpl;
import es.calteto.mare.common.mgu.manager.UserIDImpl;
import es.calteto.mare.common.mii.MareCredentials;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.enterprise.MareLauncher;

/** The MGU login modules through LoginContext with conf/mgu/jaas.config. */
public class MareDelegatedLoginModuleTest {

	static Configuration jaas;
	static MGUService admin;

	@BeforeClass
	public static void start() throws Exception {
		MareLauncher.start();
		// The configuration is read from this file rather than the JVM's default login
		// configuration, and is passed to each LoginContext.
		jaas = Configuration.getInstance("JavaLoginConfig", new URIParameter(new File("conf/mgu/jaas.config").toURI()));
		admin = (MGUService) MareMii.getService(new MareTopic("MGUService",
				new MareCredentials(new UserIDImpl("admin"), "mareadmin")));
		admin.createRole(new RoleImpl("u2rol"), Collections.emptyList(), Collections.emptyList());
		admin.createUser(new UserIDImpl("u2user"), "entrada01", Arrays.asList(new RoleImpl("u2rol"), new RoleImpl("MAREADMIN")),
				Collections.emptyList());
	}

	/**
	 * MareCredentials acts as the callback handler, answering the modules' name and password
	 * callbacks.
	 */
	static MareCredentials credentials(String password) {
		return new MareCredentials(new UserIDImpl("u2user"), password);
	}

	static Set<String> names(Subject subject) {
		Set<String> names = new HashSet<String>();
		for (Principal p : subject.getPrincipals())
			names.add(p.getName());
		return names;
	}

	@Test
	public void login() throws Exception {
		for (String entry : new String[] { "MareMGU", "MareMGURemote" }) {
			Subject subject = new Subject();
			// A principal put in before login shows whether a refused login touches what the
			// subject already held.
			subject.getPrincipals().add(new UserIDImpl("previo"));
			try {
				new LoginContext(entry, subject, credentials("mala"), jaas).login();
				fail("bad password logged in");
			} catch (LoginException e) {
				// The refused login left the earlier principal in place.
				assertTrue(subject.getPrincipals().contains(new UserIDImpl("previo")));
			}
			LoginContext lc = new LoginContext(entry, subject, credentials("entrada01"), jaas);
			lc.login();
			// the user, its administrative role (not u2rol) and the realm's "users" role of OracleSecurityManager
			assertEquals(new HashSet<String>(Arrays.asList("u2user", "MAREADMIN", "users")), names(subject));
			lc.logout();
			// After logout no principal is left, not even the one added before login.
			assertTrue(names(subject).isEmpty());
		}
	}

	@Test
	public void commitAfterFailedLoginAddsNothing() throws Exception {
		// the password changes between initialize and login: login fails, and commit gives no principal
		admin.createUser(new UserIDImpl("u2cambio"), "cambio001", Collections.emptyList(), Collections.emptyList());
		Subject subject = new Subject();
		MareDelegatedLoginModule module = new MareDelegatedLoginModule();
		module.initialize(subject, new MareCredentials(new UserIDImpl("u2cambio"), "cambio001"),
				new HashMap<String, Object>(), new HashMap<String, Object>());
		// The module already holds the old password, so the login that follows uses it and is
		// refused.
		admin.setPassword(new UserIDImpl("u2cambio"), "cambio002");
		try {
			module.login();
			fail("old password logged in");
		} catch (Exception expected) {
		}
		try {
			module.commit();
			fail("commit without a login");
		} catch (LoginException expected) {
		}
		assertTrue(subject.getPrincipals().isEmpty());
	}

	@Test
	public void abortAndLogoutClearTheModule() throws Exception {
		for (boolean logout : new boolean[] { false, true }) {
			// The remote module is driven through its MareDelegatedLoginModule type, the class it
			// extends.
			MareDelegatedLoginModule module = new MareDelegatedRemoteLoginModule();
			module.initialize(new Subject(), credentials("entrada01"), new HashMap<String, Object>(), new HashMap<String, Object>());
			assertTrue(module.login());
			// Both abort and logout return true after a successful login, and either one leaves
			// the module unable to commit.
			assertTrue(logout ? module.logout() : module.abort());
			try {
				module.commit();
				fail("commit after " + (logout ? "logout" : "abort"));
			} catch (LoginException e) {
			}
		}
	}
}
