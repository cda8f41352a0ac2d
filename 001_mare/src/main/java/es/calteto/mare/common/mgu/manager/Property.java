package es.calteto.mare.common.mgu.manager;

import java.io.Serializable;

/**
 * Esta clase permite definir propiedades. Para facilitar el uso de estas
 * propiedades se atiende al interface Serializable, y se definen elementos
 * para su clasificación, así como para definir valores multivalor, permisos
 * de mantenimiento, etc.
 * 
 *  
 */
public class Property implements Serializable {
  /**
   * Valor de la propiedad.
   */
  protected Object value;

  /**
   * Almacena el name de la propiedad.
   */
  private String name;

  /**
   * Almacena si la propiedad no se puede modificar / borrar
   */
  private boolean readOnly;

  /**
   * Indica si un usuario cualquiera puede modificar esta propiedad, por defecto
   * es false, es decir, que un usuario no puede modificar esta propiedad sin
   * ayuda de un administrador.
   */
  private boolean userMaintenance;

  /**
   * Indica si la propiedad es multivalor
   */
  private boolean multivalued;

  /**
   * Almacena una descripción de la propiedad.
   */
  private String description;

  public Property(String propertyName) {
    name = propertyName;
    value = null;
    readOnly = false;
    userMaintenance = false;
    description = "";
  }

  public Property(String propertyName, Object value) {
    name = propertyName;
    this.value = value;
    readOnly = false;
    userMaintenance = false;
    description = "";
  }

  public Property(String propertyName, Object value, boolean isReadOnly,
      boolean isUserMaintenance, boolean isMultiValue) {
    name = propertyName;
    this.value = value;
    readOnly = isReadOnly;
    userMaintenance = isUserMaintenance;
    multivalued = isMultiValue;
    description = "";
  }

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }

  public String getTypeDescription() {
    String typeDesc;

    if (value == null)
      typeDesc = "--";
    else {
      if (multivalued)
        typeDesc = "Multivalued";
      else {
        typeDesc = value.getClass().getName();
        if (typeDesc.compareTo("java.lang.String") == 0
            || typeDesc.compareTo("java.lang.Integer") == 0)
          typeDesc = typeDesc.substring(typeDesc.lastIndexOf('.') + 1);
      }
    }

    return typeDesc;

  }

  public Object getValue() {
    return value;
  }

  public int hashCode() {
    return name.hashCode();
  }

  public boolean isMultivalued() {
    return multivalued;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public boolean isUserMaintenance() {
    return userMaintenance;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setMultivalued(boolean multivalued) {
    this.multivalued = multivalued;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public void setUserMaintenance(boolean userMaintenance) {
    this.userMaintenance = userMaintenance;
  }

  public String toString() {
    return "" + "(" + name + "=" + value + ")" + (readOnly ? "(ro)" : "");
  }

}
