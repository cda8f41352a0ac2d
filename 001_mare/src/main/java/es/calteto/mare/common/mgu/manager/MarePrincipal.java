/*
 * Base principal identified by a name, with a role flag that defaults to FALSE.
 */
package es.calteto.mare.common.mgu.manager;

import java.io.Serializable;
import java.security.Principal;

public abstract class MarePrincipal implements Principal, Serializable {

  protected String name;

  protected Boolean role = Boolean.FALSE;

  public MarePrincipal() {
    super();
    name = null;

  }

  /**
   * Crea un Principal con el name del usuario o rol definido.
   * 
   * @param nombrePrincipal
   */
  public MarePrincipal(String nombrePrincipal) {
    super();
    name = nombrePrincipal;
  }

  public MarePrincipal(String nombrePrincipal, Boolean isRole) {
    super();
    name = nombrePrincipal;
    role = isRole;
  }

  /**
   * Equality and hashCode depend only on name, so a user and a role with the same name are equal;
   * a null name on either side throws NullPointerException, and the no-argument constructor leaves
   * it null.
   */
  public boolean equals(Object obj) {
    if (obj instanceof MarePrincipal) {
      MarePrincipal otra = (MarePrincipal) obj;
      return (name.compareTo(otra.getName()) == 0);
    } else
      return false;
  }

  public String getName() {
    return name;
  }

  public int hashCode() {
    return name.hashCode();
  }

  public String toString() {
      return getName();
  }

  public Boolean getRole() {
    return role;
  }

  public void setRole(Boolean role) {
    this.role = role;
  }

}
