/*
 * One-method contract for activators: invoke runs the configured target and returns what it
 * produced.
 */
package es.calteto.mare.common.activator;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;

public interface IMareActivator {
  public Object invoke()
    throws ActivatorInvocationException, MareException,
      MareSystemLevelException;
}
