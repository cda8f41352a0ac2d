package es.calteto.mare.common.mgu.manager;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.log.MareDebug;
import es.calteto.mare.common.mgu.provider.MareExternalSecurityProvider;
import es.calteto.mare.common.mii.MareCredentials;

import java.util.Set;

import javax.security.auth.Subject;

import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNException;
import oracle.security.jazn.realm.Realm;
import oracle.security.jazn.realm.RealmManager;
import oracle.security.jazn.realm.RealmRole;
import oracle.security.jazn.realm.RealmUser;

/**
 * Esta clase permite acceder al api de oracle para la autenticación y los
 * permisos.
 */
public class OracleSecurityManager implements MareExternalSecurityProvider {

  // configuracion JAZN
  private JAZNConfig oracleJaznConfig = null;

  //  gestor de ambito jaas 
  private Realm realm = null;

  // gestor de ambitos de la configuracion JAZN
  private RealmManager realmMgr = null;

  // gestor de roles para la authorizacion
  private oracle.security.jazn.realm.RoleManager roleMgr = null;

  // gestor de usuarios para la autenticación
  private oracle.security.jazn.realm.UserManager userMgr = null;

  private static OracleSecurityManager theInstance = null;

  private OracleSecurityManager() throws MareException {
    this.oracleJaznConfig = JAZNConfig.getJAZNConfig();
    this.realmMgr = oracleJaznConfig.getRealmManager();
    try {
      this.realm = realmMgr.getRealm(oracleJaznConfig
          .getDefaultRealm());
      //cargamos los gestores que utilizaremos posteriormente
      this.userMgr = this.realm.getUserManager();
      this.roleMgr = this.realm.getRoleManager();
    } catch (JAZNException ex) {
      throw new MareException("No se ha podido incializar el manager", ex);
    }
  }

  public static synchronized OracleSecurityManager getInstance() throws MareException {
    if (theInstance == null) {
      theInstance = new OracleSecurityManager();
    }
    return theInstance;
  }

  /**
   * Este método de la interfaz MareExternalSecurityProvider utiliza la API
   * JAZN de Oracle para dar de baja a un usuario en el sistema de seguridad
   * 
   * @param usuario
   */
  public void dropUser(UserID usuario) {
    try {
      RealmUser user = this.userMgr
          .getUser(usuario.toString());
      Set<RealmRole> roles = this.roleMgr.getGrantedRoles(user, 
          Boolean.TRUE);
      for (RealmRole role : roles) {
        this.roleMgr.revokeRole(user, role);
      }
      //luego borramos el usuario dentro del security
      this.userMgr.dropUser(usuario.getName(), 
          Boolean.TRUE);
    } catch (Exception ex) {
      MareDebug.write("Error al eliminar el usuario:");
      MareDebug.write(ex.getMessage());
    }
  }
  
  public void setDeactivated(UserID usuario, Boolean deactivated) {
    try {
      RealmUser user = this.userMgr.getUser(usuario.toString());
      if (user != null)
        user.setDeactivated(deactivated);
    } catch (JAZNException ex) {
      MareDebug.write("Error al desactivar el usuario:");
      MareDebug.write(ex.getMessage());
    }
  }
  
  public Boolean authenticate(MareCredentials credentials) {
    return Boolean.TRUE;
  }
  
  

  public synchronized Boolean authorize(Subject entidad,
      MareCredentials mareCredentials) throws MareException {
    MareDebug.write("[OracleSecurityManager] Iniciando la autorizacion");
    //obtenemos el rol que se va a adjuntar al subject
    try {
      RealmRole usersRole = 
        roleMgr.getRole("users");
      //añadimos el rol global de usuarios
      entidad.getPrincipals().add(usersRole);
    } catch (JAZNException e) {
      MareDebug.write("No se pudo configurar JAZN para la conexion actual");
      e.printStackTrace();
      return Boolean.FALSE;
    }

    MareDebug.write("Finalizando la autorizacion en OracleSecurityManager");
    
    return Boolean.TRUE;
  }
  
  protected Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException("Operacion no permitida");        
  }

  /**
   * @see es.calteto.mare.common.mgu.provider.MareExternalSecurityProvider#dropRole(es.calteto.mare.common.mgu.manager.Role)
   */
  public void dropRole(Role rol) {
    try {
      RealmRole role = this.roleMgr
          .getRole(rol.getName());
      if (role != null) {
        this.roleMgr.dropRole(role);
      }
    } catch (Exception ex) {
      MareDebug.write("Error al eliminar el Rol:");
      MareDebug.write(ex.getMessage());
    }
  }
}
