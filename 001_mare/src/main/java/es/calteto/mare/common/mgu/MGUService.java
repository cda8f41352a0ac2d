package es.calteto.mare.common.mgu;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.log.MareDebug;
import es.calteto.mare.common.mgu.exception.MareMguInvalidCredentials;
import es.calteto.mare.common.mgu.manager.MarePrincipal;
import es.calteto.mare.common.mgu.manager.Property;
import es.calteto.mare.common.mgu.manager.Role;
import es.calteto.mare.common.mgu.manager.UserID;
import es.calteto.mare.common.mgu.provider.MGUContextUtil;
import es.calteto.mare.common.mii.IMareService;
import es.calteto.mare.common.mii.MareCredentials;
import es.calteto.mare.common.mii.MareTopic;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.Configuration;

/**
 * Clase que implementa los servicios de gestion de usuarios del producto,
 * delegando en MGUContextUtil.
 */
public class MGUService
    implements IMareService
{
  /**
   * Stays null until init is called with a non-null topic. The same value is passed to every
   * context that init builds.
   */
  private MareCredentials credentials;
  /**
   * Null before init and after shutdown. authenticate then refuses, and every other method that
   * delegates to it throws NullPointerException.
   */
  private MGUContextUtil contexto = null;

 /**
  * Constructor por defecto de la clase MGUService
  */
  public MGUService()
  {
    super();
    credentials = null;
  }

  public boolean authenticate()
      throws MareException
  {
     MareDebug.write("[MGU] MGUService.authenticate()");
     if (contexto != null)
     {
       int codigoAuthenticate = contexto.authenticate();
       // Any code other than VALID becomes an exception. The code also selects the message in
       // MareMguInvalidCredentials, so it must lie between VALID and USER_BLOCKED.
       if(codigoAuthenticate != MareMguInvalidCredentials.VALID)
       {
         MareDebug
         .write("[MGU] MGUService.authenticate. Error autenticando, codigo=" +
                        codigoAuthenticate);
         
         throw new MareMguInvalidCredentials(codigoAuthenticate);
       }
     }
     else
     {
       // Without a context (before init, after shutdown) there is nobody to authenticate.
       throw new MareMguInvalidCredentials(MareMguInvalidCredentials.INVALID);
     }
     MareDebug
     .write("[MGU] MGUService.authenticate() ->>>> TRUE");
     
     // Failure is only ever signalled by an exception, so this method always returns true.
     return Boolean.TRUE;
  }
  public HashMap getDefaultProperties()
  {
    // The cast requires the context to return a HashMap. Any other Map type fails with
    // ClassCastException.
    return (HashMap)contexto.getDefaultProperties();
  }

  public HashMap getMergedProperties()
  {
    // putAll writes into the map returned for the defaults. Where a key exists in both, the value
    // from getProperties wins.
    Map properties = contexto.getDefaultProperties();
    properties.putAll(contexto.getProperties());
    return (HashMap)properties;
  }

  public HashMap getProperties()
  {
    return (HashMap)contexto.getProperties();
  }

  public HashSet getRoles()
  {
    MareDebug.write("[MGUService] - Buscando roles desde contexto");
    Set roles = contexto.getRoles();
    MareDebug.write("[MGUService] - Retornando roles desde contexto");
    // As with the property getters, the cast requires the context to return a HashSet.
    return (HashSet)roles;
  }

  public HashSet getAdminRoles()
  {
    MareDebug.write("[MGUService] - Buscando roles desde contexto");
    Set roles = contexto.getAdminRoles();
    MareDebug.write("[MGUService] - Retornando roles desde contexto");
    return (HashSet)roles;
  }

  /**
   * Inicializa el servicio, dejandolo listo para ser usado
   *
   * @param conf Configuracion del servicio MGU
   * @param topic Topic del que se toman las credenciales, puede ser null
   * @throws es.calteto.mare.common.exception.MareException
   */
  public void init(Configuration conf, MareTopic topic)
      throws MareException
  {
    // With a null topic the credentials keep their earlier value, which is null on the first init.
    if (topic != null)
      credentials = topic.getCredentials();
    MareDebug.write("[MGUService] Inicializando el servicio MGUService (" +
                    credentials + ")");
    // Each init replaces any previous context with a new one built from the current credentials.
    contexto = new MGUContextUtil(credentials);
    MareDebug.write("[MGUService]  Finalizando inicializacion.");
  }

  /**
   * Indica si el servicio esta preparado para ejecutar acciones
   *
   * @return true si existe un contexto inicializado
   */
  public boolean isInitialized()
  {
    return contexto != null;
  }

  /**
   * Cierra el servicio. Despues de esta llamada, cualquier operacion realizada
   * sera invalida.
   */
  public void shutdown()
  {
    // After this, isInitialized returns false and the methods that use the context throw
    // NullPointerException until init runs again.
    contexto = null;
  }

  /**
   * Cambia el password del usuario del contexto actual.
   *
   * @param password nuevo password
   *
   * @throws es.calteto.mare.common.exception.MareException
   */
  public void setPassword(Object password)
      throws MareException
  {
    contexto.setPassword(password);
  }

  /**
   * Establece una relacion de Propiedades para este contexto.
   *
   * @param properties mapa de propiedades
   */
  public void setProperties(HashMap properties)
  {
    contexto.setProperties(properties);
  }

  /**
   * Establece una nueva Propiedad en el contexto.
   *
   * @param property la propiedad a establecer
   */
  public void setProperty(Property property)
  {
    contexto.setProperty(property);
  }

  /**
   * Elimina la propiedad indicada del contexto.
   *
   * @param property La propiedad a eliminar
   */
  public void unSetProperty(Property property)
  {
    contexto.unSetProperty(property);
  }

  /**
   * Crea un nuevo rol.
   *
   * @param role Role a crear.
   * @param owners Coleccion de roles asociados al nuevo.
   * @param properties Propiedades iniciales para el rol.
   */
  public void createRole(Role role, Collection owners, Collection properties)
  {
    contexto.createRole(role, owners, properties);
  }

  /**
   * Crea un nuevo usuario.
   *
   * @param userID identificador del usuario
   * @param password password inicial
   * @param groups roles del usuario
   * @param properties propiedades iniciales
   */
  public void createUser(UserID userID, Object password, Collection groups, Collection properties)
  {
    contexto.createUser(userID, password, groups, properties);
  }

  /**
   * concede un rol al contexto actual
   *
   * @param role rol a conceder
   */
  public void grantRole(Role role)
  {
    contexto.grantRole(role);
  }

  /**
   * Concede un rol a una entidad
   *
   * @param targetSubject Sujeto al que concederle el rol.
   * @param role El role a conceder.
   */
  public void grantRole(MarePrincipal targetSubject, Role role)
      throws MareException
  {
    // Methods that take a target principal build a temporary context for it with a null password.
    // They neither use nor change the service's own context, so they also run before init or after
    // shutdown.
    MGUContextUtil tmp = new MGUContextUtil(new MareCredentials(targetSubject,
        null));
    tmp.grantRole(role);
  }

  /**
   * Quita un rol al contexto actual.
   *
   * @param role Rol a revocar
   */
  public void removeRole(Role role)
  {
    contexto.revokeRole(role);
  }

  /**
   * Elimina un rol.
   *
   * @param role Rol a eliminar
   */
  public void deleteRole(Role role)
  {
    contexto.deleteRole(role);
  }

  /**
   * Cambia el nombre a un rol ya existente.
   *
   * @param role Rol de cual tenemos que cambiar el nombre.
   * @param strNewRoleName Nuevo nombre para el rol.
   *
   * @throws es.calteto.mare.common.exception.MareException
   */
  public void renameRole(Role role, String strNewRoleName)
      throws MareException
  {
    contexto.renameRole(role, strNewRoleName);
  }

  /**
   * Crea una nueva propiedad en el conjunto de propiedades posibles.
   *
   * @param property Propiedad a añadir
   */
  public void createProperty(Property property)
      throws MareException
  {
    contexto.createProperty(property);
  }

  /**
   * Establece una propiedad sobre el contexto aportado.
   *
   * @param marePrincipal contexto sobre el que hay que actuar
   * @param property propiedad a establecer
   */
  public void setProperty(MarePrincipal marePrincipal, Property property)
      throws MareException
  {
    MGUContextUtil tmp = new MGUContextUtil(new MareCredentials(marePrincipal,
        null));
    tmp.setProperty(property);
  }

  /**
   * Quita la propiedad aportada del contexto dado.
   *
   * @param subject contexto sobre el que hay que actuar
   * @param property propiedad a quitar
   */
  public void unSetProperty(MarePrincipal subject, Property property)
      throws MareException
  {
    MGUContextUtil tmp = new MGUContextUtil(new MareCredentials(subject, null));
    tmp.unSetProperty(property);
  }

  /**
   * Establece los roles del usuario actual.
   *
   * @param roles Roles a fijar para el sujeto
   */
  public void setRoles(Set roles)
  {
    contexto.setRoles(roles);
  }

  /**
   * Establece los roles del sujeto dado.
   *
   * @param marePrincipal Quien recibira los roles
   * @param roles Roles a establecer al usuario
   */
  public void setRoles(MarePrincipal marePrincipal, Set roles)
  {
    MGUContextUtil tmp = new MGUContextUtil(new MareCredentials(marePrincipal,
        null));
    tmp.setRoles(roles);
  }

  /**
   * Obtiene los roles del User dado.
   *
   * @param targetUserID Persona de la que obtenemos los roles
   */
  public Set getRoles(UserID targetUserID)
  {
    MGUContextUtil tmp = new MGUContextUtil(new MareCredentials(targetUserID,
        null));
    return tmp.getRoles();
  }

  /**
   * Devuelve el Map de propiedades del contexto del Principal.
   *
   * @param marePrincipal Contexto (User/Role) que nos interesa.
   * @return mapa de propiedades
   */
  public Map<String, Property> getProperties(MarePrincipal marePrincipal)
      throws MareException
  {
    MGUContextUtil tmp = new MGUContextUtil(new MareCredentials(marePrincipal,
        null));
    return tmp.getProperties();
  }

  /**
   * Obtiene los roles del principal aportado.
   *
   * @param marePrincipal Contexto del que obtenemos los roles
   * @return conjunto de roles del principal
   */
  public Set getRoles(MarePrincipal marePrincipal)
      throws MareException
  {
    MGUContextUtil tmp = new MGUContextUtil(new MareCredentials(marePrincipal,
        null));
    return tmp.getRoles();
  }

  /**
   * Cambia el password del userID que se pasan por parametros.
   *
   * @param userID usuario al que se cambia el password
   * @param password nuevo password
   *
   * @throws es.calteto.mare.common.exception.MareException
   */
  public void setPassword(UserID userID, String password) throws MareException
  {
    // Acts on the given user through a temporary context, not on the user of the current context.
    MGUContextUtil tmp = new MGUContextUtil(new MareCredentials(userID, null));
    tmp.setPassword(password);
  }

  /**
   * Cambia el password del userID que se pasan por parametros.
   *
   * @param userID usuario al que se cambia el password
   * @param password nuevo password
   * @param indBloqueado indicador de bloqueo
   *
   * @throws es.calteto.mare.common.exception.MareException
   */
  public void setPassword(UserID userID, String password,
                          Boolean indBloqueado) throws MareException
  {
    MGUContextUtil tmp = new MGUContextUtil(new MareCredentials(userID, null));
    tmp.setPassword(password, indBloqueado);
  }



  /**
   * elimina el rol del subject aportado.
   * @param marePrincipal sujeto al que se quita el rol
   * @param role rol a quitar
   */
  public void removeRole(MarePrincipal marePrincipal, Role role)
  {
    MGUContextUtil tmp = new MGUContextUtil(new MareCredentials(marePrincipal,
        null));
    tmp.revokeRole(role);
  }


  /**
   * Elimina al usuario indicado del sistema.
   * @param userID usuario a eliminar
   */
  public void removeUser(UserID userID)
  {
    contexto.removeUser(userID);
  }

  public Collection getUsers(String patternSearch, Role role)
  {
    return contexto.getUsers(patternSearch, role);
  }
  


}
