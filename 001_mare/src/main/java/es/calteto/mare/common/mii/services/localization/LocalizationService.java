package es.calteto.mare.common.mii.services.localization;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mii.IMareService;
import es.calteto.mare.common.mii.MareTopic;

import java.util.Locale;

import org.apache.avalon.excalibur.i18n.Resources;
import org.apache.commons.configuration.Configuration;

/**
 *  LocalizationService help to get localized resources based on context base name and a given locale.
 *  The base name is read from the "baseName" configuration property.
 *  This service is based on the excalibur i18n Resources class, for more details on the Resources class please
 *  consult the excalibur documentation. 
 */
public class LocalizationService implements IMareService {
	protected String baseName;
	protected ClassLoader classPath;
	protected Configuration conf = null;
	/**
	 * Starts locked, so isInitialized is false until init runs.
	 */
	protected boolean locked = true; //service lock/unlock functionality
	protected Resources resources;

public LocalizationService() {
	conf = null;
	baseName = null;
	classPath = null;
	resources = null;
}
/**
 * Answer a resources object for the configured base name, the given locale and the
 * context class loader captured at initialization.
 * @return org.apache.avalon.excalibur.i18n.Resources: The Resources object for the Locale specified.
 * @param locale java.util.Locale
 */
public Resources createResource ( Locale locale ) {
	// Each call builds a new Resources and overwrites the field. There is no initialization check:
	// before init, baseName and the class loader are still null.
	resources = new Resources( baseName, locale , classPath );
	return resources;
}
/**
 * Initialize the service.
 */
public void init(Configuration conf, MareTopic topic) throws MareException {
	try {
		this.conf = conf;
		baseName = conf.getString("baseName");
		// The loader of the thread that calls init is kept and used for every later lookup,
		// whichever thread asks.
		classPath = Thread.currentThread().getContextClassLoader();
		locked = false;
	} catch (Exception ex) {
		ex.printStackTrace();
		throw new MareException("Problema al cargar el servicio", ex);
	}
}
/**
 * Answer true if the the service has been initialized.
 * @return boolean
 */
public boolean isInitialized() {
	return !locked;
}
/**
 * Shutdown the service.
 */
public void shutdown() {
	locked = true;
}
}
