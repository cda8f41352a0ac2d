/*
 * Stand-in for Oracle JAZN's oracle.security.jazn.realm.RealmRole: a role of the realm, a
 * Principal that can be put in a Subject.
 */
package oracle.security.jazn.realm;

import java.security.Principal;

public class RealmRole implements Principal {

	private final String name;

	RealmRole(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
