/*
 * Remote EJB component view that clients use to run a business operation on the server.
 */
package es.calteto.mare.enterprise.mln;

import es.calteto.mare.common.dto.IMareDTO;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mln.MareBusinessID;

import javax.ejb.EJBException;

public interface BusinessFacade extends javax.ejb.EJBObject
{
   /**
    * Takes an input DTO and a MareBusinessID and returns a result DTO; remote callers must also
    * handle RemoteException.
    */
   public IMareDTO execute(IMareDTO input, MareBusinessID businessId) 
                 throws MareException, java.rmi.RemoteException, EJBException;
}
