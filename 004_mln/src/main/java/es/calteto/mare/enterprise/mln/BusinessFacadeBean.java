package es.calteto.mare.enterprise.mln;

import es.calteto.mare.common.dto.IMareDTO;
import es.calteto.mare.common.dto.MareDTO;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;
import es.calteto.mare.common.log.MareDebug;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareMiiServiceNotFoundException;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mln.MareBusinessID;
import es.calteto.mare.common.mln.engine.EngineManager;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Esta clase constituye el Bean Facade que encapsula el Motor de Negocio.
 * El cliente accede a través de ella a los servicios que necesite del MLN.
 */
public class BusinessFacadeBean implements IMareBusinessFacade, SessionBean
{
	/**
	* <B>Descripción:</B> Atributo utilizado para almacenar el contexto de sesión del EJB<BR>
	* <B>Componentes productores:</B> setSessionContext(SessionContext)<BR>
	* <B>Componentes consumidores:</B> execute(IMareDTO, MareBusinessID)<BR>
	*/
	private SessionContext ctx;

	/**
	* @param ctx El parámetro recibido es un contexto de sesión del EJB.
	* @throws RemoteException 
	* @throws EJBException 
	*/
	public void setSessionContext(SessionContext ctx) 
		throws RemoteException, EJBException 
	{
		// Kept for the rollback and the caller principal used in execute.
		this.ctx = ctx;
	}

	/**
	 * <B>Descripción:</B> Sin implementación. 
	 * @throws EJBException 
	 */
	public void ejbActivate() throws EJBException {}

	/**
	 * <B>Descripción:</B> Sin implementación. 
	 * @throws EJBException 
	 */
	public void ejbPassivate() throws EJBException {}

	/**
	 * <B>Descripción:</B> Sin implementación. 
	 * @throws EJBException 
	 */
	public void ejbRemove() throws EJBException {}

	/**
	 * <B>Descripción:</B> Sin implementación. 
	 * @throws EJBException 
	 * @throws CreateException 
	 */
	public void ejbCreate() throws CreateException, EJBException {}
	
	/**
	* <B>Descripción:</B> Lanza el proceso de negocio indicado a través del EngineService.
	* Los errores de sistema se envuelven en una EJBException; el resto de MareException
	* marca la transacción para rollback y se relanza.<br>
	* @param dto DTO de entrada del proceso.
	* @param businessProcess El parámetro indica el proceso a lanzar.
	* @return IMareDTO devuelto por el proceso que se lanza.
	* @throws es.calteto.mare.common.exception.MareException 
	*/
	public IMareDTO execute(IMareDTO dto, MareBusinessID businessProcess) 
		throws MareException
	{
		es.calteto.mare.common.dts.MareDTS dts = new es.calteto.mare.common.dts.MareDTS();
		dts.addProperty("DTO_INPUT",dto);
		MareDTO outputDTO = new MareDTO();
		dts.addProperty("DTO_OUTPUT",outputDTO);
		// The process receives the session context alongside the input and output DTOs.
		dts.addProperty("SF_CONTEXT", this.ctx);
		
		//Control de tiempos
		long tiempo = System.currentTimeMillis();
		EngineManager em;
		try
		{
			em = (EngineManager) MareMii.getService(new MareTopic("EngineService"));
		}
		catch (MareMiiServiceNotFoundException e)
		{
			// A missing engine service is reported as a system error.
			throw new EJBException("MLN - EngineService not found", e);
		}
		// The time taken is logged only when the process ends without an exception.
		try
		{
			em.execute(businessProcess, dts);
		}
		catch (MareSystemLevelException e)
		{
			// Wrapping in EJBException makes the container treat it as a system exception, which
			// rolls back the transaction.
			throw new EJBException("MLN - Excepción de sistema " + e.getOriginalCause().getMessage(), e);
		}
		catch (MareException me)
		{
			// A checked MareException does not roll back the container transaction by itself, so
			// it is marked for rollback before the exception is rethrown unchanged.
			ctx.setRollbackOnly();
			throw me;
		}

		
		
		//Control de tiempos
		MareDebug.write("BusinessID: "+businessProcess.getBusinessID()+"-> CallerPrincipal: "+ctx.getCallerPrincipal().getName()+" -->> tiempo: "+(System.currentTimeMillis()-tiempo));		
		
		// Reading the key back means that whatever the process leaves under DTO_OUTPUT is
		// returned, not necessarily outputDTO.
		return (IMareDTO)dts.getProperty("DTO_OUTPUT",null);
	}
}
