/*
 * Runs a script as the activation: on each call it looks up the ScriptingService, binds the
 * context as dts, expands the actions against the context and returns the evaluated result. Any
 * failure, including a missing service, is rethrown as ActivatorInvocationException.
 */
package es.calteto.mare.common.activator;

import es.calteto.mare.common.dts.IMareDTS;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.services.scripting.ScriptingService;
import es.calteto.mare.common.mln.businessdefinition.ContextProcessor;

public class ScriptingActivator implements IMareActivator {
  protected String    actions;
  /**
   * Set by ScriptingOperation.getActivator before each call.
   */
  private   IMareDTS  context;

  public String getActions() {
    return actions;
  }

  public Object invoke() throws ActivatorInvocationException {
    try {
      ScriptingService interpreter = (ScriptingService) MareMii.getService(
            new MareTopic("ScriptingService"));
      interpreter.set("dts", context);

      return interpreter.eval(ContextProcessor.process(actions, context));
    } catch (Exception e) {
      throw new ActivatorInvocationException("Scriptiong error", e);
    }
  }

  public void setActions(String actions) {
    this.actions = actions;
  }

  public void setContext(IMareDTS context) {
    this.context = context;
  }
}
