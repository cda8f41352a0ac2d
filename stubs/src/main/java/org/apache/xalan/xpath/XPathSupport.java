/*
 * Stand-in for Xalan-J 1's org.apache.xalan.xpath.XPathSupport (no registry serves Xalan 1):
 * the XPath execution support that XMLService hands to XPathProcessorImpl and XPath.execute.
 * The work is done by the JDK's javax.xml.xpath, which needs nothing from it.
 */
package org.apache.xalan.xpath;

public interface XPathSupport {
}
