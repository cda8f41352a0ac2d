/*
 * Contract for operation definitions: getActivator returns the activator, ready to be invoked.
 */
package es.calteto.mare.common.activator;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;

public interface IOperationDefinition {
	 public IMareActivator getActivator() throws MareException, MareSystemLevelException;
}
