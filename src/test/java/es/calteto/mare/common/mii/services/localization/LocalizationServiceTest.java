package es.calteto.mare.common.mii.services.localization;

import static org.junit.Assert.*;

import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;

import org.junit.Test;

/**
 * S3: bundles conf/i18n/MareMessages*.properties, named by baseName. The service looks them up in
 * the context class loader of the thread that initialises it, so conf/ is put on it here, as a
 * deployment puts it on the application's class path.
 */
public class LocalizationServiceTest {

	@Test
	public void localizedResourcesWithBaseFallback() throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		URL conf = new File(MareMii.getConfigurationPath()).toURI().toURL();
		LocalizationService l10n;
		try {
			thread.setContextClassLoader(new URLClassLoader(new URL[] { conf }, previous));
			l10n = (LocalizationService) MareMii.getService(new MareTopic("LocalizationService"));
		} finally {
			thread.setContextClassLoader(previous);
		}
		assertEquals("Buenos dias", l10n.createResource(new Locale("es")).getString("saludo"));
		assertEquals("Hello", l10n.createResource(Locale.ENGLISH).getString("saludo"));
		// Keys missing in a locale's bundle come from the base bundle
		assertEquals("Adios", l10n.createResource(Locale.ENGLISH).getString("despedida"));
		assertEquals("Adios", l10n.createResource(new Locale("es")).getString("despedida"));
	}
}
