/*
 * Stand-in for Xalan-J 1's org.apache.xalan.xpath.XPathProcessorImpl (no registry serves Xalan 1):
 * compiles an XPath expression into an XPath object with the JDK's javax.xml.xpath, its prefixes
 * bound through the given PrefixResolverDefault.
 */
package org.apache.xalan.xpath;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xalan.xpath.xml.PrefixResolverDefault;
import org.xml.sax.SAXException;

/**
 * Compiles the expression into the given XPath with the JDK's javax.xml.xpath and ignores the
 * support argument. An unbound prefix resolves to the empty namespace URI, as NamespaceContext
 * requires.
 */
public class XPathProcessorImpl {

	public XPathProcessorImpl(XPathSupport support) {
	}

	public void initXPath(XPath xpath, String expression,
			final PrefixResolverDefault prefixResolver) throws SAXException {
		javax.xml.xpath.XPath compiler = XPathFactory.newInstance().newXPath();
		compiler.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				String uri = prefixResolver.getNamespaceForPrefix(prefix);
				return (uri == null) ? XMLConstants.NULL_NS_URI : uri;
			}

			public String getPrefix(String namespaceURI) {
				return prefixResolver.getPrefixForNamespace(namespaceURI);
			}

			public Iterator<String> getPrefixes(String namespaceURI) {
				String prefix = getPrefix(namespaceURI);
				return (prefix == null) ? Collections.<String>emptyIterator()
						: Collections.singleton(prefix).iterator();
			}
		});
		try {
			xpath.expression = compiler.compile(expression);
		} catch (XPathExpressionException e) {
			throw new SAXException("Invalid XPath expression: " + expression, e);
		}
	}
}
