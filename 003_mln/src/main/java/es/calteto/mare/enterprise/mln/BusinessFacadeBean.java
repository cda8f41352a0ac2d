package es.calteto.mare.enterprise.mln;

import es.calteto.mare.common.dto.IMareDTO;
import es.calteto.mare.common.dto.MareDTO;
import es.calteto.mare.common.dts.MareDTS;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;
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

public class BusinessFacadeBean implements SessionBean, IMareBusinessFacade 
{
   private SessionContext ctx;

   public void setSessionContext(SessionContext sessionContext) 
                              throws RemoteException, EJBException {
      ctx = sessionContext;
   }

   public void ejbActivate() throws EJBException {

   }
  
   public void ejbPassivate() throws EJBException {

   }

   public void ejbRemove() throws EJBException {

   }

   public void ejbCreate() throws CreateException, EJBException { }

   /**
    * Runs the business ID through the engine using a DTS that holds the input, an empty output DTO
    * and the session context. It returns whatever DTO_OUTPUT holds afterwards.
    */
   public IMareDTO execute(IMareDTO inputParam, MareBusinessID businessID)
   throws MareException {
       MareDTS dts = new MareDTS();
       dts.addProperty("DTO_INPUT", inputParam);
       IMareDTO dtoOutput = new MareDTO();
       dts.addProperty("DTO_OUTPUT", dtoOutput);
       dts.addProperty("SF_CONTEXT", ctx);
       EngineManager engine;
       try {
           engine = (EngineManager) MareMii.getService(new MareTopic("EngineService"));
       } catch (MareMiiServiceNotFoundException e) {
           throw  new EJBException("MLN - EngineService not found", e);
       }
       try {
           engine.execute(businessID, dts);
       } catch (MareSystemLevelException e) {
           // System-level failures become EJBException, so the container treats them as system
           // exceptions and rolls the transaction back.
           throw  new EJBException("MLN - Excepción de sistema " + e.getOriginalCause().getMessage(), e);
       } catch (MareException me) {
           // Business exceptions are application exceptions, which the container does not roll
           // back by itself. The transaction is marked before rethrowing.
           ctx.setRollbackOnly();
           throw  me;
       }
       return (IMareDTO) dts.getProperty("DTO_OUTPUT", null);
   }
}
