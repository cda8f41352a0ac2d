/*
 * Remote EJB view of the process entity, exposing its ProcessDTO state and its id; the container
 * routes these calls to ProcessBean.
 */
package es.calteto.mare.enterprise.dts;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Process extends EJBObject
{
	public ProcessDTO getState() throws RemoteException;

	public void setState(ProcessDTO state) throws RemoteException;

	public java.lang.String getId() throws RemoteException;

}
