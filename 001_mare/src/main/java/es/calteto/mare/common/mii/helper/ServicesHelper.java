/*
 * Gives typed shortcuts to MARE services and builds JNDI environment tables. Each getter wraps a
 * service name in a MareTopic without credentials, asks MareMii.getService for it and casts the
 * result, so a configured class of another type fails with ClassCastException. Services that
 * MareMii caches come back as the same instance. Others are created and initialized again on every
 * call. getContextParameters turns a service configuration, plus optional user credentials, into
 * the standard javax.naming.Context keys.
 */
package es.calteto.mare.common.mii.helper;

import es.calteto.mare.common.log.MareDebug;
import es.calteto.mare.common.mii.IMareService;
import es.calteto.mare.common.mii.MareCredentials;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareMiiServiceNotFoundException;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.services.ejbservice.EJBLocator;
import es.calteto.mare.common.mii.services.jdbcservice.DBService;
import es.calteto.mare.common.mii.services.jms.JMSLocator;
import es.calteto.mare.common.mii.services.logging.LoggingService;
import es.calteto.mare.common.mii.services.mso.MSOService;
import es.calteto.mare.common.mii.services.rules.RuleService;
import es.calteto.mare.common.mii.services.scripting.ScriptingService;
import es.calteto.mare.common.mii.services.validation.ValidationService;
import es.calteto.mare.common.mii.services.vfs.MareVFS;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;

/**
 * La clase Helper, contiene los metodos para accede a cada uno de los servicios
 *
 */
public class ServicesHelper {

  public static DBService getDBService() throws MareMiiServiceNotFoundException {
    return (DBService)getService(MareMii.SERVICE_DB);
  }

  public static EJBLocator getEjbService() throws MareMiiServiceNotFoundException {
    return (EJBLocator)getService(MareMii.SERVICE_EJBLOCATOR);
  }

  public static JMSLocator getJmsService() throws MareMiiServiceNotFoundException {
    return (JMSLocator)getService(MareMii.SERVICE_JMSLOCATOR);
  }

  /**
   * Returns the Log held by the logging service, not the service itself.
   */
  public static Log getLogService() throws MareMiiServiceNotFoundException {
    return ((LoggingService)getService(MareMii.SERVICE_LOGGING)).getMareLog();
  }

  public static MSOService getMsoService() throws MareMiiServiceNotFoundException {
    return (MSOService)getService(MareMii.SERVICE_MSO);
  }

  public static RuleService getRuleService() throws MareMiiServiceNotFoundException {
    return (RuleService)getService(MareMii.SERVICE_RULE);
  }

  public static ScriptingService getScriptingService() throws MareMiiServiceNotFoundException {
    return (ScriptingService)getService(MareMii.SERVICE_SCRIPTING);
  }

  /**
   * Every getter passes through here, so topics never carry credentials and services receive only
   * the name.
   */
  private static IMareService getService(String serviceName) throws MareMiiServiceNotFoundException{
	MareTopic topic = new MareTopic(serviceName);
    return MareMii.getService(topic);
  }

  public static ValidationService getValidationService() throws MareMiiServiceNotFoundException {
    return (ValidationService)getService(MareMii.SERVICE_VALIDATION);
  }
  
  public static MareVFS getVFSService() throws MareMiiServiceNotFoundException {
	    return (MareVFS)getService(MareMii.SERVICE_VFS);
  }
  
  /**
   * Passes null credentials, so principal and credential are read from the configuration.
   */
  public static Hashtable<String, String> getContextParameters(Configuration conf) {
	  return getContextParameters(conf, null);
  }
  
  public static Hashtable<String, String> getContextParameters(Configuration conf, MareCredentials credenciales) {
	  Hashtable<String, String> ht = new Hashtable<String, String>();
		// The keys read are contextFactory, provider, principal and credential. Hashtable rejects
		// null values, so any of them missing, which getString returns as null, makes put throw
		// NullPointerException.
		ht.put(Context.INITIAL_CONTEXT_FACTORY, conf.getString("contextFactory"));
		MareDebug.write("[ServiceHelper] - java.naming.factory.initial: " + conf.getString("contextFactory"));
		
		String providerUrl = "";
		StringBuffer providerUrlBuffer = new StringBuffer("");
		// A list of providers is joined with commas, e.g. "a" and "b" give "a,b". An empty
		// list makes deleteCharAt(-1) throw StringIndexOutOfBoundsException.
		if (conf.getProperty("provider") instanceof Collection) {
            // A provider key repeated in the configuration arrives as a Collection, and copying it
            // into a Vector keeps its order for the enumeration.
            Vector vec = new Vector((Collection)conf.getProperty("provider"));
            Enumeration enumeration = vec.elements();
        	while (enumeration.hasMoreElements()) {
        		providerUrlBuffer.append(enumeration.nextElement().toString()).append(",");
        	}
        	providerUrl = providerUrlBuffer.deleteCharAt(providerUrlBuffer.length()-1).toString();
		} else {
			// A single provider value is used unchanged.
			providerUrl = conf.getString("provider");
		}
        ht.put(Context.PROVIDER_URL,providerUrl);
		MareDebug.write("[ServiceHelper] - java.naming.provider.url: " + providerUrl);

		// Explicit credentials take precedence over the configured principal and credential.
		if (credenciales != null) {
			ht.put(Context.SECURITY_PRINCIPAL, credenciales.getUser().getName());
			// A null password is stored as an empty string because Hashtable refuses nulls. A
			// password that is not a String makes the cast throw ClassCastException.
			if (credenciales.getPassword()!=null)
				ht.put(Context.SECURITY_CREDENTIALS, (String) credenciales.getPassword());
			else
				ht.put(Context.SECURITY_CREDENTIALS, "");
		} else {
			ht.put(Context.SECURITY_PRINCIPAL, conf.getString("principal")); 
	        ht.put(Context.SECURITY_CREDENTIALS, conf.getString("credential"));
		}
		MareDebug.write("[ServiceHelper] - java.naming.security.principal: " + ht.get(Context.SECURITY_PRINCIPAL));
		// Only a mask is logged here, never the credential value itself.
		MareDebug.write("[ServiceHelper] - java.naming.security.credentials: ########");
	  return ht;
  }
}
