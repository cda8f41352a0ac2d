/*
 * Stand-in for Xalan-J 1's org.apache.xalan.xpath.xml.PrefixResolverDefault (no registry serves
 * Xalan 1): resolves the namespace prefixes of an XPath expression from the declarations in scope
 * at a node of the document.
 */
package org.apache.xalan.xpath.xml;

import javax.xml.XMLConstants;

import org.w3c.dom.Node;

public class PrefixResolverDefault {

	private final Node namespaceNode;

	public PrefixResolverDefault(Node namespaceNode) {
		this.namespaceNode = namespaceNode;
	}

	/** The namespace URI bound to prefix at the node, or null if none is. */
	public String getNamespaceForPrefix(String prefix) {
		if (XMLConstants.XML_NS_PREFIX.equals(prefix)) {
			return XMLConstants.XML_NS_URI;
		}
		return namespaceNode.lookupNamespaceURI(prefix);
	}

	/** A prefix bound to namespaceURI at the node, or null if none is. */
	public String getPrefixForNamespace(String namespaceURI) {
		return namespaceNode.lookupPrefix(namespaceURI);
	}
}
