/*
 * Declares the user operations that a concrete manager must supply: authentication, creating and
 * removing user ids, existence checks, listing users by realm and role, and password changes.
 * Passwords are typed as Object, so each implementation decides their form. The constructor passes
 * the key "userManager" to Manager.
 */
package es.calteto.mare.common.mgu.manager;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mgu.exception.MareMguInvalidCredentials;

import java.util.Collection;

/**
 * Administrador de usuario
 */
public abstract class UserManager extends Manager {

  /* ---------------------------- Constructores -------------------------------- */
  public UserManager() throws MareException {
    super("userManager");
  }

  /* ---------------------------- Metodo autenticar  --------------------------- */

  public abstract int authenticate  (MarePrincipal userID, Object password) throws MareException;

  /* ---------------------------- Metodo create -------------------------------- */

  public abstract void createUser(UserID userID, Object password) throws MareException;

  /* ---------------------------- Metodo delete -------------------------------- */

  public abstract void removeUser(UserID userID) throws MareException;

  /* ---------------------------- Metodo find ---------------------------------- */

  public abstract boolean exists (UserID userID) throws MareException;
  /**
   * Filters by both a realm string and a Role; the result's element type is left to the
   * implementation.
   */
  public abstract Collection getUsers(String realm, Role role) throws MareException;

  /* ---------------------------- Metodo cambio de password -------------------- */

  public abstract void setPassword(MarePrincipal userID, Object password) throws MareException, MareMguInvalidCredentials;
  /**
   * This overload also hands the implementation a Boolean together with the new password; what it
   * does with that value is left to the implementation.
   */
  public abstract void setPassword(MarePrincipal userID, Object password, Boolean indBloqueado) throws MareException, MareMguInvalidCredentials;

}
