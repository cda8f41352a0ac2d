/*
 * Stand-in for Xalan-J 1's org.apache.xalan.xpath.XPath (no registry serves Xalan 1): an XPath
 * expression, compiled by XPathProcessorImpl.initXPath through the JDK's javax.xml.xpath, and run
 * against a context node by execute.
 */
package org.apache.xalan.xpath;

import javax.xml.xpath.XPathExpression;

import org.apache.xalan.xpath.xml.PrefixResolverDefault;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XPath {

	XPathExpression expression;

	public XPath() {
	}

	/**
	 * The result of the expression at contextNode, of the type the expression yields. The prefixes
	 * were bound when the expression was compiled.
	 */
	public XObject execute(XPathSupport support, Node contextNode,
			PrefixResolverDefault prefixResolver) throws SAXException {
		if (expression == null) {
			throw new SAXException("XPath not initialized");
		}
		return new XObject(expression, contextNode);
	}
}
