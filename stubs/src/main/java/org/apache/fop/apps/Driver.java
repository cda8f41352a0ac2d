/*
 * Stand-in for FOP 0.20's org.apache.fop.apps.Driver (the served FOP 2.x has no addPropertyList,
 * buildFOTree, format or render()): takes an XSL-FO DOM document, lays it out and renders it with
 * FOP 2 (FopFactory / Fop) in format(), and writes the rendered document to the output stream in
 * render().
 */
package org.apache.fop.apps;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.apache.fop.render.pdf.PDFRenderer;
import org.w3c.dom.Document;

public class Driver {

	private PDFRenderer renderer;

	private Document foTree;

	private OutputStream outputStream;

	private ByteArrayOutputStream rendered;

	public Driver() {
	}

	public void setRenderer(PDFRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * FOP 2 registers its element mappings (fo, svg and extensions) itself; the FOP 0.20 names of
	 * the fo and svg mappings that callers give here are those built-in ones.
	 */
	public void addElementMapping(String mappingClassName) {
	}

	/** FOP 2 builds the property lists of its element mappings itself, see addElementMapping. */
	public void addPropertyList(String propertyListClassName) {
	}

	public void buildFOTree(Document fo) {
		this.foTree = fo;
	}

	public void setOutputStream(OutputStream os) {
		this.outputStream = os;
	}

	/** Lays out the FO tree and renders it with the renderer's output format. */
	public void format() throws FOPException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FopFactory fopFactory = FopFactory.newInstance(new File(".").toURI());
		Fop fop = fopFactory.newFop(renderer.getMimeType(), out);
		try {
			TransformerFactory.newInstance().newTransformer().transform(
					new DOMSource(foTree), new SAXResult(fop.getDefaultHandler()));
		} catch (TransformerException e) {
			throw new FOPException(e);
		}
		this.rendered = out;
	}

	/** Writes the document that format rendered to the output stream. */
	public void render() throws IOException {
		rendered.writeTo(outputStream);
		outputStream.flush();
	}
}
