/*
 * Stand-in for Xalan-J 1's org.apache.xalan.xpath.XObject (no registry serves Xalan 1): the result
 * of an XPath, read as a string, number, boolean or node-set. Each reading evaluates the compiled
 * expression at its context node with the JDK's javax.xml.xpath under that type, which applies
 * XPath's own conversions; nodeset() fails when the result is not a node-set.
 */
package org.apache.xalan.xpath;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XObject {

	private final XPathExpression expression;

	private final Node contextNode;

	XObject(XPathExpression expression, Node contextNode) {
		this.expression = expression;
		this.contextNode = contextNode;
	}

	private Object as(QName type) throws SAXException {
		try {
			return expression.evaluate(contextNode, type);
		} catch (XPathExpressionException e) {
			throw new SAXException("XPath result can not be read as " + type.getLocalPart(), e);
		}
	}

	public String str() throws SAXException {
		return (String) as(XPathConstants.STRING);
	}

	public double num() throws SAXException {
		return ((Double) as(XPathConstants.NUMBER)).doubleValue();
	}

	public boolean bool() throws SAXException {
		return ((Boolean) as(XPathConstants.BOOLEAN)).booleanValue();
	}

	public NodeList nodeset() throws SAXException {
		return (NodeList) as(XPathConstants.NODESET);
	}
}
