package es.calteto.mare.common.mii;

/**
 * Clase que sirve para identificar por que servicio se quiere consultar,
 * opcionalmente con las credenciales del usuario.
 */
public class MareTopic {
	
	protected MareCredentials credentials;

	/**
	 * Key for the service cache and for the "services." configuration subset in MareMii.
	 */
	protected String serviceName;
	
	/**
	 * No credentials; getCredentials returns null until set.
	 */
	public MareTopic(String theServiceName){
		this.serviceName = theServiceName;
		this.credentials = null;
	}

	public MareTopic(String theServiceName, MareCredentials credentials) {
		this.serviceName = theServiceName;
		this.credentials = credentials;
	}

	public MareCredentials getCredentials() {
		return credentials;
	}
	
	public String getServiceName(){
		return serviceName;
	}

	public void setCredentials(MareCredentials credentials) {
		this.credentials = credentials;
	}
	
	public void setServiceName(String serviceName){
		this.serviceName = serviceName;
	}

}
