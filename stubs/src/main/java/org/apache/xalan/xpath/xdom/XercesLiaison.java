/*
 * Stand-in for Xalan-J 1's org.apache.xalan.xpath.xdom.XercesLiaison (no registry serves Xalan 1):
 * the liaison to Xerces DOM trees that XMLService.convert passes to XSLTProcessorFactory. The JDK's
 * javax.xml.transform reads any DOM, so it adds nothing to the default liaison.
 */
package org.apache.xalan.xpath.xdom;

import org.apache.xalan.xpath.xml.XMLParserLiaisonDefault;

public class XercesLiaison extends XMLParserLiaisonDefault {
}
