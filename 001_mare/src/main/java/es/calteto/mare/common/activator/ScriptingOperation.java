package es.calteto.mare.common.activator;

import es.calteto.mare.common.exception.MareException;

/**
 * <br><em>Definición de acciones que generan un MON de Scripting</em></br>
 * 
 */
public class ScriptingOperation extends OperationDefinition {
    protected String actions;

    /**
     * Obtiene el valor de la propiedad actions
     *
     * @return El valor de la propiedad actions
     */
    public String getActions() {
        return actions;
    }

    /**
     * Asigna el contexto al activador de scripting y lo devuelve
     *
     * @return El activador de la operacion
     * @throws MareException
     */
    @Override
    public IMareActivator getActivator() throws MareException {
        // The activator must be a ScriptingActivator. It gets the current context on every call so
        // scripts see the latest DTS.
        ScriptingActivator scriptingActivator = (ScriptingActivator) activator;
        scriptingActivator.setContext(context);

        return activator;
    }

    /**
     * Establece el valor de la propiedad actions
     *
     * @param actions El nuevo valor de la propiedad actions
     */
    public void setActions(String actions) {
        this.actions = actions;
    }
}
