/*
 * Properties-based configuration service that resolves per-business mapping files. getMonType asks
 * getRootMonFiles for the mapping file of a business ID, loads that file and looks up the
 * requested name. init copies every key of another configuration into this one.
 */
package es.calteto.mare.common.mgc;

import es.calteto.mare.common.mii.IMareService;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.services.MareServiceException;
import es.calteto.mare.common.mln.MareBusinessID;
import es.calteto.mare.common.mln.businessdefinition.BusinessDefinition;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class MareMGC extends PropertiesConfiguration implements
		IMareService, IMareMGC {

	public MareMGC() {
		super();
	}

	public MareMGC(String path) throws IOException, ConfigurationException {
		super(path);
	}

	public BusinessDefinition getBusinessNet(MareBusinessID idNet) {
		return null;
	}

	public String getMonType(MareBusinessID idNet, String nombreMON) {
		// Index 0 picks the first file listed for the business. Errors while building the path
		// happen before the try and propagate. Only loading or lookup failures turn into null.
		String rutaFichero = getRootMonFiles(idNet, 0);
		String tipoMon = null;
		try {
			Configuration confMonMapping = new PropertiesConfiguration(
					rutaFichero);
			tipoMon = confMonMapping.getString(nombreMON, null);
		} catch (Exception e) {
			tipoMon = null;
		}
		return tipoMon;
	}

	protected String getRootMonFiles(MareBusinessID idNet, int typeFile) {
		// Two-step lookup: prefijos.MonMapping names the prefix under which each business ID lists
		// its files, and prefijos.Directorios names the prefix holding businessMapping. Example:
		// with MonMapping=mon and mon.NET1=a.properties,b.properties, typeFile 1 gives
		// b.properties.
		Configuration confPrefix = this.subset("prefijos");
		String prefixMonMapping = confPrefix.getString("MonMapping","");

		Configuration conf = this.subset(prefixMonMapping);
		String idRed = idNet.getBusinessID();
		String[] valuesNet = conf.getStringArray(idRed);
		String nombrePropertiesNegocio = valuesNet[typeFile];

		String prefixDirectorios = confPrefix.getString("Directorios","");
		Configuration directorios = this.subset(prefixDirectorios);
		String rutaDirectorios = directorios.getString("businessMapping");

		// The directory and the file name are joined with no separator between them, so
		// businessMapping must end with one.
		return MareMii.getConfigurationPath() + System.getProperty("file.separator") + rutaDirectorios 
				+ nombrePropertiesNegocio;
	}

	public Vector getVector(String name) {
		return null;
	}

	public Vector getVector(String name, Vector vector) {
		return null;
	}

	public void init(Configuration conf, MareTopic topic)
			throws MareServiceException {

		// setProperty replaces any value already stored under the same key.
		for (Iterator i = conf.getKeys(); i.hasNext();) {
			String key = (String) i.next();
			setProperty(key, conf.getProperty(key));
		}
	}

	public boolean isInitialized() {
		return true;
	}

	public void shutdown() {
		try {
			this.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
