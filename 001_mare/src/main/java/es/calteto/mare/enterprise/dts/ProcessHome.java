/*
 * Remote home of the process entity. create inserts a new ProcessDTO through
 * ProcessBean.ejbCreate, and findByPrimaryKey looks one up by id through ejbFindByPrimaryKey; both
 * return a remote Process.
 */
package es.calteto.mare.enterprise.dts;

import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface ProcessHome extends EJBHome
{

	public Process create(ProcessDTO state)
							throws CreateException, EJBException, SQLException, RemoteException;

	public Process findByPrimaryKey(java.lang.String id)
							throws FinderException, EJBException, RemoteException;

}
