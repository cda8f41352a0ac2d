/*
 * Sends a DTO together with its business ID as an external message through the JMSLocator service,
 * either to a queue or to a topic. The locator is fetched with credentials built from the
 * principal and credential entries of that service's configuration.
 */
package es.calteto.mare.common.activator;

import es.calteto.mare.common.dto.IMareDTO;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mgu.manager.UserIDImpl;
import es.calteto.mare.common.mii.MareCredentials;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.services.jms.JMSLocator;
import es.calteto.mare.common.mln.MareBusinessID;
import es.calteto.mare.common.mre.ExternalMessage;
import es.calteto.mare.common.mre.IExternalMessage;

import org.apache.commons.configuration.Configuration;

public class JMSWrapper {
    /**
     * The only jmsType values that send anything; any other value returns without sending and
     * without an error.
     */
    public static final int QUEUE = 0;
    public static final int TOPIC = 1;

    public static void sendMessage(MareBusinessID mareBusinessID, IMareDTO mareDTO, Integer jmsType, String jndiName) throws MareException  {
        try {
            //Recuperamos el locator de JMS
            Configuration confService = MareMii.getServiceConfiguration("JMSLocator");
            MareTopic topic = new MareTopic("JMSLocator", new MareCredentials(new UserIDImpl(confService.getString("principal")),confService.getString("credential")));
            JMSLocator jmsLocator = (JMSLocator) MareMii.getService(topic);
            //Generamos el mensaje
            IExternalMessage externalMessage = new ExternalMessage(mareDTO, mareBusinessID);

            // A null jmsType fails here and ends in the catch below.
            if(jmsType.intValue() == JMSWrapper.QUEUE){
                jmsLocator.queueExternalMessage(jndiName, externalMessage);
            }else if(jmsType.intValue() == JMSWrapper.TOPIC){
                jmsLocator.publishExternalMessage(jndiName, externalMessage);
            }
        } catch (Exception e) {
            // Every failure is printed and rethrown as MareException, keeping the original
            // exception as its cause.
            e.printStackTrace();
            throw new MareException("JMSWrapper: " + e.getMessage(),e);
        }
    }
}
