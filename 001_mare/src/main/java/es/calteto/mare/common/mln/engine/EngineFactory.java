package es.calteto.mare.common.mln.engine;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;
import es.calteto.mare.common.mii.MareService;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mln.businessdefinition.BusinessDefinition;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.configuration.Configuration;

/**
 * Servicio "EngineFactoryService": crea el motor configurado para un identificador de negocio.
 * Por cada identificador la configuracion da la clase del motor (&lt;id&gt;.engine), la factoria de
 * la definicion de negocio (&lt;id&gt;.factory) y la ubicacion de la definicion (&lt;id&gt;.definition).
 */
public class EngineFactory extends MareService {

	private Configuration conf;

	/**
	 * Crea un motor nuevo sobre una definicion de negocio nueva.
	 */
	public IMareEngine create(String businessID) throws MareException, MareSystemLevelException {
		String engineClass = conf.getString(businessID + ".engine");
		String factoryClass = conf.getString(businessID + ".factory");
		if (engineClass == null || factoryClass == null)
			throw new MareSystemLevelException("[EngineFactory] - No hay motor configurado para " + businessID);
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Object factory = loader.loadClass(factoryClass).newInstance();
			BusinessDefinition definition = (BusinessDefinition) factory.getClass()
					.getMethod("create", String.class)
					.invoke(factory, conf.getString(businessID + ".definition"));
			return (IMareEngine) loader.loadClass(engineClass)
					.getConstructor(BusinessDefinition.class).newInstance(definition);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof MareException)
				throw (MareException) e.getCause();
			if (e.getCause() instanceof MareSystemLevelException)
				throw (MareSystemLevelException) e.getCause();
			throw new MareSystemLevelException("[EngineFactory] - Error creando el motor de " + businessID, e.getCause());
		} catch (Exception e) {
			throw new MareSystemLevelException("[EngineFactory] - Error creando el motor de " + businessID, e);
		}
	}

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
