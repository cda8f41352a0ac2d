package es.calteto.mare.common.mln.businessdefinition.simple;

import es.calteto.mare.common.mln.businessdefinition.BusinessDefinition;

/**
 * Each call builds a new SimpleWF, passing the file name through unchanged.
 */
public class SimpleBusinessDefinitionFactory {
	/**
	 * Creates the simple BusinessDefinition
	 * @param fileName location of the definition
	 * @return created BD
	 */
	public BusinessDefinition create(String fileName){
		return new SimpleWF(fileName);
	}
}
