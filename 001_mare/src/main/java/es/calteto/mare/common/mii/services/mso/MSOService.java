package es.calteto.mare.common.mii.services.mso;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;
import es.calteto.mare.common.mii.MareService;
import es.calteto.mare.common.mii.MareTopic;

import java.io.File;

import org.apache.commons.configuration.Configuration;
import org.castor.jdo.engine.DatabaseRegistry;
import org.exolab.castor.jdo.Database;
import org.exolab.castor.jdo.JDOManager;

/**
 * Servicio de persistencia de objetos (Castor JDO). Entrega una Database de la configuracion JDO
 * (jdoConfiguration, relativa a MareConfigurationRoot) y de la base de datos (databaseName) con que
 * se configura. Cada configuracion se carga una sola vez por JVM.
 */
public class MSOService extends MareService {

	private String jdoConfiguration;

	private String databaseName;

	public void init(Configuration config, MareTopic topic) throws MareException {
		jdoConfiguration = config.getString("jdoConfiguration");
		databaseName = config.getString("databaseName");
		if (jdoConfiguration == null || databaseName == null)
			throw new MareException("[MSOService] - Faltan jdoConfiguration o databaseName");
	}

	public boolean isInitialized() {
		return databaseName != null;
	}

	public void shutdown() {
		databaseName = null;
	}

	/**
	 * Devuelve una Database nueva de la configuracion del servicio.
	 */
	public Database getDatabase() throws MareSystemLevelException {
		try {
			return getManager().getDatabase();
		} catch (Exception e) {
			throw new MareSystemLevelException("[MSOService] - No se puede obtener la base de datos "
					+ databaseName, e);
		}
	}

	private synchronized JDOManager getManager() throws Exception {
		// Castor keeps the loaded databases and the JDOManager of each name.
		if (!DatabaseRegistry.isDatabaseRegistred(databaseName)) {
			File file = new File(System.getProperty("MareConfigurationRoot"), jdoConfiguration);
			JDOManager.loadConfiguration(file.toURI().toString(), Thread.currentThread()
					.getContextClassLoader());
		}
		return JDOManager.createInstance(databaseName);
	}
}
