/*
 * Calls a configured method by reflection: it resolves the class from a supplied instance or by
 * name, loads the parameter types from class names, finds the declared method and invokes it on
 * the instance, on a newly created one, or on null for static methods. Errors while finding or
 * reaching the method become ActivatorInvocationException, and exceptions thrown by the method are
 * passed on or wrapped by type. The instance field is shared state: once created it is reused by
 * later calls, and subclasses can set it before delegating here.
 */
package es.calteto.mare.common.activator;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;
import es.calteto.mare.common.log.MareDebug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Arrays;

public class ClassActivator implements IMareActivator {
  /**
   * Fully qualified parameter class names, matched by position with argsValues; null selects a
   * method with no parameters.
   */
  protected String[] argsTypes;
  protected Object[] argsValues;
  protected String   className;
  /**
   * When set, it gives both the class to search and the call target; when null, className is
   * loaded and a new object is stored here on the first non-static call.
   */
  protected Object   instance;
  protected String   methodName;
  /**
   * When true the method is called with a null target, so no instance is ever created.
   */
  protected boolean  staticMethod = false;

  public String[] getArgsTypes() {
    return argsTypes;
  }

  public Object[] getArgsValues() {
    return argsValues;
  }

  public String getClassName() {
    return className;
  }

  public Object getInstance() {
    return instance;
  }

  public String getMethodName() {
    return methodName;
  }

  public Object invoke()
    throws ActivatorInvocationException, MareException,
      MareSystemLevelException {
    Class clazz = null;

    MareDebug.write("Getting object class");

    // A preset instance wins, and className is then not used at all.
    if (instance == null) {
      try {
        clazz = Thread.currentThread().getContextClassLoader()
                      .loadClass(className);
      } catch (ClassNotFoundException e) {
        throw new ActivatorInvocationException(
          "ClassActivator - No se encuentra el MON " + className +
          " que está implementado como clase", e);
      }
    } else {
      clazz = instance.getClass();
    }

    // Recuperamos los tipos de los argumentos.
    Class[] types = null;

    // When argsTypes is null, types stays null and getDeclaredMethod treats it as an empty list,
    // so only a no-argument method matches.
    if (argsTypes != null) {
      types = new Class[argsTypes.length];

      for (int i = 0; i < argsTypes.length; i++) {
        try {
          types[i] = Thread.currentThread().getContextClassLoader()
                           .loadClass(argsTypes[i]);
        } catch (ClassNotFoundException e) {
          throw new ActivatorInvocationException(
            "ClassActivator - No se encuentra la clase " + argsTypes[i] +
            " del parámetro en posición " + i, e);
        }
      }
    }

    Method method = null;

    try {
      // getDeclaredMethod finds methods declared directly on clazz, public or not, but not
      // inherited ones.
      method = clazz.getDeclaredMethod(methodName, types);
    } catch (NoSuchMethodException e) {
      throw new ActivatorInvocationException(
        "ClassActivator - No se encuentra en el MON " + clazz + " el método " +
        methodName + " con tipos " + Arrays.toString(types), e);
    }

    MareDebug.write("Found valid method definition for: " + clazz + "." +
      methodName);

    Object theInstance = null;

    if (staticMethod) {
      theInstance = null;
    } else {
      // newInstance needs an accessible no-argument constructor; the object is kept, so later
      // calls reuse it.
      if (instance == null) {
        try {
          instance = clazz.newInstance();
        } catch (InstantiationException e) {
          throw new ActivatorInvocationException(
            "ClassActivator - No se puede instanciar el MON cuya clase de implementación es " +
            clazz, e);
        } catch (IllegalAccessException e) {
          throw new ActivatorInvocationException(
            "ClassActivator - No se puede tener acceso al MON cuya clase de implementación es " +
            clazz, e);
        }
      }

      theInstance = instance;
    }

    Object retval = null;

    try {
      // Method.invoke accepts a null argsValues as no arguments.
      retval = method.invoke(theInstance, argsValues);
    } catch (IllegalAccessException e) {
      throw new ActivatorInvocationException(
        "ClassActivator - No se puede tener acceso al método " +
        method.getName() + " del MON cuya clase de implementación es " + clazz,
        e);
    } catch (InvocationTargetException e) {
      // The checks run in order and the first match wins: framework exceptions pass through
      // unchanged, runtime and remote exceptions become system-level errors, and any other
      // exception becomes a MareException carrying the original cause.
      if (e.getTargetException() instanceof MareException) {
        throw (MareException) e.getTargetException();
      } else if (e.getTargetException() instanceof MareSystemLevelException) {
        throw (MareSystemLevelException) e.getTargetException();
      } else if (e.getTargetException() instanceof RuntimeException) {
        throw new MareSystemLevelException(
          "Se ha producido una excepción de ejecución no controlada en el MON " +
          clazz + " , método " + methodName + " con tipos " + Arrays.toString(types),
          e.getTargetException());
      } else if (e.getTargetException() instanceof RemoteException) {
            throw new MareSystemLevelException(
                "Se he producido",
                e.getTargetException());
        }
      throw new MareException(
        "Se ha producido una excepción no controlada en el MON " + clazz +
        " , método " + methodName + " con tipos " + Arrays.toString(types),
        e.getTargetException());
    }

    MareDebug.write("Method invoked successfully");

    return retval;
  }

  public boolean isStaticMethod() {
    return staticMethod;
  }

  public void setArgsTypes(String[] argsTypes) {
    this.argsTypes = argsTypes;
  }

  public void setArgsValues(Object[] argsValues) {
    this.argsValues = argsValues;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public void setInstance(Object instance) {
    this.instance = instance;
  }

  public void setMethodName(String methodName) {
    this.methodName = methodName;
  }

  public void setStaticMethod(boolean staticMethod) {
    this.staticMethod = staticMethod;
  }
}
