/*
 * Stand-in for Xalan-J 1's org.apache.xalan.xslt.XSLTInputSource (no registry serves Xalan 1):
 * a DOM node given as the source document or the stylesheet of a transformation.
 */
package org.apache.xalan.xslt;

import org.w3c.dom.Node;

public class XSLTInputSource {

	final Node node;

	public XSLTInputSource(Node node) {
		this.node = node;
	}
}
