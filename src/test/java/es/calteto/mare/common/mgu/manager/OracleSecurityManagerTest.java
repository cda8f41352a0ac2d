/*
 * Drives the OracleSecurityManager singleton against the default realm of the JAZN configuration,
 * checking each effect on the realm directly. authorize adds the realm's users role to the
 * subject. The admin user is then deactivated and dropped, and the administrators role is removed.
 */
package es.calteto.mare.common.mgu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import javax.security.auth.Subject;

import org.junit.Test;

import es.calteto.mare.common.mii.MareCredentials;
import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.realm.Realm;
import oracle.security.jazn.realm.RealmRole;
import oracle.security.jazn.realm.RealmUser;

/** OracleSecurityManager over the application server realm of conf/jazn.properties. */
public class OracleSecurityManagerTest {

	@Test
	public void realmOperations() throws Exception {
		OracleSecurityManager provider = OracleSecurityManager.getInstance();
		assertSame(provider, OracleSecurityManager.getInstance());
		JAZNConfig config = JAZNConfig.getJAZNConfig();
		Realm realm = config.getRealmManager().getRealm(config.getDefaultRealm());

		Subject subject = new Subject();
		UserID admin = new UserIDImpl("admin");
		// Authorization succeeds here with a null password in the credentials.
		assertEquals(Boolean.TRUE, provider.authorize(subject, new MareCredentials(admin, null)));
		assertEquals("users", subject.getPrincipals().iterator().next().getName());

		// The user object is fetched before the drop so its grants can still be queried
		// afterwards.
		RealmUser user = realm.getUserManager().getUser("admin");
		provider.setDeactivated(admin, Boolean.TRUE);
		assertTrue(user.isDeactivated());

		provider.dropUser(admin);
		assertNull(realm.getUserManager().getUser("admin"));
		// Dropping the user also removes its role grants.
		assertEquals(Collections.<RealmRole> emptySet(), realm.getRoleManager().getGrantedRoles(user, true));

		provider.dropRole(new RoleImpl("administrators"));
		assertNull(realm.getRoleManager().getRole("administrators"));
	}
}
