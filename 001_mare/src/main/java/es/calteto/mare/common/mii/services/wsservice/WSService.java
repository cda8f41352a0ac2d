/*
 * Offers two JAX-RPC call styles: invokeManually returns a bare Call from an unnamed Service for
 * the caller to configure, while invokeWSDL builds a Service from a WSDL and sends one request.
 * The locked flag, cleared by the constructor and init and set by shutdown, is read only by
 * isInitialized.
 */
package es.calteto.mare.common.mii.services.wsservice;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mii.IMareService;
import es.calteto.mare.common.mii.MareTopic;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;

import org.apache.commons.configuration.Configuration;

/**
 * Let the user manually Invoke or WSDL ...
 */

public class WSService implements IMareService {

	protected Configuration conf;

	protected boolean locked;

	public WSService() {
		this.conf = null;

		this.locked = false;

	}

	public void init(Configuration conf, MareTopic topic) throws MareException {

		try {

			this.conf = conf;

			this.locked = false;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new MareException("Problema al cargar el servicio", ex);
		}

	}
	
	 public Call invokeManually()throws MareException{
		 Call call = null;
		 try{
		 Service  service = null;
		 service = ServiceFactory.newInstance().createService(null);
		 call = service.createCall();
		 }catch(Exception ex){
		 ex.printStackTrace();
   	     throw new MareException("Problem creating call, exception included", ex);
		 }
		 return call;
		 
	 }

	
	 /**
	  * Each URI and local-part pair forms a qualified name that must match the service and port
	  * declared in the WSDL at wsdlURI; params are passed positionally to operationName.
	  */
	 public Object invokeWSDL(String serviceUri,String serviceLocalPart,String portUri,String portLocalPart,String wsdlURI,
			 					String operationName,String user,String password,Object[] params)throws MareException {
		 Object result = null;
		 try{
		//    QName is a qualified name so to speak
	      QName servQN = new QName(serviceUri, serviceLocalPart);
	      QName portQN = new QName(portUri, portLocalPart);

	      //    The factory create's the service, 
	      Service service = ServiceFactory.newInstance()
	                            .createService(new URL(wsdlURI), servQN);
	      
	      //    The call is like an instance of the request we are going to do
	      Call call = service.createCall(portQN, operationName);
	      // Writes back the endpoint address the call already holds, the one resolved from the
	      // WSDL port.
	      call.setTargetEndpointAddress(call.getTargetEndpointAddress());
	      call.setProperty(Call.USERNAME_PROPERTY, user);
	      call.setProperty(Call.PASSWORD_PROPERTY, password);	      
	      //    Params to the call
	      result = call.invoke(params);
		 }catch(Exception ex){
		 ex.printStackTrace();
		 // Any failure, from a malformed URL to a remote fault, is printed and rethrown wrapped
		 // with its cause.
		 throw new MareException("Problem with the WS call, exception included", ex);
		 }
		 return result;
		
	 }
	
	public boolean isInitialized() {

		// True from construction, even before init runs, until shutdown is called.
		return (!this.locked);
	}

	public void shutdown() {

		this.locked = true; // servicio esta bloqueado.;
	}

}
