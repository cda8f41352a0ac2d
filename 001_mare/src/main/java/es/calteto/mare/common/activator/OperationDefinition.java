/*
 * Base for operation definitions that wrap an activator with optional scripts run before and after
 * it. invoke runs the pre-activation script, then the activator, stores the result on the context
 * when there is one, then runs the post-activation script; both scripts are expanded against the
 * context and evaluated by the interpreter this definition keeps.
 */
package es.calteto.mare.common.activator;

import es.calteto.mare.common.dts.IMareDTS;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.services.scripting.ScriptingService;
import es.calteto.mare.common.mln.businessdefinition.ContextProcessor;

public abstract class OperationDefinition implements IOperationDefinition {
  protected IMareActivator activator;
  protected IMareDTS       context;
  /**
   * Fetched from MareMii on first use and kept for later calls on this definition.
   */
  private ScriptingService interpreter            = null;
  private String           postActivationActions;
  private String           preActivationActions;

  public IMareActivator getActivator()
    throws MareException, MareSystemLevelException {
    return activator;
  }

  public IMareDTS getContext() {
    return context;
  }

  protected ScriptingService getInterpreter()
    throws MareException, MareSystemLevelException {
    if (interpreter == null) {
      interpreter = (ScriptingService) MareMii.getService(new MareTopic(
            "ScriptingService"));
      // Binds the context, as it is at this moment, to the script variable dts.
      interpreter.set("dts", context);
    }

    return interpreter;
  }

  public String getPostActivationActions() {
    return postActivationActions;
  }

  public String getPreActivationActions() {
    return preActivationActions;
  }

  public Object invoke() throws MareException, MareSystemLevelException {
    perfom(preActivationActions);

    Object res = null;

    try {
      // Goes through getActivator instead of the field so subclasses can prepare the activator,
      // e.g. fill in argument values, before each call.
      res = getActivator().invoke();
    } catch (ActivatorInvocationException e) {
      // Activator failures become system-level errors, and the post-activation script does not run
      // when the activator or the pre-activation script throws.
      throw new MareSystemLevelException("Error en la activación de MON's", e);
    }

    if (context != null) {
      context.setLastResult(res);
    }

    perfom(postActivationActions);

    return res;
  }

  private void perfom(String actions)
    throws MareException, MareSystemLevelException {
    // A null script is skipped, so this step does not fetch the interpreter.
    if (actions != null) {
      getInterpreter().eval(ContextProcessor.process(actions, context));
    }
  }

  public void setActivator(IMareActivator activator) {
    this.activator = activator;
  }

  public void setContext(IMareDTS context) {
    this.context = context;
  }

  public void setPostActivationActions(String postActivationActions) {
    this.postActivationActions = postActivationActions;
  }

  public void setPreActivationActions(String preActivationActions) {
    this.preActivationActions = preActivationActions;
  }
}
