package es.calteto.mare.common.mii.services.scripting;

import bsh.EvalError;
import bsh.Interpreter;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mii.MareService;
import es.calteto.mare.common.mii.MareTopic;

import org.apache.commons.configuration.Configuration;

/**
 * Servicio de scripting de MARE sobre BeanShell. Cada instancia tiene su propio interprete, de modo
 * que las variables fijadas con set se mantienen entre las llamadas a eval de esa instancia.
 */
public class ScriptingService extends MareService {

	private Interpreter interpreter;

	public void init(Configuration config, MareTopic topic) throws MareException {
		interpreter = new Interpreter();
	}

	public boolean isInitialized() {
		return interpreter != null;
	}

	public void shutdown() {
		interpreter = null;
	}

	/**
	 * Asigna una variable del interprete.
	 */
	public void set(String name, Object value) throws MareException {
		try {
			interpreter.set(name, value);
		} catch (EvalError e) {
			throw new MareException("[ScriptingService] - No se puede asignar " + name + ": " + e.getMessage());
		}
	}

	/**
	 * Evalua el script y devuelve su resultado.
	 */
	public Object eval(String script) throws MareException {
		try {
			return interpreter.eval(script);
		} catch (EvalError e) {
			// Solo el mensaje: el EvalError de BeanShell no es serializable y la excepcion puede
			// llegar a un cliente remoto.
			throw new MareException("[ScriptingService] - Error evaluando " + script + ": " + e.getMessage());
		}
	}
}
