package es.calteto.mare.common.mgu.manager;

import es.calteto.mare.common.exception.MareException;

import java.util.Collection;
import java.util.HashMap;

/**
 * Clase abstracta que define los métodos necesarios para gestionar un sistema
 * de propiedades que se guardan en un repositorio desconocido.
 * 
 */
public abstract class PropertyManager extends Manager {

  public PropertyManager() throws MareException {
    super("propertyManager");
  }

  /**
   * Crea una propiedad.
   * 
   * 
   * @param property
   * @throws MareException 
   */
  public abstract void createProperty(Property property)
      throws MareException;

  /**
   * Aplica una propiedad al principal indicado.
   * 
   * 
   * @param principal
   * @throws MareException 
   */
  public abstract void setProperty(MarePrincipal principal, Property property)
      throws MareException;

  /**
   * Aplica un conjunto de propiedades al principal indicado.
   * 
   * 
   * @param principal
   * @throws MareException 
   */
  public abstract void setProperties(MarePrincipal principal,
      Collection properties) throws MareException;

  /**
   * 
   * Aplica un conjunto de propiedades definidas por defecto para ese tipo de
   * principal.
   * 
   * @param principal
   * @param properties
   * @throws MareException 
   */
  public abstract void createPrincipal(MarePrincipal principal,
      Collection properties) throws MareException;

  /**
   * Obtiene las propiedades de un principal.
   * 
   * @param principal
   * @return
   * @throws MareException 
   */
  public abstract HashMap<String, Property> getProperties(MarePrincipal principal)
      throws MareException;

  /**
   * Devuelve una colección de propiedades por defecto para ese tipo de
   * principal.
   * 
   * @param principal
   * @return
   * @throws MareException 
   */
  public abstract HashMap<String, Property> getDefaultProperties(MarePrincipal principal)
      throws MareException;

  /**
   * Elimina una propiedad.
   * 
   * @param property
   */
  public abstract void removeProperty(Property property)
      throws MareException;

  /**
   * Elimina un principal.
   * 
   * @param principal
   */
  public abstract void removePrincipal(MarePrincipal principal)
      throws MareException;

  /**
   * Elimina una propiedad de un principal.
   * 
   * @param principal
   */
  public abstract void unSetProperty(MarePrincipal principal,
      Property property) throws MareException;

  /**
   * Obtiene el conjunto de propiedades asociados a al menos un principal.
   * 
   * @return
   * @throws MareException 
   */
  public abstract Collection getAllProperties() throws MareException;

}
