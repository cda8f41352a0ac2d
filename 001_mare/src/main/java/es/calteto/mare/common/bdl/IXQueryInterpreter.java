/*
 * Marker interface with no methods, returned by XQueryInterpreterFactory.getXQueryInterpreter.
 */
package es.calteto.mare.common.bdl;

public interface IXQueryInterpreter {

}
