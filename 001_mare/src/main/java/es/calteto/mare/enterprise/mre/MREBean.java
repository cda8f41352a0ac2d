package es.calteto.mare.enterprise.mre;

import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.helper.ServicesHelper;
import es.calteto.mare.common.mii.services.ejbservice.EJBLocator;
import es.calteto.mare.common.mre.ExternalMessage;
import es.calteto.mare.enterprise.mln.BusinessFacadeLocal;
import es.calteto.mare.enterprise.mln.BusinessFacadeLocalHome;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.commons.logging.Log;

/**
 * An MDB that passes each received {@link ExternalMessage} to the business facade.
 * <p align="justify">
 * This bean won't store EJB "homes" in a field; they are looked up through the EJBLocator
 * for every message.
 * </p>
 * 
 */
public class MREBean implements MessageListener, MessageDrivenBean
{

    /**
     * The context.
     */
    private MessageDrivenContext ctx;

    /**
     * Default constructor.
     */
    public MREBean()
    {
        super();
    }

    public void ejbCreate() throws EJBException, CreateException
    {
    }

    public void ejbRemove() throws EJBException
    {
    }

    /**
     * Listen to messages sent to this service.
     * 
     * @param msg The message.
     */
    public void onMessage(Message msg)
    {
        Log log = null;
        try
        {
            log = ServicesHelper.getLogService();

            ExternalMessage message = (ExternalMessage) ((ObjectMessage) msg).getObject();

            log.info("Received message to process : " + message.getBusinessId());

            // Get the service with EJBLocator
            EJBLocator ejbLocator = (EJBLocator) MareMii.getService(new MareTopic("EJBLocator"));

            BusinessFacadeLocalHome mlnHome = (BusinessFacadeLocalHome) ejbLocator
                    .getLocalHome("java:comp/env/mare.mln.LocalBusinessFacade");

            // Get a proxy to the stateless interface
            BusinessFacadeLocal mln = mlnHome.create();

            // Execute ...
            Object result = mln.execute(message.getDto(), message.getBusinessId());

            log.info("The result was " + result);
        }
        catch (Exception e)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            // log is still null when the logging service itself could not be had
            if (log != null)
                log.error("Unable to process message: " + sw.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sets the context.
     * 
     * @param context
     */
    public void setMessageDrivenContext(MessageDrivenContext context)
    {
        this.ctx = context;
    }

}
