/*
 * Stand-in for Oracle JAZN's oracle.security.jazn.realm.RealmUser: a user of the realm, which
 * may be deactivated.
 */
package oracle.security.jazn.realm;

import java.security.Principal;

public class RealmUser implements Principal {

	private final String name;
	private boolean deactivated;

	RealmUser(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDeactivated(boolean deactivated) {
		this.deactivated = deactivated;
	}

	public boolean isDeactivated() {
		return deactivated;
	}
}
