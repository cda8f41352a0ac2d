/*
 * Calls a method on an EJB: it gets the EJBLocator service, finds the home by JNDI name, then
 * targets either the home itself or a component built by its no-argument create(), and hands the
 * call to ClassActivator.invoke. Because instance is set before delegating, the parent uses that
 * object's runtime class and ignores className.
 */
package es.calteto.mare.common.activator;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;
import es.calteto.mare.common.log.MareDebug;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareMiiServiceNotFoundException;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.services.MareServiceException;
import es.calteto.mare.common.mii.services.ejbservice.EJBLocator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EjbActivator extends ClassActivator {
  /**
   * Fully qualified name of the remote home interface, loaded only when local is false.
   */
  private String  homeClass;
  /**
   * When true the configured method runs on the home object itself and create() is skipped.
   */
  private boolean homeMethod;
  private String  jndiName;
  private boolean local;

  public String getHomeClass() {
    return homeClass;
  }

  public String getJndiName() {
    return jndiName;
  }

  @Override
  public Object invoke()
    throws ActivatorInvocationException, MareSystemLevelException, MareException {
    Object home = null;

    MareDebug.write("Looking for EJB. jndi: " + jndiName + ", homeClass: " +
      homeClass);

    EJBLocator ejbLocator = null;

    try {
      // The locator is looked up on every call; a missing service becomes an
      // ActivatorInvocationException.
      ejbLocator = (EJBLocator) MareMii.getService(new MareTopic("EJBLocator"));
    } catch (MareMiiServiceNotFoundException e) {
      throw new ActivatorInvocationException(
        "EJBActivator - No se encuentra el servicio de localización de EJB's",
        e);
    }

    try {
        // Local homes are found by JNDI name alone; remote homes also need the home interface
        // class, loaded through the context class loader.
        if (isLocal()) {
            home = ejbLocator.getLocalHome(jndiName);
        } else {
            home = ejbLocator.getHome(jndiName,
                    Thread.currentThread().getContextClassLoader().loadClass(homeClass));
        }
    } catch (MareServiceException e) {
      throw new ActivatorInvocationException(
        "EJBActivator - Error en el servicio de localización de EJB's. No se encuentra el nombre JNDI " +
        jndiName, e);
    } catch (ClassNotFoundException e) {
      throw new ActivatorInvocationException(
        "EJBActivator - No se encuentra la clase " + homeClass.toString(), e);
    }

    MareDebug.write("Resolved EJB");

    // Método para crear remote o local interface
    try {
      if (homeMethod) {
        // instance is replaced on every call, so each invocation uses a newly resolved home or
        // component.
        instance = home;
        MareDebug.write("Home method");
      } else {
        MareDebug.write("Creating remote/local interface. create()");

        // getMethod finds only public create methods, inherited ones included; the null parameter
        // list selects the no-argument form.
        Method createMethod = home.getClass()
                                  .getMethod("create", null);
        Object component = null;

        if (local) {
          component = createMethod.invoke(home, null);
        } else {
          component = createMethod.invoke(home, null);
        }

        MareDebug.write("Instanciated remote/local interface");
        instance = component;
      }
    } catch (NoSuchMethodException e) {
      throw new ActivatorInvocationException(
        "EJBActivator - No se encuentra el método create() en el EJB " +
        home.toString(), e);
    } catch (IllegalAccessException e) {
      throw new ActivatorInvocationException(
        "EJBActivator - No se tiene acceso al método create() del EJB " +
        home.toString(), e);
    } catch (InvocationTargetException e) {
      // The exception thrown inside create() is passed on as the cause instead of the reflection
      // wrapper.
      throw new ActivatorInvocationException(
        "EJBActivator - No se ha podido ejecutar satisfactoriamente el método create() del EJB " +

        home.toString(), e.getTargetException());
    }

    // Forced false so the parent calls the method on the EJB object instead of with a null target,
    // whatever was configured.
    staticMethod = false;

    // Ejecutamos el método
    Object result = super.invoke();
    MareDebug.write("EJB method invoked");

    return result;
  }

  public boolean isHomeMethod() {
    return homeMethod;
  }

  public boolean isLocal() {
    return local;
  }

  public void setHomeClass(String homeClass) {
    this.homeClass = homeClass;
  }

  public void setHomeMethod(boolean homeMethod) {
    this.homeMethod = homeMethod;
  }

  public void setJndiName(String jndiName) {
    this.jndiName = jndiName;
  }

  public void setLocal(boolean local) {
    this.local = local;
  }
}
