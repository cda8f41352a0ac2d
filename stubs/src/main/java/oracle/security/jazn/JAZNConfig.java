/*
 * Stand-in for Oracle JAZN's oracle.security.jazn.JAZNConfig (the application server's security
 * configuration, served by no registry). Reads the realms once from a properties file, the one
 * named by the system property "oracle.security.jazn.config" or else conf/jazn.properties:
 *   default.realm=<realm>
 *   <realm>.users=<user>, ...
 *   <realm>.role.<role>=<grantee user or role>, ...
 * Changes made through the managers stay in memory.
 */
package oracle.security.jazn;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.security.jazn.realm.RealmManager;

public class JAZNConfig {

	private static JAZNConfig config;

	private final Properties props = new Properties();

	private final RealmManager realmManager;

	private JAZNConfig(String file) {
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("JAZN configuration not readable: " + file, e);
		}
		realmManager = new RealmManager(props);
	}

	public static synchronized JAZNConfig getJAZNConfig() {
		if (config == null)
			config = new JAZNConfig(System.getProperty("oracle.security.jazn.config", "conf/jazn.properties"));
		return config;
	}

	public RealmManager getRealmManager() {
		return realmManager;
	}

	public String getDefaultRealm() throws JAZNException {
		String realm = props.getProperty("default.realm");
		if (realm == null)
			throw new JAZNException("No default.realm in the JAZN configuration");
		return realm.trim();
	}
}
