package es.calteto.mare.common.bdl;

import es.calteto.mare.common.bdl.xqueryinterpreters.XQueryInterpreterNotFoundException;

public class XQueryInterpreterFactory {

	/**
	 * Static lookup by interpreter class name; it returns null for every argument.
	 */
	public static IXQueryInterpreter getXQueryInterpreter(String classXQueryInterpreter) throws XQueryInterpreterNotFoundException {

		return null;

	}

}
