/*
 * Stand-in for Oracle JAZN's oracle.security.jazn.realm.RoleManager: finds, revokes and drops the
 * roles of a realm.
 */
package oracle.security.jazn.realm;

import java.security.Principal;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.security.jazn.JAZNException;

public class RoleManager {

	private final Realm realm;

	RoleManager(Realm realm) {
		this.realm = realm;
	}

	/** The role, or null when the realm has none of that name. */
	public RealmRole getRole(String name) throws JAZNException {
		synchronized (realm) {
			return realm.roles.get(name);
		}
	}

	/** The roles granted to the grantee; unless direct, also those reached through its roles. */
	public Set<RealmRole> getGrantedRoles(Principal grantee, boolean direct) throws JAZNException {
		synchronized (realm) {
			Set<RealmRole> granted = new HashSet<RealmRole>();
			for (Map.Entry<RealmRole, Set<Principal>> e : realm.grantees.entrySet())
				if (e.getValue().contains(grantee))
					granted.add(e.getKey());
			if (!direct)
				for (RealmRole role : new HashSet<RealmRole>(granted))
					granted.addAll(getGrantedRoles(role, false));
			return granted;
		}
	}

	public void revokeRole(Principal grantee, RealmRole role) throws JAZNException {
		synchronized (realm) {
			Set<Principal> grantees = realm.grantees.get(role);
			if (grantees == null || !grantees.remove(grantee))
				throw new JAZNException(role + " is not granted to " + grantee.getName());
		}
	}

	/** Drops the role with its grants, both to it and of it. */
	public void dropRole(RealmRole role) throws JAZNException {
		synchronized (realm) {
			if (realm.roles.remove(role.getName()) == null)
				throw new JAZNException("Unknown role: " + role);
			realm.grantees.remove(role);
			for (Set<Principal> grantees : realm.grantees.values())
				grantees.remove(role);
		}
	}
}
