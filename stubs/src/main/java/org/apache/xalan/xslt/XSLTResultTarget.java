/*
 * Stand-in for Xalan-J 1's org.apache.xalan.xslt.XSLTResultTarget (no registry serves Xalan 1):
 * the stream a transformation writes to, and the encoding it writes in.
 */
package org.apache.xalan.xslt;

import java.io.OutputStream;

public class XSLTResultTarget {

	final OutputStream outputStream;

	String encoding;

	public XSLTResultTarget(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
