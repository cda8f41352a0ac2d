/*
 * Local EJB view of the same execute operation, for callers inside the same container, with no RMI
 * involved.
 */
package es.calteto.mare.enterprise.mln;

import es.calteto.mare.common.dto.IMareDTO;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mln.MareBusinessID;

import javax.ejb.EJBException;

public interface BusinessFacadeLocal extends javax.ejb.EJBLocalObject {
   /**
    * Unlike the remote view, no RemoteException is declared.
    */
   public IMareDTO execute(IMareDTO input, MareBusinessID businessId) 
                 throws EJBException, MareException;
}
