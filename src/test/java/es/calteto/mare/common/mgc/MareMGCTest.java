/*
 * Checks two configuration readers: the registry's shared MareMGC, whose keys and business mapping
 * come from the deployed configuration, and a MareXMLMGC built on a scratch XML file. The second
 * test writes that file, reads dotted keys, changes two values and saves. It then reloads through
 * a fresh instance to prove the values reached disk.
 */
package es.calteto.mare.common.mgc;

import static org.junit.Assert.*;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mln.MareBusinessID;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** MareMGC as service "Configuration" and MareXMLMGC. */
public class MareMGCTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void configurationServiceMapsMonTypes() throws Exception {
		MareMGC mgc = (MareMGC) MareMii.getService(new MareTopic(MareMii.SERVICE_MGC));
		// A second lookup must return the very same instance, so the registry caches this service.
		assertSame(mgc, MareMii.getService(new MareTopic(MareMii.SERVICE_MGC)));
		assertEquals("MonMapping", mgc.getString("prefijos.MonMapping"));
		assertEquals("mon/", mgc.getString("Directorios.businessMapping"));

		MareBusinessID red = new MareBusinessID("RedEjemplo");
		assertEquals("es.calteto.mare.common.dto.MareDTO", mgc.getMonType(red, "Cliente"));
		assertEquals("es.calteto.mare.common.dto.BaseDruidaDTO", mgc.getMonType(red, "Pedido"));
		// A document type with no mapping for this business yields null rather than an error.
		assertNull(mgc.getMonType(red, "Factura"));
	}

	@Test
	public void xmlConfigurationLoadSetSave() throws Exception {
		File file = new File(tmp.getRoot(), "app.xml");
		FileWriter w = new FileWriter(file);
		w.write("<config><db url=\"jdbc:h2:mem:app\"><user>sa</user><pool size=\"5\"/></db>"
				+ "<mail host=\"127.0.0.1\"/></config>");
		w.close();

		// Keys join element names with dots. A key ends either in an attribute name, as in db.url
		// and db.pool.size, or in a child element whose text is the value, as in db.user.
		MareXMLMGC xml = new MareXMLMGC(file.getAbsolutePath());
		assertEquals("jdbc:h2:mem:app", xml.getString("db.url"));
		assertEquals("sa", xml.getString("db.user"));
		assertEquals(5, xml.getInt("db.pool.size"));
		assertEquals("127.0.0.1", xml.getString("mail.host"));

		xml.setProperty("db.user", "mare");
		xml.setProperty("db.pool.size", "8");
		xml.save();
		// A separate instance rereads the file, so these checks see only what save wrote, and the
		// untouched db.url must survive the rewrite.
		MareXMLMGC again = new MareXMLMGC(file.getAbsolutePath());
		assertEquals("mare", again.getString("db.user"));
		assertEquals(8, again.getInt("db.pool.size"));
		assertEquals("jdbc:h2:mem:app", again.getString("db.url"));

		try {
			new MareXMLMGC(new File(tmp.getRoot(), "missing.xml").getAbsolutePath());
			fail("missing file loaded");
		} catch (MareException expected) {
			// The load failure is wrapped in MareException and keeps the underlying cause.
			assertNotNull(expected.getCause());
		}
	}
}
