/*
 * Stand-in for Oracle JAZN's oracle.security.jazn.realm.RealmManager: the realms built from the
 * properties JAZNConfig reads ("<realm>.users", "<realm>.role.<role>").
 */
package oracle.security.jazn.realm;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.security.jazn.JAZNException;

/**
 * Builds all realms in memory in two passes: users and roles first, then each role's grantees. A
 * grantee name is matched to a user before a role, and names matching neither are skipped.
 */
public class RealmManager {

	private final Map<String, Realm> realms = new HashMap<String, Realm>();

	public RealmManager(Properties props) {
		// users and roles first, grants once every principal exists
		for (String key : props.stringPropertyNames()) {
			int dot = key.indexOf('.');
			String rest = key.substring(dot + 1);
			if (key.equals("default.realm") || dot < 0)
				continue;
			Realm realm = realms.computeIfAbsent(key.substring(0, dot), Realm::new);
			if (rest.equals("users"))
				for (String user : list(props.getProperty(key)))
					realm.users.put(user, new RealmUser(user));
			else if (rest.startsWith("role."))
				realm.roles.put(rest.substring(5), new RealmRole(rest.substring(5)));
		}
		for (Realm realm : realms.values())
			for (RealmRole role : realm.roles.values())
				for (String grantee : list(props.getProperty(realm.name + ".role." + role.getName()))) {
					java.security.Principal p = realm.users.containsKey(grantee) ? realm.users.get(grantee) : realm.roles.get(grantee);
					if (p != null)
						realm.grantees.computeIfAbsent(role, r -> new java.util.HashSet<java.security.Principal>()).add(p);
				}
	}

	private static String[] list(String value) {
		return value == null || value.trim().isEmpty() ? new String[0] : value.trim().split("\\s*,\\s*");
	}

	public Realm getRealm(String name) throws JAZNException {
		Realm realm = realms.get(name);
		if (realm == null)
			throw new JAZNException("Unknown realm: " + name);
		return realm;
	}
}
