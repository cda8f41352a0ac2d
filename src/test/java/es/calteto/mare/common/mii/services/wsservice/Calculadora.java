package es.calteto.mare.common.mii.services.wsservice;

import org.apache.axis.MessageContext;

/** RPC web service that WSServiceTest serves with Axis. */
public class Calculadora {

	public Integer suma(Integer a, Integer b) {
		return Integer.valueOf(a.intValue() + b.intValue());
	}

	/** The greeting names the HTTP user and password the call arrived with. */
	public String saluda(String nombre) {
		MessageContext mc = MessageContext.getCurrentContext();
		return "Hola " + nombre + " (" + mc.getUsername() + "/" + mc.getPassword() + ")";
	}
}
