/*
 * Builds a Net by parsing a descriptor file with Commons Digester, using rules whose file name is
 * read from the engine configuration. Every path is resolved against the directory in the
 * MareConfigurationRoot system property: first services/engines.properties, then the rules file
 * named by its petriRulesDefinition key, then the descriptor given as the url argument. Each
 * failure is rethrown as BusinessDefinitionException naming the file involved.
 */
package es.calteto.mare.common.mln.businessdefinition.petri;

import es.calteto.mare.common.mgc.MareMGC;
import es.calteto.mare.common.mln.businessdefinition.BusinessDefinition;
import es.calteto.mare.common.mln.businessdefinition.BusinessDefinitionException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.xml.sax.SAXException;

/**
 * Generates a petri net based upon a configuration file
 */
public class PetriNetBusinessDefinitionFactory
{
    public BusinessDefinition create(String url)
        throws BusinessDefinitionException
    {
        Net net = null;
        String rootPath = System.getProperty("MareConfigurationRoot");
        MareMGC mgc = null;
                
        try
        {
            mgc = new MareMGC(rootPath+System.getProperty("file.separator")+"services/engines.properties");
        }
        catch(Exception e)
        {
            throw new BusinessDefinitionException("There is a problem with /services/engines.properties",e);
        }
        
        String rules = mgc.getString("petriRulesDefinition");
        File rulesFile = new File(rootPath+System.getProperty("file.separator")+rules);
        // Despite its name, url is joined to the root as a file path.
        File netFile = new File(rootPath+System.getProperty("file.separator")+url);
        Digester digester = null;
        
        try
        {
            digester = DigesterLoader.createDigester(rulesFile.toURL());
        }
        catch(MalformedURLException e)
        {
            throw new BusinessDefinitionException(
                "There is a problem with the rules file for this net type " + rulesFile.getName(),e);
        }
        
        try
        {
            // The rules must produce a Net as the parse result; any other root object fails this
            // cast with ClassCastException rather than BusinessDefinitionException.
            net = (Net) digester.parse(netFile);
        }
        catch(IOException e)
        {
            throw new BusinessDefinitionException(
                "IOException with your net descriptor " + netFile.getName(),e);
        }
        catch(SAXException e)
        {
            throw new BusinessDefinitionException(
                "Check your net descriptor " + netFile.getName(),e);
        }
        
        return(net);
    }
}
