/*
 * Holds the Configuration given to init; isInitialized reports whether one is held, and shutdown
 * drops it so the service reads as not initialized.
 */
package es.calteto.mare.common.mii.services.rules;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mii.MareService;
import es.calteto.mare.common.mii.MareTopic;

import org.apache.commons.configuration.Configuration;

/**
 * Servicio de reglas de MARE. Solo guarda su configuracion.
 */
public class RuleService extends MareService {

	private Configuration conf;

	/**
	 * Stored as given, so an init with null leaves the service not initialized.
	 */
	public void init(Configuration config, MareTopic topic) throws MareException {
		conf = config;
	}

	public boolean isInitialized() {
		return conf != null;
	}

	public void shutdown() {
		conf = null;
	}
}
