package es.calteto.mare.enterprise;

import es.calteto.mare.common.dto.IMareDTO;
import es.calteto.mare.common.dto.MareDTO;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mln.MareBusinessID;
import es.calteto.mare.enterprise.mln.BusinessFacade;
import es.calteto.mare.enterprise.mln.BusinessFacadeHome;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Arranca el contenedor EJB embebido con la configuracion de MareConfigurationRoot/container.properties
 * y ejecuta un proceso de negocio a traves de BusinessFacade.
 * Uso: MareLauncher businessId [clave=valor ...]
 */
public class MareLauncher {

	private static Context context;

	/**
	 * Arranca el contenedor una sola vez por JVM y devuelve su contexto.
	 */
	public static synchronized Context start() throws Exception {
		if (context == null) {
			Properties props = new Properties();
			FileInputStream in = new FileInputStream(new File(MareMii.getConfigurationPath(), "container.properties"));
			props.load(in);
			in.close();
			context = new InitialContext(props);
		}
		return context;
	}

	public static void main(String[] args) throws Exception {
		MareDTO input = new MareDTO();
		for (int i = 1; i < args.length; i++)
			input.addProperty(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		BusinessFacadeHome home = (BusinessFacadeHome) PortableRemoteObject.narrow(
				start().lookup("BusinessFacadeRemoteHome"), BusinessFacadeHome.class);
		BusinessFacade facade = home.create();
		IMareDTO output = facade.execute(input, new MareBusinessID(args[0]));
		System.out.println(output);
		context.close();
	}
}
