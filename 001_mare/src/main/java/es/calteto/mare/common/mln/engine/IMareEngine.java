/*
 * Contract for an engine that runs the work named by a business ID against a DTS; EngineManager
 * gets one from its factory and calls execute, and results go back through that DTS.
 */
package es.calteto.mare.common.mln.engine;

import es.calteto.mare.common.dts.IMareDTS;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;
import es.calteto.mare.common.mln.MareBusinessID;

public interface IMareEngine{
	
    /**
     * @label activation
     * @param mareBusinessID
     * @param dts
     * @throws MareException
     * @throws MareSystemLevelException
     */
    void execute(MareBusinessID mareBusinessID, IMareDTS dts)
    	throws MareException,
				MareSystemLevelException;
	
}
