/*
 * Stand-in for Xalan-J 1's org.apache.xalan.xslt.XSLTProcessor (no registry serves Xalan 1):
 * transforms a source node with a stylesheet node into the result target, in the target's
 * encoding when one is set, through the JDK's javax.xml.transform.
 */
package org.apache.xalan.xslt;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;

public class XSLTProcessor {

	XSLTProcessor() {
	}

	public void process(XSLTInputSource xmlSource, XSLTInputSource xslSource,
			XSLTResultTarget resultTarget) throws SAXException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer(
					new DOMSource(xslSource.node));
			if (resultTarget.encoding != null) {
				transformer.setOutputProperty(OutputKeys.ENCODING, resultTarget.encoding);
			}
			transformer.transform(new DOMSource(xmlSource.node),
					new StreamResult(resultTarget.outputStream));
		} catch (TransformerException e) {
			throw new SAXException("XSLT transformation failed", e);
		}
	}
}
