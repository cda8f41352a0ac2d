/*
 * Stand-in for Oracle JAZN's oracle.security.jazn.realm.Realm: one realm's users, roles and the
 * grantees of each role, kept in memory.
 */
package oracle.security.jazn.realm;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Realm {

	final String name;
	final Map<String, RealmUser> users = new HashMap<String, RealmUser>();
	final Map<String, RealmRole> roles = new HashMap<String, RealmRole>();
	final Map<RealmRole, Set<Principal>> grantees = new HashMap<RealmRole, Set<Principal>>();

	Realm(String name) {
		this.name = name;
	}

	public UserManager getUserManager() {
		return new UserManager(this);
	}

	public RoleManager getRoleManager() {
		return new RoleManager(this);
	}
}
