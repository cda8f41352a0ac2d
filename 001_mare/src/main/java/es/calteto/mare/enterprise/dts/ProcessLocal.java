/*
 * Local-client view of the process entity, with the same state and id accessors as Process but no
 * RemoteException.
 */
package es.calteto.mare.enterprise.dts;

import javax.ejb.EJBLocalObject;

public interface ProcessLocal extends EJBLocalObject
{
	public ProcessDTO getState() ;

	public void setState(ProcessDTO state);

	public java.lang.String getId();

}
