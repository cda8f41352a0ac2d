/*
 * Stand-in for Xalan-J 1's org.apache.xalan.xpath.xml.TreeWalker (no registry serves Xalan 1):
 * hands a node and its subtree to a FormatterToXML to be written out.
 */
package org.apache.xalan.xpath.xml;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class TreeWalker {

	private final FormatterToXML formatter;

	public TreeWalker(FormatterToXML formatter) {
		this.formatter = formatter;
	}

	public void traverse(Node node) throws SAXException {
		formatter.write(node);
	}
}
