/*
 * Stand-in for Oracle JAZN's oracle.security.jazn.realm.UserManager: finds and drops the users of
 * a realm.
 */
package oracle.security.jazn.realm;

import java.util.Set;

import oracle.security.jazn.JAZNException;

public class UserManager {

	private final Realm realm;

	UserManager(Realm realm) {
		this.realm = realm;
	}

	/** The user, or null when the realm has none of that name. */
	public RealmUser getUser(String name) throws JAZNException {
		synchronized (realm) {
			return realm.users.get(name);
		}
	}

	/** Drops the user; with cascade its grants go too. */
	public void dropUser(String name, boolean cascade) throws JAZNException {
		synchronized (realm) {
			RealmUser user = realm.users.remove(name);
			if (user == null)
				throw new JAZNException("Unknown user: " + name);
			if (cascade)
				for (Set<?> grantees : realm.grantees.values())
					grantees.remove(user);
		}
	}
}
