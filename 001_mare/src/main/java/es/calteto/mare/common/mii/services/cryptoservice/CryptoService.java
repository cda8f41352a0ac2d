package es.calteto.mare.common.mii.services.cryptoservice;

import cryptix.provider.Cryptix;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mii.IMareService;
import es.calteto.mare.common.mii.MareTopic;

import java.security.Security;

import org.apache.commons.configuration.Configuration;

import xjava.security.Cipher;

/**
 * Registers the Cryptix provider on init so Cipher.getInstance can resolve its algorithm names.
 * locked only tracks shutdown, so isInitialized() is true from construction until shutdown().
 */
public class CryptoService
    implements IMareService
{

	protected Configuration conf;
	protected boolean locked = false;


	/**
	* Factory method para obtener un objeto Cipher
	* En esta implementación se cargan las librerías de Cryptix, 
	* para utilizar los algoritmos DES, MD5, etc... 
	*
	* @return Un objeto Cipher
	*/
	public Cipher getCipherInstance(String algoritmo) throws MareException
    {
		Cipher cipher=null;
		try
        {
			// Names are resolved by the Cryptix provider that init registers: the JDK's own
			// providers answer names such as DES first, with classes that are not Cryptix ciphers.
			cipher = Cipher.getInstance(algoritmo, "Cryptix");
		}
        catch (Exception ex)
        {
			ex.printStackTrace();
			throw new MareException("Problema al cargar el proveedor de criptografía",ex);
		}
		return cipher;

	}

	/**
	 * Inicializa el servicio
	 * @param conf Es la configuración del servicio
	 */	  
    public void init(Configuration conf, MareTopic topic)
        throws MareException
    {
		try 
        {
			this.conf=conf;
			this.locked=false;
			// Security.addProvider acts JVM-wide and is ignored when a provider with the same name
			// is already installed.
			Security.addProvider(new Cryptix());
		}
        catch (Exception ex)
        {
			ex.printStackTrace();
			throw new MareException("Problema al cargar el servicio de criptografía",ex);
		}

    }

    public boolean isInitialized()
    {
      return !locked;
    }

    public void shutdown()
    {
      locked=true;
    }

}
