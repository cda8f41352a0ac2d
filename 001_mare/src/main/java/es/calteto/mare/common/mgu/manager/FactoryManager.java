/*
 * Builds manager objects from class names held in the MGUService configuration. Each getter reads
 * a property such as propertyManager.class through getClassName. That read uses a configuration
 * loaded on first use and kept until recargarConfiguracion clears it. getManager then loads the
 * class with the thread's context class loader and calls its no-argument constructor. getUserID
 * follows the same path but passes the user string to a one-String constructor. Missing
 * properties, missing classes and instantiation failures all surface as MareException.
 */
package es.calteto.mare.common.mgu.manager;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.log.MareDebug;
import es.calteto.mare.common.mii.MareCredentials;
import es.calteto.mare.common.mii.MareMii;

import java.lang.reflect.Constructor;

import org.apache.commons.configuration.Configuration;

/**
 * Esta clase es una factoría, instanciando los managers configurados por el
 * sistema.
 * 
 */
public class FactoryManager {

  private UserManager userManager = null;

  /**
   * Almacena un objeto de configuración.
   */
  private Configuration configuration = null;

  private MareCredentials credenciales = null;

  public FactoryManager() {
    super();
  }

  public FactoryManager(MareCredentials _credenciales) {
    super();
    this.credenciales = _credenciales;
  }

  /**
   * A missing key throws here instead of returning null, so callers never try to load a null class
   * name.
   */
  private String getClassName(String propName) throws MareException {
    String className = getConfiguration().getString(propName);

    if (className == null)
      throw new MareException(
          "[MGU] - FactoryManager. No se encuentra la propiedad: " + propName);

    return className;
  }

  private Configuration getConfiguration() throws MareException {
    // Fetched once and cached; after recargarConfiguracion sets it back to null, the next read
    // fetches the service configuration again.
    if (configuration == null) {
      configuration = MareMii.getServiceConfiguration("MGUService");
    }

    return configuration;
  }

  public void recargarConfiguracion() throws MareException {
    configuration = null;
    MareDebug.write("[MGU] - FactoryManager. recargarConfiguracion()");
  }

  private Manager getManager(String className) throws MareException {
    Manager manager = null;

    MareDebug.write("[MGU] - FactoryManager. getManager(" + className + ")");

    try {
      Class clazz = Thread.currentThread().getContextClassLoader().loadClass(
          className);
      // Needs a public no-argument constructor; the cast to Manager sits inside the try, so a
      // configured class of the wrong type is reported as an instantiation error.
      manager = (Manager) clazz.newInstance();

    } catch (ClassNotFoundException classEx) {
      throw new MareException(
          "[MGU] - FactoryManager. No se encuentra la clase '" + className
              + "' del manager.");
    } catch (Exception ex) {
      throw new MareException(
          "[MGU] - FactoryManager. Error instanciando el manager: " + className,
          ex);
    }

    return manager;
  }

  public PropertyManager getPropertyManager() throws MareException {
    return (PropertyManager) getManager(getClassName("propertyManager.class"));
  }

  public RoleManager getRoleManager() throws MareException {
    return (RoleManager) getManager(getClassName("roleManager.class"));
  }

  public UserID getUserID(String User) throws MareException {
    String className = getClassName("userID.class");

    MareDebug.write("[MGU] FactoryManager.getUserID(" + className + ")");
    UserID userID = null;

    try {
      Class clazz = Thread.currentThread().getContextClassLoader().loadClass(
          className);

      Class[] cstrParams = { String.class };
      // The configured class must declare a public constructor taking one String, which receives
      // the User argument.
      Constructor c = clazz.getConstructor(cstrParams);

      Object[] cstrArgs = { User };
      userID = (UserID) c.newInstance(cstrArgs);
    } catch (ClassNotFoundException classEx) {
      throw new MareException("MGU: No se encuentra la clase '" + className
          + "' del manager.");
    } catch (Exception ex) {
      MareDebug.write("ERROR: " + ex.toString());
      throw new MareException(
          "FactoryManager.getUserID() Error instanciando el UserID: "
              + className, ex);
    }

    return userID;
  }

  public UserManager getUserManager() throws MareException {
    
    MareDebug.write("[MGU] FactoryManager.getUserManager()");
    // The created manager is not stored in userManager here, so while the field is null each call
    // builds a new instance.
    if (userManager == null) {
      MareDebug.write("[MGU] FactoryManager.getUserManager().create");
      return (UserManager) getManager(getClassName("userManager.class"));
    }

    return userManager;
  }

}
