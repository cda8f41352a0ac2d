/*
 * Local EJB home; create returns a BusinessFacadeLocal reference for in-container callers.
 */
package es.calteto.mare.enterprise.mln;

import javax.ejb.EJBException;

public interface BusinessFacadeLocalHome extends javax.ejb.EJBLocalHome {
   public BusinessFacadeLocal create() throws javax.ejb.CreateException, EJBException;

}
