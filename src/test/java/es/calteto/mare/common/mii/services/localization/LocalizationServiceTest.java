package es.calteto.mare.common.mii.services.localization;

import static org.junit.Assert.*;

import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;

import java.util.Locale;

import org.junit.Test;

/**
 * Bundles i18n/MareMessages*.properties on the class path, named by baseName.
 */
public class LocalizationServiceTest {

	@Test
	public void localizedResourcesWithBaseFallback() throws Exception {
		LocalizationService l10n = (LocalizationService) MareMii.getService(new MareTopic("LocalizationService"));
		assertEquals("Buenos dias", l10n.createResource(new Locale("es")).getString("saludo"));
		assertEquals("Hello", l10n.createResource(Locale.ENGLISH).getString("saludo"));
		// Keys missing in a locale's bundle come from the base bundle
		assertEquals("Adios", l10n.createResource(Locale.ENGLISH).getString("despedida"));
		assertEquals("Adios", l10n.createResource(new Locale("es")).getString("despedida"));
	}
}
