package es.calteto.mare.common.mii.services.ejbservice;

import java.util.HashMap;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Caches remote EJB homes in a static two-level map: context hash code to a map from JNDI name to
 * home. The map is shared by every instance in the class loader.
 */
public class EJBHomeFactory {
    private static HashMap factoriesByInitialContext = new HashMap();
    
    private boolean factoryByInitialContextExist(Context ic) {
        // Contexts are told apart only by hashCode(), so two contexts with equal hash codes share
        // one cache.
        Integer key = new Integer(ic.hashCode());
        
        return factoriesByInitialContext.containsKey(key);
    }
    
    private HashMap getFactoryByInitialContext(Context ic) {
        Integer key = new Integer(ic.hashCode());
        
        return (HashMap)factoriesByInitialContext.get(key);
    }
    
    /**
    * Obtiene un HomeInterface de un EJB.
    * @param   javax.naming.Context objeto Context con las opciones necesarias para realizar la conexion
    * @param   String nombre jndi del EJB a retornar
    * @param   Class Clase de la interfaz generica del Home (Ejem: ProvisionHome.class)
    * @throws  NamingException se produce algun error.
    */
    private EJBHome getHome(Context ic, String jndiName,
                            Class homeClass) throws NamingException {
        EJBHome home = null;

        Object objRef = ic.lookup(jndiName);
        // narrow is needed for RMI-IIOP remote references, where a plain cast of the stub may
        // fail.
        home = (EJBHome)PortableRemoteObject.narrow(objRef, homeClass);

        return home;
    }
    
    /**
    * Obtiene un HomeInterface de un EJB.
    * @param   String nombre jndi del EJB a retornar
    * @param   javax.naming.Context objeto Context con las opciones necesarias para realizar la conexion
    * @param   Class Clase de la interfaz generica del Home (Ejem: ProvisionHome.class)
    * @throws  NamingException se produce algun error.
    */
    public EJBHome getHomeInterface(String jndiName, Context context,
                                    Class homeClass) throws NamingException {
        EJBHome home = null;
        
        // The cache is shared by every instance, so its check and update run under the class lock.
        synchronized (EJBHomeFactory.class) {
            // The first lookup for a context creates its cache. Later calls return the cached home
            // without a new lookup, so homeClass only matters on the first call for each name.
            if (!this.factoryByInitialContextExist(context)) {
                home = getHome(context, jndiName, homeClass);
            
                //creamos una nueva instancia para este InitialContext
                this.putNewFactoryByInitialContext(context);
            
                //almacenamos el home
                this.putHomeInterfaceByJndiName(this.getFactoryByInitialContext(context), jndiName, home);
            } else {
                if (!this.homeInterfaceByJndiNameExist(jndiName,
                                                       this.getFactoryByInitialContext(context))) {
                    home = getHome(context, jndiName, homeClass);
                
                    //salvamos el home
                    this.putHomeInterfaceByJndiName(this.getFactoryByInitialContext(context), jndiName, home);
                } else {
                    home =
    this.getHomeInterfaceByJndiName(jndiName, this.getFactoryByInitialContext(context));
                }
            }
        }

        return home;
    }
    
    /**
     * Devuelve el homeinterface gestionado por el factory.
     * @param jndiName nombre jndi del EJB correspondiente al Home
     * @param factory factory
     */
    private EJBHome getHomeInterfaceByJndiName(String jndiName,
                                               HashMap factory) {
        return (EJBHome)factory.get(jndiName);
    }
    
    /**
    * Obtiene un LocalHomeInterface de un EJB.
    * @param   String nombre jndi del EJB a retornar
    * @throws  NamingException se produce algun error.
    */
    public EJBLocalHome getLocalHomeInterface(String jndiName) throws NamingException {
        EJBLocalHome home = null;
        // Local homes are not cached, a new default InitialContext is built on every call, and no
        // narrow is needed for local interfaces.
        InitialContext localContext = new InitialContext();
        
        Object objRef = localContext.lookup(jndiName);
        home = (EJBLocalHome)objRef;
        
        return home;
    }
    
    /**
     * Indica si en el factory existe el home particular para el jndiName.
     * @param jndiName
     * @param factory
     */
    private boolean homeInterfaceByJndiNameExist(String jndiName,
                                                 HashMap factory) {
        boolean returnValue = false;

        // A null name is never reported as cached, so it always goes to a fresh lookup.
        if (jndiName != null) {
            returnValue = factory.containsKey(jndiName);
        }

        return returnValue;
    }
    
    /**
     * Inicializa el factory.
     */
    public void initialice() {
        // Replaces the static map, so it drops the cached homes of every instance, not just this
        // one.
        synchronized (EJBHomeFactory.class) {
            factoriesByInitialContext = new HashMap();
        }
    }

    /**
     * Agrega en el factory correspondiente el home para el jndiName.
     * @param factory
     * @param jndiName
     * @param ejbHome
     */
    private void putHomeInterfaceByJndiName(HashMap factory, String jndiName,
                                            EJBHome ejbHome) {
        factory.put(jndiName, ejbHome);
    }
    
    /**
     * Agrega un factory de EJBHome.
     * @param ic
     */
    private void putNewFactoryByInitialContext(Context ic) {
        Integer key = new Integer(ic.hashCode());
        factoriesByInitialContext.put(key, new HashMap());
    }
}
