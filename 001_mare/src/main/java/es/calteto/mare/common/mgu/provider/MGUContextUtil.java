/*
 * Administers users, roles and properties for the principal named in a set of credentials. The
 * constructor opens a DB service with the "MGUService" configuration. It confirms the principal
 * exists, as a user when it is a UserID and as any principal otherwise, and authenticates users
 * that carry a password. Afterwards most public methods delegate to a user, role or property
 * manager taken lazily from one FactoryManager and cached, usually acting on the credentials' own
 * user. Most methods wrap failures in RuntimeException with a message, while both setPassword
 * overloads let MareException through.
 */
package es.calteto.mare.common.mgu.provider;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.log.MareDebug;
import es.calteto.mare.common.mgu.exception.MareMguInvalidCredentials;
import es.calteto.mare.common.mgu.manager.FactoryManager;
import es.calteto.mare.common.mgu.manager.Property;
import es.calteto.mare.common.mgu.manager.PropertyManager;
import es.calteto.mare.common.mgu.manager.Role;
import es.calteto.mare.common.mgu.manager.RoleManager;
import es.calteto.mare.common.mgu.manager.UserID;
import es.calteto.mare.common.mgu.manager.UserManager;
import es.calteto.mare.common.mii.MareCredentials;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.services.jdbcservice.DBService;
import es.calteto.mare.common.mii.services.jdbcservice.RecordSet;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MGUContextUtil {

    
    /**
     * Shared by nearly every method as the subject of the operation; both setPassword overloads
     * also update its password.
     */
    private MareCredentials credenciales;
    /**
     * Used only by the constructor to check that the principal exists.
     */
    private DBService dbService;
    /**
     * Joining on IDPRINCIPAL = IDUSER means a name matches only if that principal also has a row
     * in users.
     */
    private String sqlBusquedaUsuario = "select p.* from principals p, users u where p.NAME = ? and p.IDPRINCIPAL = u.IDUSER";
    /**
     * Matches any principal by name, so it is the lookup for non-UserID principals such as roles.
     */
    private String sqlBusquedaRol = "select p.* from principals p where p.NAME = ?";
    /**
     * Source of the three managers below, each fetched on first use.
     */
    private FactoryManager factoryManager = new FactoryManager();
    
    /**
     * Stays null until the first matching getter call, then is reused.
     */
    private UserManager userManager;
    private RoleManager roleManager;    
    private PropertyManager propertyManager;
        


    
    /**
     * Either returns a context whose principal exists (and authenticated, if a password was given)
     * or throws RuntimeException; null credentials, DB setup errors, lookup errors and unknown
     * names all end in an exception.
     */
    public MGUContextUtil(MareCredentials credenciales) {
        MareDebug.write("[MGUContextUtil] - Constructor--> Entrada");

        if( credenciales != null ) {
            this.credenciales = credenciales;
            
            try {
                
                // Any failure creating or initialising the service aborts construction before any
                // lookup.
                dbService = new DBService();
                dbService.init(MareMii.getServiceConfiguration("MGUService"), new MareTopic("MGUService", this.credenciales));
            }
            catch( Exception e ) {
                throw new RuntimeException("[MGUContextUtil] - Error al obtener el DBService", e);
            }
            
            RecordSet rs = null;
            try {
                // The principal's name is the only parameter, bound to the single "?" of whichever
                // query runs.
                Vector param = new Vector();
                param.add(this.credenciales.getUser().getName());

                // The principal's runtime type picks the query: UserID uses the users join,
                // anything else the plain principals lookup.
                if (credenciales.getUser() instanceof UserID) {
                    MareDebug.write("[MGUContextUtil] - Inicializando UserID");
                    rs = dbService.executePreparedQuery(sqlBusquedaUsuario, param);
                    
                    // Authentication runs before the existence check below, so an unknown user
                    // with a password fails here. Its RuntimeException is caught and rewrapped as
                    // a user lookup error. Without a password, no check is made.
                    if( credenciales.getPassword() != null ) {
                        this.authenticate();
                    }
                }
                else {
                    MareDebug.write("[MGUContextUtil] - Inicializando Role");
                    rs = dbService.executePreparedQuery(sqlBusquedaRol, param);    
                }
            }
            catch( Exception e ) {
                throw new RuntimeException("[MGUContextUtil] - Error al obtener el usuario.", e);
            }

            // A null or empty result means no principal with that name exists.
            if( rs == null || rs.esVacio() ) {
                throw new RuntimeException("[MGUContextUtil] - El usuario '" +credenciales.getUser().getName()+ "' no existe");
            }
            
            MareDebug.write("[MGUContextUtil] - Validado: " + this.credenciales.getUser().getName());
        }
        else {
            throw new RuntimeException("[MGUContextUtil] - Las credenciales no pueden ser nulas");
        }
        
        MareDebug.write("[MGUContextUtil] - Constructor--> Salida");       
    }

    /**
     * Returns only when the user manager answers VALID, so a normal return always yields that
     * value. Any other code becomes MareMguInvalidCredentials, which the catch wraps in
     * RuntimeException along with manager errors.
     */
    public int authenticate() {
        MareDebug.write("[MGUContextUtil] - authenticate--> Entrada");

        int res;
        
        try {
            res = getUserManager().authenticate(this.credenciales.getUser(), this.credenciales.getPassword());
            if( res != MareMguInvalidCredentials.VALID ) {
                throw new MareMguInvalidCredentials(res);
            }
        }
        catch( Exception e ) {
            throw new RuntimeException("[MGUContextUtil] - Error autenticando",e);
        }
        MareDebug.write("[MGUContextUtil] - authenticate--> Salida. Resultado: " + res);       
        return res;
    }

    /**
     * Creates the property through the property manager without tying it to the current user;
     * every failure comes out as RuntimeException.
     */
    public void createProperty( Property prop ) throws MareException {
        MareDebug.write("[MGUContextUtil] - createProperty --> Entrada");
        
        try {
            getPropertyManager().createProperty(prop);
        }
        catch( Exception e ) {
            throw new RuntimeException("[MGUContextUtil] - Error al crear la propiedad",e);
        }

        MareDebug.write("[MGUContextUtil] - createProperty --> Salida");
    }

    /**
     * Runs three steps in order: create the user with its password, register it with the property
     * manager along with its properties, then with the role manager along with its roles. Only
     * MareException is wrapped; other runtime exceptions pass through unchanged.
     */
    public void createUser( UserID user, Object password, 
                                        Collection roles, 
                                        Collection properties ) {

        MareDebug.write("[MGUContextUtil] - createUser --> Entrada");
        
        try {
            getUserManager().createUser(user, password);
            getPropertyManager().createPrincipal(user, properties);
            getRoleManager().createPrincipal(user, roles);
        }
        catch( MareException e ) {
            throw new RuntimeException("[MGUContextUtil] - Error: No se ha podido crear el usuario: " + user, e);
        }
        
        MareDebug.write("[MGUContextUtil] - createUser --> Salida");
    }

    /**
     * Same three-step order as createUser, starting from createRole instead of createUser.
     */
    public void createRole( Role role, Collection roles, Collection properties ) {
        
        MareDebug.write("[MGUContextUtil] - createRole --> Entrada");

        try {
            getRoleManager().createRole(role);
            getPropertyManager().createPrincipal(role, properties);
            getRoleManager().createPrincipal(role, roles);
        }
        catch( MareException e ) {
            throw new RuntimeException("[MGUContextUtil] - Error: No se ha podido crear el role: " + role.getName(), e);
        }
        
        MareDebug.write("[MGUContextUtil] - createRole --> Salida");
    }

    /**
     * Asks the role manager for the admin roles of the credentials' user.
     */
    public Set getAdminRoles() {
        
        MareDebug.write("[MGUContextUtil] - getAdminRoles()-->Entrada");
        Set salida = null;

        try {
            salida = getRoleManager().getAdminRoles(this.credenciales.getUser());
        }
        catch ( MareException e ) {
            throw new RuntimeException("[MGUContextUtil] - Error recuperando roles", e);
        }
        
        MareDebug.write("[MGUContextUtil] - getAdminRoles()-->Salida");
        return salida;
    }

    /**
     * Default properties of the credentials' user, as opposed to getProperties below.
     */
    public Map getDefaultProperties() {
        
        MareDebug.write("[MGUContextUtil] - getDefaultProperties()--> Entrada");
        Map salida;

        try {
            salida = getPropertyManager().getDefaultProperties(this.credenciales.getUser());
        }
        catch ( MareException e ) {
            throw new RuntimeException("[MGUContextUtil] - Error recuperando propiedades por defecto", e);
        }
        
        MareDebug.write("[MGUContextUtil] - getDefaultProperties()--> Salida");
        
        return salida;
    }

    /**
     * Properties of the credentials' user as a Map from the property manager.
     */
    public Map getProperties() {

        MareDebug.write("[MGUContextUtil] - getProperties()--> Entrada");
        Map salida = null;

        try {
            salida = getPropertyManager().getProperties(this.credenciales.getUser());
        }
        catch ( MareException e ) {
            throw new RuntimeException("[MGUContextUtil] - Error recuperando propiedades", e);
        }
        
        MareDebug.write("[MGUContextUtil] - getProperties()--> Salida");
        return salida;
    }

    /**
     * Roles held by the credentials' user, from the role manager.
     */
    public Set getRoles() {
        MareDebug.write("[MGUContextUtil] - getRoles()--> Entrada");
        Set salida = null;

        try {
            salida = getRoleManager().getRoles(this.credenciales.getUser());
        }
        catch ( MareException e ) {
            throw new RuntimeException("[MGUContextUtil] - Error recuperando roles", e);
        }
        
        MareDebug.write("[MGUContextUtil] - getRoles()--> Salida");

        return salida;
    }

    /**
     * Grants the role to the credentials' user only; there is no user parameter.
     */
    public void grantRole( Role role ) {

        MareDebug.write("[MGUContextUtil] - grantRole()--> Entrada");
        
        try {
            getRoleManager().grantRole(this.credenciales.getUser(), role);
        }
        catch ( MareException e ) {
            throw new RuntimeException("[MGUContextUtil] - Error asignando rol", e);            
        }

        MareDebug.write("[MGUContextUtil] - grantRole()--> Salida");
    }

    /**
     * Removes the role itself through the role manager rather than detaching it from the current
     * user.
     */
    public void deleteRole( Role role ) {

        MareDebug.write("[MGUContextUtil] - deleteRole()--> Entrada");

        try {
            getRoleManager().removeRole(role);
        }
        catch ( MareException e ) {
            throw new RuntimeException("[MGUContextUtil] - Error Eliminando rol", e);
        }
        
        MareDebug.write("[MGUContextUtil] - deleteRole()--> Salida");

    }

    /**
     * Withdraws the role from the credentials' user.
     */
    public void revokeRole( Role role ) {
        
        MareDebug.write("[MGUContextUtil] - revokeRole()--> Entrada");

        try {
            getRoleManager().revokeRole(this.credenciales.getUser(), role);
        }
        catch ( MareException e ) {
            throw new RuntimeException("[MGUContextUtil] - Error asignando rol", e);            
        }

        MareDebug.write("[MGUContextUtil] - revokeRole()--> Salida");
    }

    /**
     * Order matters: the stored password changes first, then the in-memory credentials copy, so it
     * is updated only if the manager call succeeded. Last, IndicacionClaveInicial is set to "N".
     * If that property write fails, the password change has already happened. MareException
     * propagates unwrapped.
     */
    public void setPassword( Object pass ) throws MareException {
    
        MareDebug.write("[MGUContextUtil] - setPassword(1)--> Entrada");
        getUserManager().setPassword(this.credenciales.getUser(), pass);
        this.credenciales.setPassword(pass);
        getPropertyManager().setProperty(this.credenciales.getUser(), new Property ("IndicacionClaveInicial", "N"));
        MareDebug.write("[MGUContextUtil] - setPassword(1)--> Salida");
    }

    /**
     * Same sequence as the one-argument overload, forwarding indBloqueado to the user manager
     * along with the new password.
     */
    public void setPassword( Object pass, Boolean indBloqueado ) throws MareException {
    
        MareDebug.write("[MGUContextUtil] - setPassword(2)--> Entrada");
        getUserManager().setPassword(this.credenciales.getUser(), pass, indBloqueado);
        this.credenciales.setPassword(pass);
        getPropertyManager().setProperty(this.credenciales.getUser(), new Property ("IndicacionClaveInicial", "N"));            
        MareDebug.write("[MGUContextUtil] - setPassword(2)--> Salida");
    }

    /**
     * Only the map's values reach the manager; keys are ignored. A null map throws
     * NullPointerException, which the MareException-only catch does not wrap.
     */
    public void setProperties( Map props ) {
    
        MareDebug.write("[MGUContextUtil] - setProperties()--> Entrada");

        try {
            getPropertyManager().setProperties(this.credenciales.getUser(), props.values());
        }
        catch ( MareException e ) {
            throw new RuntimeException("[MGUContextUtil] - Error estableciendo propiedades", e);            
        }
        
        MareDebug.write("[MGUContextUtil] - setProperties()--> Salida");
    }

    /**
     * Sets a single property for the credentials' user.
     */
    public void setProperty( Property prop ) {
    
        MareDebug.write("[MGUContextUtil] - setProperty()--> Entrada");

        try {
            getPropertyManager().setProperty(this.credenciales.getUser(), prop);
        }
        catch ( MareException e ) {
            throw new RuntimeException("[MGUContextUtil] - Error estableciendo propiedad", e);            
        }
        
        MareDebug.write("[MGUContextUtil] - setProperty()--> Salida");
    }

    /**
     * Hands the whole set to the role manager for the credentials' user.
     */
    public void setRoles( Set roles ) {

        MareDebug.write("[MGUContextUtil] - setRoles()--> Entrada");
        
        try {
            getRoleManager().setRoles(this.credenciales.getUser(), roles);
        }
        catch ( MareException e ) {
            throw new RuntimeException("[MGUContextUtil] - Error estableciendo propiedad", e);            
        }
        
        MareDebug.write("[MGUContextUtil] - setRoles()--> Salida");

    }

    /**
     * Removes the property's value for the credentials' user.
     */
    public void unSetProperty( Property prop ) {

        MareDebug.write("[MGUContextUtil] - unSetProperty()--> Entrada");
        
        try {
            getPropertyManager().unSetProperty(this.credenciales.getUser(), prop);
        }
        catch ( MareException e ) {
            throw new RuntimeException("[MGUContextUtil] - Error eliminando valor de propiedad", e);            
        }

        MareDebug.write("[MGUContextUtil] - unSetProperty()--> Salida");
    }

    /**
     * Unlike most methods, any Exception is caught and wrapped here.
     */
    public void renameRole( Role role, String name ) {
        
        MareDebug.write("[MGUContextUtil] - renameRole()--> Entrada");

        try {
            getRoleManager().renameRole(role, name);
        }
        catch ( Exception e ) {
            throw new RuntimeException("[MGUContextUtil] - Error renombrando rol", e);            
        }

        MareDebug.write("[MGUContextUtil] - renameRole()--> Salida");
    }

    /**
     * Refuses to remove the user currently held in the credentials.
     */
    public void removeUser( UserID user ) {
        
        MareDebug.write("[MGUContextUtil] - removeUser()--> Entrada");

        // Names are compared case-insensitively, so "ADMIN" is refused when the credentials hold
        // "admin". The comparison runs outside the try, so a null user throws NullPointerException
        // unwrapped.
        if( user.getName().equalsIgnoreCase(this.credenciales.getUser().getName()) ) {
            throw new RuntimeException("No se puede remover el usuario actual");
        }
        else {
            try {
                getUserManager().removeUser(user);
            }
            catch ( Exception e ) {
                throw new RuntimeException("[MGUContextUtil] - Error removiendo", e);            
            }
        }
        
        MareDebug.write("[MGUContextUtil] - removeUser()--> Salida");
    }
    
    /**
     * Both filters are passed to the user manager as given; the shown code adds no handling for
     * null values.
     */
    public Collection getUsers( String name, Role role) {
        
        MareDebug.write("[MGUContextUtil] - getUsers()--> Entrada");

        Collection salida = null;

        try {
            salida = getUserManager().getUsers(name, role);
        }
        catch ( Exception e ) {
            throw new RuntimeException("[MGUContextUtil] - Error recuperando usuarios", e);            
        }
        
        MareDebug.write("[MGUContextUtil] - getUsers()--> Salida");

        return salida;    
    }
    
    /**
     * Fetches the manager once and reuses it; if the factory throws, the field stays null and the
     * next call tries again.
     */
    private UserManager getUserManager() throws MareException {
    
        if( userManager == null ) {
            userManager = factoryManager.getUserManager();
        }
        
        return userManager;
    }
    
    /**
     * Same lazy fetch-and-cache pattern as getUserManager.
     */
    private RoleManager getRoleManager() throws MareException {
    
        if( roleManager == null ) {
            roleManager = factoryManager.getRoleManager();
        }
        
        return roleManager;
    }
    
    /**
     * Same lazy fetch-and-cache pattern, for the property manager.
     */
    private PropertyManager getPropertyManager() throws MareException {

        if( propertyManager == null ) {
            propertyManager = factoryManager.getPropertyManager();
        }
        
        return propertyManager;
    }
}
