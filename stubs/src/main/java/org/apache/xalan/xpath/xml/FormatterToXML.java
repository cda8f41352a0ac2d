/*
 * Stand-in for Xalan-J 1's org.apache.xalan.xpath.xml.FormatterToXML (no registry serves Xalan 1):
 * writes as XML, in UTF-8 to the given stream, the nodes a TreeWalker hands it. The markup is
 * made by the JDK's javax.xml.transform identity transformer and held until flush() passes it to
 * the writer; flushWriter() pushes the writer out to the stream.
 */
package org.apache.xalan.xpath.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class FormatterToXML {

	private final Writer writer;

	private final StringWriter pending = new StringWriter();

	public FormatterToXML(OutputStream os) {
		this.writer = new OutputStreamWriter(os, StandardCharsets.UTF_8);
	}

	void write(Node node) throws SAXException {
		try {
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			serializer.transform(new DOMSource(node), new StreamResult(pending));
		} catch (TransformerException e) {
			throw new SAXException("Can not serialize node " + node.getNodeName(), e);
		}
	}

	public void flush() throws SAXException {
		try {
			writer.write(pending.toString());
			pending.getBuffer().setLength(0);
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}

	public void flushWriter() throws SAXException {
		try {
			writer.flush();
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}
}
