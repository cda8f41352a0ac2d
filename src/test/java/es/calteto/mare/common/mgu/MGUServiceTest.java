/*
 * Drives MGUService end to end against the container database: logins that pass, fail, block or
 * expire, password quality and history, direct and inherited roles, and properties whose defaults
 * come through roles. A single administrator service opened in start is shared by every test. Each
 * test creates its own users and roles with a u1 prefix, because the database is shared across the
 * class. Other users are reached by opening a new service with their credentials through mgu, and
 * refusals are read as MareMguInvalidCredentials codes through code.
 */
package es.calteto.mare.common.mgu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mgu.exception.MareMguInvalidCredentials;
import es.calteto.mare.common.mgu.manager.MarePrincipal;
import es.calteto.mare.common.mgu.manager.Property;
import es.calteto.mare.common.mgu.manager.PropertyManagerImpl;
import es.calteto.mare.common.mgu.manager.Role;
import es.calteto.mare.common.mgu.manager.RoleImpl;
import es.calteto.mare.common.mgu.manager.UserIDImpl;
import es.calteto.mare.common.mii.MareCredentials;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.enterprise.MareLauncher;

/** MGUService (conf/services/mgu.properties) on the container's MGUDS, seeded by conf/mgu/mgu.sql. */
public class MGUServiceTest {

	/**
	 * Empty collection passed wherever a new user or role gets no roles or no properties.
	 */
	static final Collection<Object> NONE = Collections.emptyList();
	static MGUService admin;

	@BeforeClass
	public static void start() throws Exception {
		// The container must be up before any lookup, since the service works on its data source.
		MareLauncher.start();
		admin = mgu("admin", "mareadmin");
	}

	static MGUService mgu(String user, String password) throws Exception {
		// Each call builds a fresh topic carrying the credentials, so the returned service is tied
		// to that user. A refusal surfaces either here or later in authenticate.
		return (MGUService) MareMii.getService(new MareTopic("MGUService", new MareCredentials(new UserIDImpl(user), password)));
	}

	/** The MareMguInvalidCredentials code an init with these credentials ends in, VALID when it passes. */
	static int code(String user, String password) throws Exception {
		try {
			// A login counts as VALID only when the service both initializes and returns true from
			// authenticate.
			assertTrue(mgu(user, password).authenticate());
			return MareMguInvalidCredentials.VALID;
		} catch (RuntimeException e) {
			// The refusal can arrive wrapped in other runtime exceptions, so the cause chain is
			// walked. An exception with no MareMguInvalidCredentials in its chain is rethrown, so
			// unrelated failures still fail the test.
			for (Throwable t = e; t != null; t = t.getCause())
				if (t instanceof MareMguInvalidCredentials)
					return ((MareException) t).getCode();
			throw e;
		}
	}

	static Map<String, Boolean> indirect(Set<?> roles) {
		Map<String, Boolean> m = new HashMap<String, Boolean>();
		// Keys are role names and values say whether the role is held only through another role.
		// One map equality therefore checks both membership and how each role was reached.
		for (Object r : roles)
			m.put(((Role) r).getName(), ((Role) r).isIndirect());
		return m;
	}

	static Object value(Map<?, ?> props, String name) {
		Property p = (Property) props.get(name);
		// An absent property reads as null, which lets assertNull check removals.
		return p == null ? null : p.getValue();
	}

	@Test
	public void authenticationOutcomes() throws Exception {
		admin.createUser(new UserIDImpl("u1auth"), "secreto01", NONE, NONE);
		admin.createUser(new UserIDImpl("u1old"), "secreto01", NONE, NONE);
		assertEquals(MareMguInvalidCredentials.VALID, code("u1auth", "secreto01"));
		// a good password resets the count: three more wrong ones, then the user is blocked
		assertEquals(MareMguInvalidCredentials.INVALID, code("u1auth", "mala"));
		assertEquals(MareMguInvalidCredentials.VALID, code("u1auth", "secreto01"));
		for (int i = 0; i < 3; i++)
			assertEquals(MareMguInvalidCredentials.INVALID, code("u1auth", "mala"));
		// Traced: after the reset, three wrong tries in a row reach the limit. The next attempt
		// then fails with TRIES_EXCCEDED even with the right password, and the attempt after that
		// gets USER_BLOCKED.
		assertEquals(MareMguInvalidCredentials.TRIES_EXCCEDED, code("u1auth", "secreto01"));
		assertEquals(MareMguInvalidCredentials.USER_BLOCKED, code("u1auth", "secreto01"));

		// expireTime is 90 days
		DataSource ds = (DataSource) new InitialContext().lookup("java:openejb/Resource/MGUDS");
		try (Connection c = ds.getConnection(); PreparedStatement st = c.prepareStatement(
				"update USERS set SETDATE = SETDATE - 91 where IDUSER = (select IDPRINCIPAL from PRINCIPALS where NAME = ?)")) {
			st.setString(1, "u1old");
			// Exactly one row must change, proving the subquery found the user by name.
			assertEquals(1, st.executeUpdate());
		}
		// The correct password is now refused as EXPIRED, not INVALID.
		assertEquals(MareMguInvalidCredentials.EXPIRED, code("u1old", "secreto01"));

		try {
			mgu("u1nadie", null);
			fail("unknown user accepted");
		} catch (RuntimeException e) {
			// An unknown user fails as soon as the service is opened, with a message containing
			// "no existe".
			assertTrue(e.getMessage(), e.getMessage().contains("no existe"));
		}
		// a service that was never initialized has nobody to authenticate
		try {
			new MGUService().authenticate();
			fail("authenticated without a context");
		} catch (MareMguInvalidCredentials e) {
			assertEquals(MareMguInvalidCredentials.INVALID, e.getCode());
		}
	}

	@Test
	public void passwordQualityAndHistory() throws Exception {
		try {
			admin.createUser(new UserIDImpl("u1corta"), "corta", NONE, NONE);
			fail("short password accepted");
		} catch (RuntimeException e) {
			// Through createUser the quality refusal arrives as the cause of a runtime exception.
			// setPassword on the user's own service throws MareMguInvalidCredentials directly
			// instead.
			assertEquals(MareMguInvalidCredentials.LOW_QUALITY, ((MareException) e.getCause()).getCode());
		}
		admin.createUser(new UserIDImpl("u1pwd"), "primera01", NONE, NONE);
		MGUService s = mgu("u1pwd", "primera01");
		for (String refused : new String[] { "corta", "primera01" })
			try {
				s.setPassword(refused);
				fail(refused + " accepted");
			} catch (MareMguInvalidCredentials e) {
				// The expected code follows from the candidate. "corta" has 5 characters, under 8,
				// so it gets LOW_QUALITY. "primera01" has 9 and is the current password, so it
				// gets IN_HISTORY.
				assertEquals(refused.length() < 8 ? MareMguInvalidCredentials.LOW_QUALITY : MareMguInvalidCredentials.IN_HISTORY, e.getCode());
			}
		s.setPassword("segunda02");
		// Once the user has chosen a password, this property reads "N".
		assertEquals("N", value(s.getProperties(), "IndicacionClaveInicial"));
		// This refused login counts as one wrong try for u1pwd, below the three that block it.
		assertEquals(MareMguInvalidCredentials.INVALID, code("u1pwd", "primera01"));
		// another user's change keeps this user's history
		admin.createUser(new UserIDImpl("u1otro"), "otro00001", NONE, NONE);
		// Changing another user's password must not disturb the history kept for u1pwd.
		mgu("u1otro", "otro00001").setPassword("otro00002");
		try {
			s.setPassword("primera01");
			fail("password in history accepted");
		} catch (MareMguInvalidCredentials e) {
			assertEquals(MareMguInvalidCredentials.IN_HISTORY, e.getCode());
		}
		// on another user, by the administrator
		admin.setPassword(new UserIDImpl("u1pwd"), "tercera03");
		// The administrator's change takes effect at once, and the new password logs in.
		assertEquals(MareMguInvalidCredentials.VALID, code("u1pwd", "tercera03"));
	}

	@Test
	public void rolesUsersAndAdminRoles() throws Exception {
		// u1user in B, B in A (a role inside a role), A in the administrative role MAREADMIN of the seed
		admin.createRole(new RoleImpl("u1rolA"), NONE, NONE);
		admin.createRole(new RoleImpl("u1rolB"), Arrays.asList(new RoleImpl("u1rolA")), NONE);
		admin.createRole(new RoleImpl("u1rolC"), NONE, NONE);
		admin.grantRole(new RoleImpl("u1rolA"), new RoleImpl("MAREADMIN"));
		// u1user holds only u1rolB directly; u1rolA and MAREADMIN reach it through the role chain.
		admin.createUser(new UserIDImpl("u1user"), "usuario01", Arrays.asList(new RoleImpl("u1rolB")), NONE);
		MGUService u = mgu("u1user", "usuario01");
		Map<String, Boolean> expected = new HashMap<String, Boolean>();
		expected.put("u1rolB", false);
		expected.put("u1rolA", true);
		expected.put("MAREADMIN", true);
		assertEquals(expected, indirect(u.getRoles()));
		// Only MAREADMIN comes back as administrative. It is flagged indirect for this user, but
		// direct for the administrator on the next line.
		assertEquals(Collections.singletonMap("MAREADMIN", true), indirect(u.getAdminRoles()));
		assertEquals(Collections.singletonMap("MAREADMIN", false), indirect(admin.getAdminRoles()));

		MarePrincipal user = new UserIDImpl("u1user");
		admin.grantRole(user, new RoleImpl("u1rolC"));
		// A role granted to the user principal shows as direct.
		assertEquals(false, indirect(admin.getRoles(new UserIDImpl("u1user"))).get("u1rolC"));
		admin.removeRole(user, new RoleImpl("u1rolC"));
		assertNull(indirect(admin.getRoles(user)).get("u1rolC"));
		try {
			// Revoking a role the user no longer holds raises an error.
			admin.removeRole(user, new RoleImpl("u1rolC"));
			fail("revoked a role not held");
		} catch (RuntimeException e) {
		}
		// The user's own service grants and revokes roles on itself without naming a principal.
		u.grantRole(new RoleImpl("u1rolC"));
		u.removeRole(new RoleImpl("u1rolC"));
		// set replaces the direct roles; the indirect ones given are not stored
		admin.setRoles(user, new HashSet<Role>(Arrays.asList(new RoleImpl("u1rolC"), new RoleImpl("u1rolA", true))));
		// Only u1rolC remains: the given indirect u1rolA is dropped, and the old direct u1rolB is
		// replaced.
		assertEquals(Collections.singletonMap("u1rolC", false), indirect(u.getRoles()));
		u.setRoles(new HashSet<Role>(Arrays.asList(new RoleImpl("u1rolB"), new RoleImpl("u1rolC"))));
		// a role that does not exist: refused, and the roles held stay
		try {
			u.setRoles(new HashSet<Role>(Arrays.asList(new RoleImpl("u1rolB"), new RoleImpl("u1nada"))));
			fail("unknown role set");
		} catch (RuntimeException e) {
		}
		// The refused set left u1rolB and u1rolC in place.
		assertTrue(indirect(u.getRoles()).containsKey("u1rolC"));
		admin.renameRole(new RoleImpl("u1rolC"), "u1rolD");
		// A rename shows at once in the roles of every user holding the role.
		assertTrue(indirect(u.getRoles()).containsKey("u1rolD"));
		admin.deleteRole(new RoleImpl("u1rolD"));
		// With u1rolD deleted, the user is back to u1rolB directly and, through it, u1rolA and
		// MAREADMIN, the same map as checked above.
		assertEquals(expected, indirect(u.getRoles()));

		// Null filters list every user, including the seeded admin.
		assertTrue(admin.getUsers(null, null).containsAll(Arrays.asList(new UserIDImpl("admin"), new UserIDImpl("u1user"))));
		try {
			// A user cannot remove itself, even while holding MAREADMIN through its roles.
			u.removeUser(new UserIDImpl("u1user"));
			fail("removed oneself");
		} catch (RuntimeException e) {
		}
		admin.removeUser(new UserIDImpl("u1user"));
		assertFalse(admin.getUsers(null, null).contains(new UserIDImpl("u1user")));
	}

	@Test
	public void properties() throws Exception {
		for (String name : new String[] { "u1color", "u1edad", "u1fecha" })
			admin.createProperty(new Property(name));
		// This five-argument form is the one used for the property that later holds a set of
		// strings.
		admin.createProperty(new Property("u1tags", null, false, true, true));
		// defaults come from the roles, also through a role inside a role
		admin.createRole(new RoleImpl("u1base"), NONE, Arrays.asList(new Property("u1color", "azul")));
		admin.createRole(new RoleImpl("u1prop"), Arrays.asList(new RoleImpl("u1base")), Arrays.asList(new Property("u1edad", 18)));
		// The user's own u1edad of 30 sits over the default of 18 set on u1prop.
		admin.createUser(new UserIDImpl("u1pr"), "propied01", Arrays.asList(new RoleImpl("u1prop")), Arrays.asList(new Property("u1edad", 30)));
		MGUService s = mgu("u1pr", "propied01");
		assertEquals(30, value(s.getProperties(), "u1edad"));
		// Own properties also carry userID, holding the user's name, without it being created
		// here.
		assertEquals("u1pr", value(s.getProperties(), "userID"));
		// u1color reaches the user from u1base through u1prop, a role inside a role.
		assertEquals("azul", value(s.getDefaultProperties(), "u1color"));
		assertEquals(18, value(s.getDefaultProperties(), "u1edad"));

		// One day after the epoch (86400000 milliseconds), checked to come back equal from the
		// store.
		java.util.Date fecha = new java.util.Date(86400000L);
		s.setProperty(new Property("u1fecha", fecha));
		s.setProperty(new Property("u1tags", new HashSet<String>(Arrays.asList("a", "b"))));
		s.setProperty(new Property("u1color", "rojo"));
		// Merged properties take the user's own value where there is one. So rojo hides the
		// default azul, and 30 hides 18.
		HashMap<?, ?> merged = s.getMergedProperties();
		assertEquals(fecha, value(merged, "u1fecha"));
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), value(merged, "u1tags"));
		assertEquals("rojo", value(merged, "u1color"));
		assertEquals(30, value(merged, "u1edad"));
		s.unSetProperty(new Property("u1fecha"));
		assertNull(value(s.getProperties(), "u1fecha"));

		HashMap<String, Property> all = new HashMap<String, Property>();
		all.put("u1edad", new Property("u1edad", 31));
		s.setProperties(all);
		// setProperties replaces the whole own set: u1tags and u1color go, and only the new u1edad
		// and the userID entry remain.
		assertEquals(new HashSet<String>(Arrays.asList("u1edad", "userID")), s.getProperties().keySet());

		// on another principal
		MarePrincipal role = new RoleImpl("u1prop");
		// The administrator can set properties on a role as principal, which changes the defaults
		// its users see.
		admin.setProperty(role, new Property("u1edad", 21));
		assertEquals(21, value(admin.getProperties(role), "u1edad"));
		admin.unSetProperty(role, new Property("u1edad"));
		// Removing the role's value leaves no default u1edad, since u1base does not define one
		// either.
		assertNull(value(s.getDefaultProperties(), "u1edad"));
		// without a principal, the property's values go from every principal
		assertEquals("azul", value(s.getDefaultProperties(), "u1color"));
		// The manager is built directly here, outside the service, and with the null principal it
		// also clears the default that u1base gave.
		new PropertyManagerImpl().unSetProperty(null, new Property("u1color"));
		assertNull(value(s.getDefaultProperties(), "u1color"));
	}
}
