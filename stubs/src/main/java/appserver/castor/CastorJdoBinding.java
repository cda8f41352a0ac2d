/*
 * Stand-in for the application server's part of Castor JDO in J2EE: the server loads a Castor JDO
 * configuration and binds java:comp/env/<jndiName> (the resource-ref jdo/<name> of type
 * org.exolab.castor.jdo.Database) so that each lookup hands out a new Database of that configuration,
 * which joins the caller's JTA transaction. OpenEJB has no Castor integration; this class is declared
 * as a resource in conf/container.properties (factory "bind"), so the container binds it at start; the
 * configuration is loaded at the first lookup, when the container's DataSources can be found.
 */
package appserver.castor;

import java.io.File;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.openejb.core.ivm.naming.Reference;
import org.exolab.castor.jdo.JDOManager;

public class CastorJdoBinding extends Reference {

	private final String jdoConf;
	private final String dbName;
	private JDOManager jdo;

	private CastorJdoBinding(String jdoConf, String dbName) {
		this.jdoConf = jdoConf;
		this.dbName = dbName;
	}

	/** jdoConf: the Castor JDO configuration file, relative to the working directory or absolute. */
	public static CastorJdoBinding bind(String jndiName, String jdoConf, String dbName) throws Exception {
		CastorJdoBinding binding = new CastorJdoBinding(jdoConf, dbName);
		new InitialContext().bind("java:comp/env/" + jndiName, binding);
		return binding;
	}

	/** Called by the container's JNDI on every lookup of the bound name. */
	public synchronized Object getObject() throws NamingException {
		try {
			if (jdo == null) {
				JDOManager.loadConfiguration(new File(jdoConf).toURI().toString());
				jdo = JDOManager.createInstance(dbName);
			}
			return jdo.getDatabase();
		} catch (Exception e) {
			NamingException ne = new NamingException("Castor database " + dbName + ": " + e.getMessage());
			ne.setRootCause(e);
			throw ne;
		}
	}
}
