/*
 * Stand-in for Xalan-J 1's org.apache.xalan.xslt.XSLTProcessorFactory (no registry serves Xalan 1):
 * gives the XSLT processor for a parser liaison.
 */
package org.apache.xalan.xslt;

import org.apache.xalan.xpath.xml.XMLParserLiaisonDefault;

public class XSLTProcessorFactory {

	public static XSLTProcessor getProcessor(XMLParserLiaisonDefault liaison) {
		return new XSLTProcessor();
	}
}
