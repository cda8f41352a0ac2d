/*
 * Exercises XMLService: Castor marshalling to strings and files with and without a mapping, DOM
 * parsing from strings, files and servlet streams, XPath with namespace prefixes, XSLT conversion
 * and XSL-FO to PDF. The PEDIDO document, with two namespaced items priced 10 and 5, is shared by
 * the parsing and XPath tests. File-based Castor calls are checked for leaving no descriptor open
 * on the written file. That check lists this process's descriptors under /proc, so it works only
 * on Linux.
 */
package es.calteto.mare.common.mii.services.xmlservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.stream.Stream;
import java.util.zip.InflaterInputStream;

import javax.servlet.ServletInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** XMLService's Castor, DOM, XPath, XSLT and PDF methods. */
public class XMLServiceTest {

	/**
	 * The prefix m is declared in the document itself. The XPath expressions below use m with no
	 * binding passed to the calls, so they depend on this declaration.
	 */
	private static final String PEDIDO = "<m:pedido xmlns:m=\"urn:mare:pedido\">"
			+ "<m:item precio=\"10\">uno</m:item><m:item precio=\"5\">dos</m:item></m:pedido>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String resource(String name) {
		return new File("src/test/resources/xmlservice/" + name).getAbsolutePath();
	}

	/** Descriptors this JVM holds open on the file (Linux, /proc/self/fd). */
	public static long openHandles(String file) throws Exception {
		// Resolves the real path first, because the links under /proc/self/fd point to resolved
		// paths. A descriptor that closes during the listing fails readSymbolicLink and is counted
		// as not matching.
		Path target = Paths.get(file).toRealPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(target);
				} catch (IOException gone) {
					return false;
				}
			}).count();
		}
	}

	/**
	 * Writes the text as UTF-8 into a new temporary file, which the rule deletes after the test.
	 */
	private File write(String text) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void castorMarshalUnmarshal() throws Exception {
		XMLService xml = (XMLService) MareMii.getService(new MareTopic("XMLService"));
		Persona ana = new Persona("Ana", 30);

		// Round trip through a string without a mapping file.
		Persona p = (Persona) XMLService.castorStringXMLUnmarshal(XMLService.castorXMLMarshal(ana), Persona.class);
		assertEquals("Ana", p.getNombre());
		assertEquals(30, p.getEdad());

		String file = tmp.newFile().getPath();
		XMLService.castorFileXMLMarshal(ana, file);
		// Zero means the marshaller closed the file it wrote to.
		assertEquals(0, openHandles(file));
		p = (Persona) XMLService.castorFileXMLUnmarshal(file, Persona.class);
		assertEquals("Ana", p.getNombre());
		assertEquals(30, p.getEdad());

		String mapped = tmp.newFile().getPath();
		// The mapping renames the element and fields to ficha, nom and anios, as the expected text
		// shows. Unmarshalling with the same mapping must read that form back into a Persona.
		xml.castorFileMappingXMLMarshal(resource("persona-mapping.xml"), mapped, ana);
		assertEquals(0, openHandles(mapped));
		String text = new String(Files.readAllBytes(new File(mapped).toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("<ficha nom=\"Ana\"><anios>30</anios></ficha>"));
		p = (Persona) xml.castorFileMappingXMLUnmarshal(resource("persona-mapping.xml"), mapped, Persona.class);
		assertEquals("Ana", p.getNombre());
		assertEquals(30, p.getEdad());
	}

	@Test
	public void malformedDocumentOrObjectRaisesMareException() throws Exception {
		XMLService xml = (XMLService) MareMii.getService(new MareTopic("XMLService"));
		String bad = write("<persona><nombre>Ana</persona>").getPath();
		String badMapped = write("<ficha nom=\"Ana\"><anios>30</ficha>").getPath();
		// Each entry is either a malformed document, with nombre or anios left unclosed, or a null
		// object. Each must raise MareException, not return a result or throw another type.
		Callable<?>[] calls = { () -> XMLService.castorStringXMLUnmarshal("<persona><nombre>Ana</persona>", Persona.class),
				() -> XMLService.castorFileXMLUnmarshal(bad, Persona.class),
				() -> xml.castorFileMappingXMLUnmarshal(resource("persona-mapping.xml"), badMapped, Persona.class),
				() -> XMLService.castorXMLMarshal(null) };
		for (Callable<?> call : calls) {
			try {
				call.call();
				fail("failure given as a result");
			} catch (MareException expected) {
			}
		}
	}

	@Test
	public void getAndLoadDocument() throws Exception {
		InputStream in = new ByteArrayInputStream(PEDIDO.getBytes(StandardCharsets.UTF_8));
		assertEquals("m:pedido", XMLService.getDocument(in).getDocumentElement().getNodeName());
		assertEquals(2, XMLService.getDocument(PEDIDO).getElementsByTagNameNS("urn:mare:pedido", "item").getLength());
		// loadDocument reads from a path. PEDIDO has no whitespace between items, so the root's
		// last child is the second item, whose text is dos.
		assertEquals("dos", XMLService.loadDocument(write(PEDIDO).getPath()).getDocumentElement().getLastChild().getTextContent());

		// 3000 characters cycling a to z, so the element text is long and its exact value can be
		// checked.
		StringBuilder larga = new StringBuilder();
		for (int i = 0; i < 3000; i++) {
			larga.append((char) ('a' + i % 26));
		}
		final ByteArrayInputStream body = new ByteArrayInputStream(
				("<r>\n<a>" + larga + "</a>\n<b>fin</b>\n</r>\n").getBytes(StandardCharsets.US_ASCII));
		// Wraps the bytes in a ServletInputStream that implements only read and the three listener
		// methods. getDocument must read the whole body, across its line breaks, for both element
		// texts to match.
		Document doc = XMLService.getDocument(new ServletInputStream() {
			public int read() {
				return body.read();
			}

			public boolean isFinished() {
				return body.available() == 0;
			}

			public boolean isReady() {
				return true;
			}

			public void setReadListener(javax.servlet.ReadListener listener) {
			}
		});
		assertEquals(larga.toString(), doc.getElementsByTagName("a").item(0).getTextContent());
		assertEquals("fin", doc.getElementsByTagName("b").item(0).getTextContent());

		File secreto = write("SECRETO");
		// The DOCTYPE declares an external entity pointing at the file just written. The parsed
		// text must not contain that file's content.
		String conEntidad = "<!DOCTYPE r [<!ENTITY e SYSTEM \"" + secreto.toURI() + "\">]><r>x&e;</r>";
		assertFalse(XMLService.getDocument(conEntidad).getDocumentElement().getTextContent().contains("SECRETO"));
	}

	@Test
	public void xPathEvalSelectAndRetrieve() throws Exception {
		Document doc = XMLService.getDocument(PEDIDO);
		// Prices 10 and 5 sum to 15.0. string() of a node set takes only its first node, uno.
		assertEquals(15.0, XMLService.eval(doc, "sum(//m:item/@precio)").num(), 0.0);
		assertEquals("uno", XMLService.eval(doc, "string(//m:item)").str());
		assertTrue(XMLService.eval(doc, "count(//m:item) = 2").bool());
		assertEquals(2, XMLService.eval(doc, "//m:item").nodeset().getLength());
		assertEquals(2, XMLService.selectNodeList(doc, "/m:pedido/m:item").getLength());

		// The next selection uses this item as its context, not the document, while its prefix is
		// declared only on the root.
		Node uno = XMLService.selectSingleNode(doc, "//m:item[@precio='10']");
		// prefix bound on an ancestor of the context element
		assertEquals("dos", XMLService.selectSingleNode(uno, "following-sibling::m:item").getTextContent());
		// No match gives null here, and retrieve below gives an empty string for no match.
		assertNull(XMLService.selectSingleNode(doc, "//m:nada"));

		String xml = XMLService.retrieve(doc, "//m:item");
		// retrieve serialises each matched node and joins them with nothing in between. The
		// pattern allows further attributes inside each start tag.
		assertTrue(xml, xml.matches("<m:item [^>]*precio=\"10\"[^>]*>uno</m:item><m:item [^>]*>dos</m:item>"));
		assertEquals("", XMLService.retrieve(doc, "//m:nada"));
	}

	@Test
	public void convertWithStylesheet() throws Exception {
		// The non-ASCII character in Cañada must survive conversion into the ISO-8859-1 output the
		// result declares.
		String out = XMLService.convert(XMLService.getDocument(PEDIDO.replace("uno", "Ca\u00f1ada")),
				XMLService.loadDocument(resource("pedido.xsl")));
		assertTrue(out, out.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\""));
		assertTrue(out, out.endsWith("<total items=\"2\" primero=\"Ca\u00f1ada\">15</total>"));
	}

	@Test
	public void xml2Pdf() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		XMLService.xml2Pdf(XMLService.loadDocument(resource("hola.fo")), pdf);
		// ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets and the
		// slices below can index the byte array directly.
		String raw = new String(pdf.toByteArray(), StandardCharsets.ISO_8859_1);
		assertTrue(raw.startsWith("%PDF-"));
		assertTrue(raw.trim().endsWith("%%EOF"));

		// the page content streams are deflated; the text must be in one of them
		StringBuilder text = new StringBuilder();
		int at = 0;
		// Each match of stream plus newline starts a slice that ends just after the next
		// endstream. The inflater stops at the end of the compressed data, so the trailing bytes
		// are not read as content.
		while ((at = raw.indexOf("stream\n", at)) >= 0) {
			int start = at + "stream\n".length();
			at = raw.indexOf("endstream", start) + "endstream".length();
			try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(pdf.toByteArray(), start, at - start))) {
				ByteArrayOutputStream plain = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				// read returns -1 at the end of the data; a slice that is not deflate data throws
				// instead and is skipped.
				for (int n; (n = in.read(b)) > 0;) {
					plain.write(b, 0, n);
				}
				text.append(new String(plain.toByteArray(), StandardCharsets.ISO_8859_1));
			} catch (java.io.IOException notDeflated) {
				// an uncompressed or truncated stream: not the page content
			}
		}
		// PDF text operators write strings in parentheses, so the rendered text appears as
		// (Informe MARE) in an inflated content stream.
		assertTrue(text.toString(), text.indexOf("(Informe MARE)") >= 0);
	}
}
