/*
 * Plain Java contract with the same execute signature as the EJB views, extending no EJB or RMI
 * interface.
 */
package es.calteto.mare.enterprise.mln;

import es.calteto.mare.common.dto.IMareDTO;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mln.MareBusinessID;

public interface IMareBusinessFacade { 
   public IMareDTO execute(IMareDTO input, MareBusinessID businessId) throws MareException;
}
