package es.calteto.mare.common.mgu.manager;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.log.MareDebug;
import es.calteto.mare.common.mii.MareMii;

import org.apache.commons.configuration.Configuration;

/**
 * Esta clase abstracta define interfaz genérica para los distintos managers
 * dentro del paquete mare.common.mgu.
 * 
 */
public abstract class Manager {

  public static final String DEFAULT_REALM = "default";

  /**
   * Almacena cadena con prefijo para definir propiedades de los managers.
   */
  private String configPrefix;

  /**
   * Almacena un objeto de configuración.
   */
  private Configuration configuration = null;

  /**
   * Crea un manager indicando la raíz para obtener las propiedades
   * 
   * @param prefix :
   *          raiz de donde se obtendrán las propiedades para ese manager.
   * @throws MareException
   */
  public Manager(String prefix) throws MareException {
    configPrefix = prefix;
  }

  /**
   * Obtiene un elemento de configuración desde la sección particular del
   * manager.
   * 
   * @param propName
   * @param allowsNull
   * @return
   * @throws MareException 
   */
  protected String getConfigStringProperty(String propName, boolean allowsNull)
      throws MareException{
    String configValue = getConfiguration().getString(propName);

    if ((!allowsNull) && (configValue == null))
      throw new MareException("No se encuentra la propiedad: " + propName);

    return configValue;
  }

  /**
   * Obtiene un elemento de configuración desde la sección particular del
   * manager.
   * 
   * @param propName
   * @param allowsNull
   * @return
   * @throws MareException 
   */
  protected int getConfigIntProperty(String propName, boolean allowsNull) 
      throws MareException{
    int configValue = getConfiguration().getInt(propName, -1);

    if ((!allowsNull) && (configValue == -1))
      throw new MareException("No se encuentra la propiedad: " + configPrefix
          + System.getProperty("file.separator") + propName);

    return configValue;
  }

  protected int getConfigIntProperty(String propName) 
      throws MareException{
    int configValue = getConfiguration().getInt(propName, -1);

    if (configValue == -1)
      throw new MareException("No se encuentra la propiedad: " + propName);

    return configValue;
  }

  /**
   * Obtiene un elemento de configuración desde la sección particular del
   * manager.
   * 
   * @param propName
   * @return
   * @throws MareException 
   */
  protected String getConfigStringProperty(String propName) 
      throws MareException{
    MareDebug.write("[MGU] - Manager - buscando propiedad: " + propName);         
    String configValue = getConfiguration().getString(propName);

    if (configValue == null)
      throw new MareException("No se encuentra la propiedad: " + propName);

    return configValue;
  }

  /**
   * Obtiene el objeto de configuración del servicio MGUService para el prefijo
   * del manager.
   * 
   * @return
   * @throws MareException 
   */
  private Configuration getConfiguration() throws MareException{
    if (configuration == null) {
      MareDebug.write("[MGU] - Manager - Obteniendo configuracion para MGUService/"+configPrefix);
      configuration = MareMii.getServiceConfiguration("MGUService").subset(
          configPrefix);
    }

    return configuration;
  }

  public void recargarConfiguracion() throws MareException {
    this.configuration = null;
  }

}
