package es.calteto.mare.common.mii.services.xmlservice;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mii.IMareService;
import es.calteto.mare.common.mii.MareTopic;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.servlet.ServletInputStream;

import org.apache.commons.configuration.Configuration;
import org.apache.fop.apps.Driver;
import org.apache.fop.render.pdf.PDFRenderer;
import org.apache.xalan.xpath.XObject;
import org.apache.xalan.xpath.XPath;
import org.apache.xalan.xpath.XPathProcessorImpl;
import org.apache.xalan.xpath.XPathSupport;
import org.apache.xalan.xpath.xdom.XercesLiaison;
import org.apache.xalan.xpath.xml.FormatterToXML;
import org.apache.xalan.xpath.xml.PrefixResolverDefault;
import org.apache.xalan.xpath.xml.TreeWalker;
import org.apache.xalan.xpath.xml.XMLParserLiaisonDefault;
import org.apache.xalan.xslt.XSLTInputSource;
import org.apache.xalan.xslt.XSLTProcessor;
import org.apache.xalan.xslt.XSLTProcessorFactory;
import org.apache.xalan.xslt.XSLTResultTarget;
import org.apache.xerces.parsers.DOMParser;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This convenient class should provide the developer with a very easy 
 * way to manipulate XSL and XML Documents and to do XSLT Transformations
 */ 
public class XMLService implements IMareService {

	protected Configuration conf;

	/**
	 * Set by shutdown and cleared by init. Only isInitialized reads it.
	 */
	protected boolean locked;

	public XMLService() {
		this.conf = null;

		this.locked = false;
	}
	/**
	 * Castor method for marshal, see above.
	 *

	 * @param   object 	The object to marshal
	 * @param   xmlFile	The File to Write into
	 * 
	 * @exception MareException if marshalling fails
	 */
	public static void castorFileXMLMarshal(Object object, String xmlFile)
			throws MareException {

		FileWriter fw = null;

		try {

			// Creates xmlFile, or truncates it if it already exists.
			fw = new FileWriter(xmlFile);
			
			// The static marshal derives the XML from the object's class, with no mapping file.
			Marshaller.marshal(object, fw);
			fw.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw new MareException("Marshal failed", e);
		}
	}


	/**
	 * Castor method for unmarshal, see documentation for reference.
	 *

	 * @param   xmlFile  name of the file to unmarshal
	 * @param   clazz class of the object to unmarshal
	 * 
	 * @return	Object
	 */
	public static Object castorFileXMLUnmarshal(String xmlFile, Class clazz)
			throws MareException {

		Object obj = null;

		try {

			FileReader fr = new FileReader(xmlFile);

			obj = Unmarshaller.unmarshal(clazz, fr);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new MareException("Unmarshal failed", e);
		}
		return obj;
	}

	/**
	 * Castor method for unmarshal, see above.
	 *

	 * @param   xml  xml document
	 * @param   clazz class of the object to unmarshal
	 * 
	 * @return	Object
	 */
	public static Object castorStringXMLUnmarshal(String xml, Class clazz)
			throws MareException {

		Object obj = null;

		try {

			StringReader sr = new StringReader(xml);

			obj = Unmarshaller.unmarshal(clazz, sr);
		} catch (Exception e) {
			e.printStackTrace();
			throw new MareException("Unmarshal failed", e);
		}
		return obj;

		
	}
	
	/**
	 * Castor method for marshal, see above.
	 *

	 * @param   object 	The object to marshal
	 * 
	 * @return	String marshall result
	 */	
	public static String castorXMLMarshal(Object object)
			throws MareException {

		StringWriter sw = null;
		String xml=null;

		try {

			sw = new StringWriter();
			
			Marshaller.marshal(object, sw);
			sw.flush();
			xml=sw.toString();

		} catch (Exception e) {
			e.printStackTrace();
			throw new MareException("Marshal failed", e);
		}
		return xml;
	}

	/**
	 * Method to convert (transform) an xml file with an xsl using ALREADY
	 * instanciated org.w3c.dom Nodes   
	 *

	 * @param   xml node to transform
	 * @param   xsl node     
	 * 
	 * @return	String result xml Object to string
	 * @exception Transformation and other Exceptions
	 */			
    public static String convert(Node xml, Node xsl) throws Exception {
        // Stream where the transformation is going to take place
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        // XML to use in the tranformation
        XSLTInputSource xmlSource = new XSLTInputSource(xml);        
        //XSL to use in the tranformation
        XSLTInputSource xslSource = new XSLTInputSource(xsl);
        
        // Stream where the transformation goes
        XSLTResultTarget resultTarget = new XSLTResultTarget(baos);
        // The transformation output is written into baos encoded as ISO-8859-1.
        resultTarget.setEncoding("ISO-8859-1");
        //Create a Processor for our Liaison
        XSLTProcessor processor = XSLTProcessorFactory.getProcessor(new XercesLiaison());
        processor.process(xmlSource, xslSource, resultTarget);
        return baos.toString("ISO-8859-1");                            
    } 

	/**
	  * Get and Xobject from a given node.
	 * This Object can be Selected, so as to be invoked 
	 * in its different ways (String, boolean, etc..)
	 *
	 * @param   contextNode  node from which we are going to adquire the element
	 * @param   expression        the XPath expression
	 * 
	 * @return	XObject
	 * @exception SAXException
	 */  
    public static XObject eval(Node contextNode, String expression)
        throws SAXException
    {
        return eval(contextNode, expression, contextNode);
    }

    /**
     * namespaceNode supplies the prefix bindings for prefixes used in the expression. A null value
     * falls back to the context node.
     */
    static XObject eval(Node contextNode, String expression,
        Node namespaceNode) throws SAXException
    {
        XPathSupport xpathSupport = new XMLParserLiaisonDefault();
        if (namespaceNode == null)
        {
            namespaceNode = contextNode;
        }
        // A Document node has no namespace declarations of its own, so its root element is used
        // for prefix lookup.
        PrefixResolverDefault prefixResolver =
            new PrefixResolverDefault(
                (namespaceNode.getNodeType() == Node.DOCUMENT_NODE)
                    ? ((Document) namespaceNode).getDocumentElement() : namespaceNode);

        XPath xpath = new XPath();
        XPathProcessorImpl parser = new XPathProcessorImpl(xpathSupport);
        // The expression is compiled on every call; nothing is cached.
        parser.initXPath(xpath, expression, prefixResolver);
        return xpath.execute(xpathSupport, contextNode, prefixResolver);
    }

	/**
	* Get an org.w3c.dom.Document from an input stream (file, web, whatever)
	 * 
	   
	 @param   xml       Given the location of an XML
	 
	 @return	org.w3c.dom.Document corresponding to the InputStream
	 * @see         InputStream 
	       */
	public static Document getDocument(InputStream xml) throws Exception {
		InputSource in = new InputSource(xml);
		
		DOMParser parser = newParser();
		parser.parse(in);
		
		return parser.getDocument();
	}

	/**
	 * Reads line by line into a 1024-byte buffer, so longer lines arrive in several reads that are
	 * appended in order. Each chunk is decoded with the platform default charset before the whole
	 * text is parsed as a string.
	 */
	public static Document getDocument(ServletInputStream sis) throws Exception {

		// Contenido del servlet input stream

		byte[] b = new byte[1024];
		int read = 0;
		StringBuffer buf = new StringBuffer();
		// readLine returns -1 at end of stream, which ends the loop without appending anything.
		while (read != -1) {
			read = sis.readLine(b, 0, 1024);

			if (read != -1)
				buf.append(new String(b, 0, read));
		}

		return (getDocument(buf.toString()));

	}

/**
 * Helper function; get a document from a well formed XML string
 *
 *
 *@param    xml XML data
 * @return   Document.
 * @throws   Exception
 */
	public static Document getDocument(String xml) throws Exception {
		InputSource in = new InputSource(new StringReader(xml));
		
		DOMParser parser = newParser();
		parser.parse(in);
		
		return parser.getDocument();
	}
	/**
	 * Every parser built here ignores external general and parameter entities and does not load an
	 * external DTD. Documents relying on those are parsed without their contents.
	 */
	private static DOMParser newParser() throws SAXException {
		DOMParser parser = new DOMParser();
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return parser;
	}

	public static Document loadDocument(String pathFile) throws Exception {
		// pathFile is taken as a system identifier, a URI or file path that the parser opens
		// itself.
		InputSource in = new InputSource(pathFile);
		DOMParser parser = newParser();
		parser.parse(in);
		return parser.getDocument();
	}
	

    public static String retrieve(Node node, String xPath)
    throws Exception
{
    NodeList nl = null;
    nl = selectNodeList(node, xPath);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    FormatterToXML fl = new FormatterToXML(new PrintStream(baos));
    TreeWalker tw = new TreeWalker(fl);

    // Matched nodes are serialized back to back with no separator. An empty match gives an empty
    // string.
    int n = nl.getLength();
    for (int i = 0; i < n; i++)
    {
        tw.traverse(nl.item(i));
        // Flushing after each node pushes pending output into baos before toString reads it.
        fl.flush();
        fl.flushWriter();
    }

    return baos.toString();
}


public static NodeList selectNodeList(Node contextNode, String xPath)
throws SAXException
{
return selectNodeList(contextNode, xPath, contextNode);
}

public static NodeList selectNodeList(
    Node contextNode,
    String xPath,
    Node namespaceNode)
    throws SAXException
{
    XObject list = eval(contextNode, xPath, namespaceNode);

    return list.nodeset();
}


public static Node selectSingleNode(Node contextNode, String xPath)
throws SAXException
{
return selectSingleNode(contextNode, xPath, contextNode);
}

public static Node selectSingleNode(Node contextNode, String xPath,
                                  Node namespaceNode)
throws SAXException
{
NodeList nl = selectNodeList(contextNode, xPath, namespaceNode);

// Returns null when nothing matches, otherwise the first node of the list.
return (nl.getLength() > 0) ? nl.item(0) : null;
}



	/**
	 * FOP XML to PDF Conversion
	 *

	 * @param   fo document
	 * @param   os Stream where the document goes	 
	 */
public static void xml2Pdf(Document fo, OutputStream os) throws Exception {
	// The renderer and the element and property mappings must be registered before buildFOTree,
	// which needs them to interpret fo and svg elements.
	Driver driver = new Driver();
	driver.setRenderer(new PDFRenderer());
	driver.addElementMapping("org.apache.fop.fo.StandardElementMapping");
	driver.addElementMapping("org.apache.fop.svg.SVGElementMapping");
	driver.addPropertyList("org.apache.fop.fo.StandardPropertyListMapping");
	driver.addPropertyList("org.apache.fop.svg.SVGPropertyListMapping");
	//	  	Structure (root) of the xml
	driver.buildFOTree(fo);

	//Output stream where to send the output
	driver.setOutputStream(os);
	// format lays out the tree and render then writes the PDF, so setOutputStream must come before
	// both.
	driver.format();
	driver.render();
}

	
/* Other castor functions for mapping ( you need a mapping file)
 * 
 * @param   mapping file
 * @param   file to marshal
 * @param   Class of the object to mapping and marshal
 * 
 * @exception MareException if mapping or marshalling fails
 */
    
	public void castorFileMappingXMLMarshal(
		String mappingFile,
		String xmlFile,
		Object object)
		throws MareException {

		try {

			Mapping map = new Mapping();

			// The mapping loads before the writer opens, so a mapping failure leaves xmlFile
			// untouched.
			map.loadMapping(mappingFile);

			FileWriter fw = new FileWriter(xmlFile);

			Marshaller marshaller = new Marshaller(fw);

			marshaller.setMapping(map);

			marshaller.marshal(object);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw  new MareException("Marshal failed",e);
		}
	}
	

	/**
	 * Castor method for mapping and unmarshal, see above for rel. doc.
	 *

	 * @param   mappingFile  name of the mapping file
	 * @param   xmlFile file to unmarshal
	 * @param   clazz	main class to unmarshal
	 * 
	 * @return	unmarshalled object
	 */
	public Object castorFileMappingXMLUnmarshal(
		String mappingFile,
		String xmlFile,
		Class clazz)
		throws MareException {

		Object obj = null;

		try {

			Mapping map = new Mapping();

			map.loadMapping(mappingFile);

			FileReader fr = new FileReader(xmlFile);

			// The unmarshaller is bound to clazz as the root class; the mapping file then governs
			// how mapped classes are read.
			Unmarshaller unmarshaller = new Unmarshaller(clazz);

			unmarshaller.setMapping(map);

			obj = unmarshaller.unmarshal(fr);			

		} catch (Exception e) {

			e.printStackTrace();

			throw new MareException("Unmarshal failed",e);
		}
		return obj;
	}
	

public void init(Configuration conf, MareTopic topic) throws MareException {
	this.conf = conf;

	try {

		this.locked = false;
	} catch (Exception ex) {
		ex.printStackTrace();
		throw new MareException("Excepción al inicializar el servicio.");
	}

}

public boolean isInitialized() {

	// Reports only the lock state; conf is not checked.
	return (!this.locked);
}

public void shutdown() {

	this.locked = true; // servicio esta bloqueado.;
}

}
