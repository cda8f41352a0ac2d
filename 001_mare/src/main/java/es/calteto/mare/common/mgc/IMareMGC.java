/*
 * Configuration contract that adds lookups of a business definition and a MON type by business ID
 * to the commons Configuration interface.
 */
package es.calteto.mare.common.mgc;

import es.calteto.mare.common.mln.MareBusinessID;
import es.calteto.mare.common.mln.businessdefinition.BusinessDefinition;

import org.apache.commons.configuration.Configuration;

public interface IMareMGC extends Configuration {

	public BusinessDefinition getBusinessNet(MareBusinessID idNet);
	public String getMonType(MareBusinessID idNet, String nombreMON);
}
