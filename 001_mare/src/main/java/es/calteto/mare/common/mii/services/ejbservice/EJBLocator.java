package es.calteto.mare.common.mii.services.ejbservice;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.log.MareDebug;
import es.calteto.mare.common.mii.IMareService;
import es.calteto.mare.common.mii.MareCredentials;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.helper.ServicesHelper;
import es.calteto.mare.common.mii.services.MareServiceException;

import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.configuration.Configuration;

/**
 * Service wrapper over EJBHomeFactory that holds the InitialContext built by init. It stays locked
 * from construction until a successful init, and shutdown locks it again.
 */
public class EJBLocator implements IMareService {

    private EJBHomeFactory ejbFactory;
    private Context ic = null;
    private boolean locked;


    public EJBLocator() {
        this.ejbFactory = new EJBHomeFactory();
        this.locked = true;
    }

    /**
     * Obtiene un HomeInterface de un EJB.       
     * @param   nombre jndi del EJB a retornar
     * @param   clase de la interfaz generica del Home (Ejem: ProvisionHome.class)
     * @throws  se produce algun error.
     */
    public EJBHome getEntityHome(String jndiName,
                                 Class homeClass) throws MareServiceException {
        // Same as getHome with the context built by init.
        return getEntityHome(jndiName, this.ic, homeClass);
    }

    /**
     * Obtiene un HomeInterface de un EJB
     * @param   objeto Context con las opciones necesarias para realizar la conexion 
     * @param   nombre jndi del EJB a retornar
     * @param   clase de la interfaz generica del Home (Ejem: ProvisionHome.class)
     * @throws  se produce algun error.
     */
    public EJBHome getEntityHome(String jndiName, Context context,
                                 Class homeClass) throws MareServiceException {
        return getHome(jndiName, context, homeClass);
    }

    /**
     * Obtiene un LocalHomeInterface de un EJB.
     * @param   nombre jndi del EJB a retornar
     * @throws  ocurre algun error.
     */
    public EJBLocalHome getEntityLocalHome(String jndiName) throws MareServiceException {
        return getLocalHome(jndiName);
    }

    /**
     * Obtiene un HomeInterface de un EJB.
     * @param   nombre jndi del EJB a retornar
     * @param   clase de la interfaz generica del Home (Ejem: ProvisionHome.class)
     * @throws  se produce algun error.
     */
    public EJBHome getHome(String jndiName,
                           Class homeClass) throws MareServiceException {
        return getHome(jndiName, this.ic, homeClass);
    }

    /**
     * Obtiene un HomeInterface de un EJB.
     * @param   objeto Context con las opciones necesarias para realizar la conexion
     * @param   nombre jndi del EJB a retornar
     * @param   clase de la interfaz generica del Home (Ejem: ProvisionHome.class)
     * @throws  se produce algun error.
     */
    public EJBHome getHome(String jndiName, Context context,
                           Class homeClass) throws MareServiceException {
                             
        // Remote lookups fail here before init, when this.ic is still null.
        if (!isInitialized()) throw new MareServiceException("El servicio localizador de EJB no ha sido inicializado.");

        try {
            return this.ejbFactory.getHomeInterface(jndiName, context, homeClass);
        } catch (NamingException nex) {
            nex.printStackTrace();
            // Every failure reaches the caller as a MareServiceException carrying the original
            // exception as its cause.
            throw new MareServiceException(nex);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MareServiceException(ex);
        }

    }

    /**
     * Obtiene un LocalHomeInterface de un EJB.
     * @param   nombre jndi del EJB a retornar
     * @throws  se produce algun error.
     */
    public EJBLocalHome getLocalHome(String jndiName) throws MareServiceException {
        try {
            // No lock check and no use of this.ic: a new default InitialContext is used each time,
            // so this works before init and after shutdown.
            return this.ejbFactory.getLocalHomeInterface(jndiName);
        } 
        catch (NamingException nex) {
            throw new MareServiceException(nex);
        } 
        catch (Exception ex) {
            throw new MareServiceException(ex);
        }   

    }

    /**
     * Inicializa el servicio
     * @param Objeto de configuracion
     */
    public void init(Configuration conf, MareTopic topic) throws MareException {
        try {
            String useContext = conf.getString("inheritContext");
            MareDebug.write("[EJBLocator] - Heredando contexto: " + useContext);

            // "1" or "true" in any case inherits the container's default environment. Any other
            // value, or none, builds the context from the configuration plus the topic's
            // credentials when a topic is given.
            if (useContext != null &&
                ("1".equals(useContext) || "true".equalsIgnoreCase(useContext))) {
                this.ic = new InitialContext();
            } else {
                MareCredentials credentials = null;

                if (topic != null) {
                    credentials = topic.getCredentials();
                }
                
                Hashtable ht = ServicesHelper.getContextParameters(conf, credentials);
                this.ic = new InitialContext(ht);
            }
            
            // Unlocked only after the context was built; a NamingException leaves the previous
            // state unchanged.
            this.locked = false;
            
        } 
        catch (NamingException nex) {
            nex.printStackTrace();
            throw new MareException("NamingException al crear el initialContext en EJBLocator");
        }

    }

    public boolean isInitialized() {
        return !this.locked;
    }

    /**
     * Apagamos el servicio.
     */
    public void shutdown() {
        this.locked = true;
        // The factory cache is static, so this empties it for every EJBLocator and EJBHomeFactory,
        // not only this one.
        this.ejbFactory.initialice();
    }
}
