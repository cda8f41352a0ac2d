/*
 * Stand-in for Xalan-J 1's org.apache.xalan.xpath.xml.XMLParserLiaisonDefault (no registry serves
 * Xalan 1): the default liaison XMLService uses as XPath support and, through XercesLiaison, to get
 * an XSLT processor.
 */
package org.apache.xalan.xpath.xml;

import org.apache.xalan.xpath.XPathSupport;

public class XMLParserLiaisonDefault implements XPathSupport {
}
