/*
 * Remote EJB home; a client calls create to obtain a BusinessFacade reference.
 */
package es.calteto.mare.enterprise.mln;

import javax.ejb.EJBException;

public interface BusinessFacadeHome extends javax.ejb.EJBHome { 
   public BusinessFacade create() throws javax.ejb.CreateException, EJBException,
           java.rmi.RemoteException;
}
