/*
 * Stand-in for FOP 0.20's org.apache.fop.render.pdf.PDFRenderer (the served FOP 2.x has no such
 * class): chooses PDF as the output a Driver renders, through FOP 2's PDF output.
 */
package org.apache.fop.render.pdf;

import org.apache.xmlgraphics.util.MimeConstants;

public class PDFRenderer {

	public PDFRenderer() {
	}

	/** The FOP 2 output format this renderer stands for. */
	public String getMimeType() {
		return MimeConstants.MIME_PDF;
	}
}
