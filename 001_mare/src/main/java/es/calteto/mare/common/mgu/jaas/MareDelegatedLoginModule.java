package es.calteto.mare.common.mgu.jaas;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.log.MareDebug;
import es.calteto.mare.common.mgu.MGUService;
import es.calteto.mare.common.mgu.exception.MareMguInvalidCredentials;
import es.calteto.mare.common.mgu.manager.MarePrincipal;
import es.calteto.mare.common.mgu.manager.UserID;
import es.calteto.mare.common.mgu.manager.UserIDImpl;
import es.calteto.mare.common.mgu.provider.MareExternalSecurityProvider;
import es.calteto.mare.common.mii.MareCredentials;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareMiiServiceNotFoundException;
import es.calteto.mare.common.mii.MareTopic;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.Principal;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.commons.configuration.Configuration;

/**
 * Implementación del LoginModule para los servicios del MGU desacoplado.
 *
 */
public class MareDelegatedLoginModule
    implements LoginModule
{

  protected CallbackHandler callbackHandler;
  protected MareCredentials credenciales;
  protected boolean debug;
  protected Hashtable env;
  protected Map estado;
  protected Map opciones;
  protected MGUService servicio;
  protected Subject subject;
  protected boolean succeeded;

  private MareExternalSecurityProvider provider = null;
  
  private static String providerMethod = null;
  private static String providerName = null;
  
  /**
   * Runs once per class load, so configuration changes need a reload. If the MGUService
   * configuration is not found, the Oracle provider's getInstance is used. Missing keys leave
   * null, which getProvider rejects.
   */
  static
  {
    try
    {
      Configuration mguConf = MareMii.getServiceConfiguration("MGUService");
      providerName = mguConf.getString("securityManager.class");
      providerMethod = mguConf.getString("securityManager.method");
      MareDebug.write("[MareDelegatedLoginModule] providerName: " + providerName);
      MareDebug.write("[MareDelegatedLoginModule] providerMethod: " + providerMethod);
    }
    catch(MareMiiServiceNotFoundException e)
    {
      MareDebug.write("No se ha obtenido la configuracion del securityManager, usando oracle por defecto");
      providerName = "es.calteto.mare.common.mgu.manager.OracleSecurityManager";
      providerMethod = "getInstance";
    }
    
  }
  
  public MareDelegatedLoginModule()
  {
    debug = false;
    succeeded = false;
  }

  /**
   * Elimina el login.
   *
   * @return siempre true
   * @throws javax.security.auth.login.LoginException
   */
  public boolean abort()
      throws LoginException
  {
    // Clears all state and shuts the service down, so a later commit fails. It always returns
    // true.
    succeeded = false;
    credenciales = null;
    subject = null;
    callbackHandler = null;
    estado = null;
    opciones = null;
    provider = null;
    if (servicio != null)
    {
      servicio.shutdown();
      servicio = null;
    }
    return true;
  }

  /**
   * Efecto de un login correcto.
   *
   * @return true si se han asociado los principals al subject
   * @throws javax.security.auth.login.LoginException
   */
  public boolean commit()
      throws LoginException
  {
    // A module whose own login failed (an optional one, say) adds nothing to the subject.
    if (!succeeded)
      throw new LoginException("[MareDelegatedLoginModule] - No hay un login correcto que confirmar");

    try
    {

      MareDebug.write("[MareDelegatedLoginModule] - Fase: commit - Obteniendo roles administrativos");

      // Requires initialize to have obtained the service. Only administrative roles become
      // principals here.
      HashSet roles = servicio.getAdminRoles();

      MareDebug.write("[MareDelegatedLoginModule] - Fase: commit - Roles administrativos obtenidos");
      Set<Principal> newPrc = new HashSet<Principal> ();
      for (Iterator it = roles.iterator(); it.hasNext(); )
      {
        MarePrincipal mpr = (MarePrincipal) it.next();
        // A Set already ignores duplicates, so this check only stops the same role from being
        // logged twice.
        if (!newPrc.contains(mpr))
        {
          newPrc.add(mpr);
          MareDebug.write("[MareDelegatedLoginModule] - Fase: commit - Agregando rol: " +
                          mpr.getName());
        }
      }

      // Clearing drops any principals the subject had before login. The subject ends with exactly
      // the user plus the admin roles.
      subject.getPrincipals().clear();
      subject.getPrincipals().add(credenciales.getUser());
      subject.getPrincipals().addAll(newPrc);

      // Runs after the principals are set so the provider sees them. Any failure here or above
      // becomes a LoginException with the cause kept.
      autorize();

      MareDebug.write("[MareDelegatedLoginModule] - Fase: commit - El subject tiene asociados: " +
                      subject.getPrincipals().size() + " principals.");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      MareDebug.write("[MareDelegatedLoginModule] - Exception found.");
      MareDebug.write(e);
      LoginException lge = new LoginException(e.getMessage());
      lge.initCause(e);
      throw lge;
    }

    MareDebug.write("[MareDelegatedLoginModule] - Fase: commit - returnando true");
    succeeded = true;
    return true;
  }

  /**
   * Metodo de Autorizacion.
   */
  private void autorize()
      throws Exception
  {
    getProvider().authorize(subject, credenciales);

    MareDebug.write("[MareDelegatedLoginModule] - Fase: autorize - Saliendo");
  }

  //Metodo para la carga del provider de seguridad
  private MareExternalSecurityProvider getProvider()
    throws Exception
  {
    // The provider is built once per module instance and reused. abort resets it.
    if (provider == null)
    {
      if (providerMethod == null ||
         providerName == null ||
         providerMethod.trim().length() == 0 ||
         providerName.trim().length() == 0)
      {
        throw new MareException("El nombre del provider y del metodo a invocar son obligatorios");
      }
  
      // The class is loaded through the thread's context class loader, not the loader of this
      // class.
      Class clazz = Thread.currentThread().getContextClassLoader().loadClass(providerName);
      //Si el metodo no es new instance lo invocamos a traves del classloader.
      if (!providerMethod.equalsIgnoreCase("newInstance"))
      {
        Method method = clazz.getDeclaredMethod(providerMethod,null);
        provider = (MareExternalSecurityProvider)method.invoke(clazz, null);
      }
      else
      {
        provider = (MareExternalSecurityProvider)clazz.newInstance();
      }
    }
    
    return provider;
  }


  /**
   * Inicialización del modulo.
   *
   * @param subject sujeto a autenticar
   * @param callbackHandler manejador para obtener usuario y password
   * @param sharedState estado compartido
   * @param options opciones del modulo
   */
  public void initialize(Subject subject, CallbackHandler callbackHandler,
                         Map sharedState, Map options)
  {
    MareDebug.write("[MareDelegatedLoginModule] - initialize: Entrada");

    // Existing principals are only logged here. commit removes them later.
    if (subject.getPrincipals() == null || subject.getPrincipals().isEmpty())
    {
      MareDebug.write("[MareDelegatedLoginModule] - Subject sin principals asociado.");
    }
    else
    {
      for (Iterator it = subject.getPrincipals().iterator(); it.hasNext(); )
      {
        Principal p = (Principal) it.next();
        MareDebug.write("[MareDelegatedLoginModule] - Principal: " +
                        p.getName());
      }
    }

    this.subject = subject;
    this.callbackHandler = callbackHandler;
    this.estado = sharedState;
    this.opciones = options;

    // The fields are stored before this check. A missing handler is reported as a
    // RuntimeException, not a LoginException.
    if (callbackHandler == null)
    {
      throw new RuntimeException(
          "[MareDelegatedLoginModule] - Error: No hay callbackHandler definido.");
    }
    NameCallback nameCall = new NameCallback("name");
    PasswordCallback passCall = new PasswordCallback("pass", false);
    Callback[] calls = new Callback[]
      {
      nameCall, passCall};
    try
    {
      // Name and password are read once, at initialize, not at login.
      this.callbackHandler.handle(calls);
    }
    catch (UnsupportedCallbackException e)
    {
      MareDebug.write("[MareDelegatedLoginModule] - UnsupportedCallbackException: " +
                      e.getMessage());
      throw new RuntimeException(e.getMessage(), e);
    }
    catch (IOException e)
    {
      MareDebug.write(new StringBuffer()
                      .append(
          "[MareDelegatedLoginModule] - IOException: ")
                      .append(e.getMessage()).
                      toString());
      throw new RuntimeException(e.getMessage(), e);
    }
    UserID user = new UserIDImpl(nameCall.getName());
    String pass = new String(passCall.getPassword());

    // The service is obtained with these credentials, so later authenticate and commit act on this
    // user.
    credenciales = new MareCredentials(user, pass);
    try
    {
      servicio = (MGUService)
                 MareMii.getService
                 (new MareTopic("MGUService", credenciales));
    }
    catch (MareMiiServiceNotFoundException e)
    {
      MareDebug.write(new StringBuffer()
                      .append(
          "[MareDelegatedLoginModule] - MareMiiServiceNotFoundException: ")
                      .append(e.getMessage()).toString());
      throw new RuntimeException(e.getMessage(), e);
    }
    MareDebug.write("[MareDelegatedLoginModule] - initialize: Salida");
  }

  /**
   * Realiza el login del módulo en función de las credenciales proporcionadas.
   *
   * @return true si la autenticacion es correcta
   * @throws javax.security.auth.login.LoginException
   */
  public boolean login()
      throws LoginException
  {
    MareDebug.write("[MareDelegatedLoginModule] - Iniciando login");
    try
    {
      // Throws for any status other than VALID. The caller sees a LoginException whose cause is
      // the original exception.
      servicio.authenticate();
    }
    catch (MareException e)
    {
      e.printStackTrace();
      if (e instanceof MareMguInvalidCredentials)
      {
        MareDebug.write("[MareDelegatedLoginModule] - MareMguInvalidCredentials found.");
      }
      else
      {
        MareDebug.write("[MareDelegatedLoginModule] - MareException found.");
      }
      MareDebug.write(e);
      LoginException lge = new LoginException(e.getMessage());
      lge.initCause(e);
      throw lge;
    }
    // commit only acts for a module whose login got here.
    succeeded = true;
    MareDebug.write("[MareDelegatedLoginModule] - Finalizando login. Resultado: " +
                    this.succeeded);
    return Boolean.TRUE;
  }

  /**
   * Cierra la sesion liberando el estado del modulo mediante abort.
   *
   * @return siempre true
   * @throws javax.security.auth.login.LoginException
   */
  public boolean logout()
      throws LoginException
  {
    // The subject loses the principals that commit gave it (commit left it with those alone),
    // then logout discards the same state as abort and likewise always returns true.
    if (subject != null)
      subject.getPrincipals().clear();
    return abort();
  }
}
