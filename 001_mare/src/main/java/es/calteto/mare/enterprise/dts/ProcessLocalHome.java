/*
 * Local home of the process entity, offering the same create and findByPrimaryKey as ProcessHome
 * but returning ProcessLocal, without RemoteException.
 */
package es.calteto.mare.enterprise.dts;

import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ProcessLocalHome extends EJBLocalHome
{

	public ProcessLocal create(ProcessDTO state)
							throws CreateException, EJBException, SQLException;

	public ProcessLocal findByPrimaryKey(java.lang.String id)
							throws FinderException, EJBException;

}
