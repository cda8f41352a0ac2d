/*
 * Supplies a ClassActivator whose argument values are filled in on every call from the string
 * expressions held here.
 */
package es.calteto.mare.common.activator;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;
import es.calteto.mare.common.mii.services.scripting.ScriptingService;
import es.calteto.mare.common.mln.businessdefinition.ContextProcessor;

public class ClassOperation extends OperationDefinition {
  protected String[] argsValues;

  @Override
  public IMareActivator getActivator()
    throws MareException, MareSystemLevelException {
    ClassActivator classActivator = (ClassActivator) activator;

    // With both a context and argument strings, each string is expanded against the context and
    // then evaluated, e.g. two strings give two evaluated objects in the same order; otherwise the
    // raw strings are passed unchanged and overwrite the activator's values.
    if ((context != null) && (argsValues != null)) {
      Object[] values = new Object[argsValues.length];

      ScriptingService interpreter = getInterpreter();

      for (int i = 0; i < argsValues.length; i++) {
        String value = ContextProcessor.process(argsValues[i], this.context);
        values[i] = interpreter.eval(value);
      }

      classActivator.setArgsValues(values);
    } else {
      classActivator.setArgsValues(this.argsValues);
    }

    return activator;
  }

  public String[] getArgsValues() {
    return argsValues;
  }

  public void setArgsValues(String[] argsValues) {
    this.argsValues = argsValues;
  }
}
