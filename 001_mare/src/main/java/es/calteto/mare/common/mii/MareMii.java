package es.calteto.mare.common.mii;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.log.MareDebug;

import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.CombinedConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.DefaultConfigurationBuilder;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.commons.configuration.tree.NodeCombiner;
import org.apache.commons.configuration.tree.UnionCombiner;

/**
 * Clase que se encarga de cargar todos los servicios de MARE. Carga los
 * servicios definidos en el archivo de configuracion de MARE, cada uno con la
 * configuracion definida para el servicio.
 */
public class MareMii implements IMareServiceLocator {

	/**
	 * Parsed addfile properties, keyed by trimmed file name. Entries are never removed, and
	 * restart keeps them.
	 */
	private static Hashtable propertiesCache = new Hashtable();
	
	/**
	 * Nombre de los servicios en el archivo de configuración
	 */
	public static final String SERVICE_ACTIVATOR = "ActivatorService";

	public static final String SERVICE_CALIPSO = "CalipsoService";

	public static final String SERVICE_DB = "JDBCService";

	public static final String SERVICE_EJBLOCATOR = "EJBLocator";

	public static final String SERVICE_ENGINE = "EngineService";

	public static final String SERVICE_ENGINEFACTORY = "EngineFactoryService";
	
	public static final String SERVICE_JMSLOCATOR = "JMSLocator";

	public static final String SERVICE_LOGGING = "LoggingService";

	public static final String SERVICE_MAIL = "MailService";

	public static final String SERVICE_MGC = "Configuration";

	public static final String SERVICE_MGU = "MGUService";

	public static final String SERVICE_MSO = "MSOService";

	public static final String SERVICE_RULE = "RuleService";

	public static final String SERVICE_SCHEDULING = "SchedulingService";

	public static final String SERVICE_SCRIPTING = "ScriptingService";

	public static final String SERVICE_VALIDATION = "ValidationService";

	public static final String SERVICE_VFS = "VFSService";

	public static final String SERVICE_XML = "XMLService";

	// Prefijo de servicios en el archivo de configuracion
	private static String prefijo_servicios = "services.";

	/**
	 * Only services named in cacheableService are kept here. Any other service is instantiated and
	 * initialized anew on every getService call.
	 */
	private static final Hashtable<String, IMareService> cachedServices;

	private static final Set<String> cacheableService;

	static {
		cachedServices = new Hashtable<String, IMareService>();
		cacheableService = new HashSet<String>();
		cacheableService.add(SERVICE_DB);
		cacheableService.add(SERVICE_ENGINEFACTORY);
		cacheableService.add(SERVICE_LOGGING);
		cacheableService.add(SERVICE_MGC);
	}

	/**
	 * Path base de la configuracion, tomado de la propiedad de sistema o de la
	 * variable de entorno MareConfigurationRoot.
	 */
	public static final String basePath = System.getProperty("MareConfigurationRoot") == null
			? System.getenv("MareConfigurationRoot")
			: System.getProperty("MareConfigurationRoot");
	
	private static CombinedConfiguration mcc;

	/**
	 * Constructor para crear un objeto desde adentro del mismo MARE.
	 */
	private MareMii() {
		super();
	}

	/**
	 * Metodo que devuelve el path base de la configuracion de MARE
	 * 
	 * @return un String con el path
	 */
	public static String getConfigurationPath() {
		return MareMii.basePath;
	}

	/**
	 * Metodo que devuelve el servicio asociado a un Topic.
	 * 
	 * @param topic
	 *            El Topic del que se desea obtener el servicio.
	 * @return El servicio.
	 */
	public static IMareService getService(MareTopic topic)
			throws MareMiiServiceNotFoundException {

		// init may call back into getService for the logging service. mcc is already set by then,
		// so the recursion stops there.
		init();

		MareDebug.write("[MareMii] - Topic for initialize: "
				+ topic.getServiceName());

		String nombreServicio = null;

		IMareService service = cachedServices.get(topic.getServiceName());

		Configuration confServicio = null;

		if (service == null) {
			MareDebug.write("[MareMii] - El servicio no se escuentra cacheado: "
					+ topic.getServiceName());

			try {

				nombreServicio = topic.getServiceName();

				if (nombreServicio == null || nombreServicio.equalsIgnoreCase(""))
					throw new MareMiiServiceNotFoundException(
							"[MareMii] - MareTopic no válido. El nombre del tópico es blanco o null");

				MareDebug.write("[MareMii] - Buscando servicio: "
						+ nombreServicio);

				// The class name is read from the service's own subset before the addfile merge,
				// so "class" must be set in the main configuration.
				confServicio = getServiceConfiguration(nombreServicio);
				String nombreClase = getImplementingClass(confServicio);
				MareDebug.write("[MareMii] - Obteniendo clase del servicio: "
						+ nombreClase);
				confServicio = loadOptionalConfiguration(confServicio);
				// Loaded through the thread context class loader. The class needs an accessible
				// no-argument constructor and must implement IMareService, or a ClassCastException
				// propagates unwrapped.
				service = (IMareService) Thread.currentThread()
						.getContextClassLoader().loadClass(nombreClase)
						.newInstance();
				MareDebug.write("[MareMii] - Creacion de clase del servicio: "
						+ service);
				service.init(confServicio, topic);

				// Cached only after init succeeds, so a failed init is retried on the next call.
				if (cacheableService.contains(topic.getServiceName()))
					cachedServices.put(topic.getServiceName(), service);
				

				MareDebug.write("[MareMii] - Servicio inicializado");

			} catch (ClassNotFoundException classNotFoundException) {
				throw new MareMiiServiceNotFoundException(
						"[MareMii] - La clase asociada al servicio "
								+ nombreServicio + " no se encuentra");
			} catch (IllegalArgumentException illegalArgumentException) {
				throw new MareMiiServiceNotFoundException(
						"[MareMii] - Argumentos en constructor no válidos al llamar al servicio "
								+ nombreServicio);
			} catch (IllegalAccessException illegalAccessException) {
				throw new MareMiiServiceNotFoundException(
						"[MareMii] - Acceso ilegal al llamar al servicio "
								+ nombreServicio);
			} catch (InstantiationException instantiationException) {
				throw new MareMiiServiceNotFoundException(
						"[MareMii] - InstantiationException "
								+ nombreServicio);
			} catch (MareException mex) {
				// Runtime exceptions from init other than IllegalArgumentException pass through
				// unwrapped.
				throw new MareMiiServiceNotFoundException(
						"[MareMii] - El servicio no ha podido ser inicializado",
						mex);
			}
		} else {
			MareDebug.write("[MareMii] - Devolviendo servicio cacheado: " + topic.getServiceName());
		}

		return service;

	}

	/**
	 * Synchronized on the class, so each file is parsed and cached once. Returns the input
	 * unchanged when addfile is empty or no file was added.
	 */
	private static synchronized Configuration loadOptionalConfiguration(
			Configuration confServicio) throws MareMiiServiceNotFoundException {

		MareDebug.write("[MareMii] - Cargando configuracion adicional");

		String[] agregados = confServicio.getStringArray("addfile");
		if (agregados != null && agregados.length > 0) {

			MareDebug.write("[MareMii] - Archivos adicional para cargar: "+ agregados.length);

			int largo = agregados.length;
			NodeCombiner comb = new UnionCombiner();
			CombinedConfiguration salida = new CombinedConfiguration(comb);
			
			boolean agregado = Boolean.FALSE;
			try {

				// Each file must hold at least one key. An empty one makes next() throw
				// NoSuchElementException, which is reported below as a merge error.
				for (int i = 0; i < largo; i++) {

					String archivo = agregados[i].trim();
					PropertiesConfiguration props = null;
					
					if(propertiesCache.get(archivo)==null){
						props = new PropertiesConfiguration(archivo);
						propertiesCache.put(archivo, props);
						MareDebug.write("[MareMii] - Agregando propiedades al cache: "+ archivo);
					}else{
						props = (PropertiesConfiguration) propertiesCache.get(archivo);
						MareDebug.write("[MareMii] - Obteniendo propiedades del cache: "+ archivo);
					}

					/**
					 * Se añade la configuración adicional si su primera clave
					 * no se encuentra ya en la configuración del servicio; la
					 * adicional se añade antes que la del servicio
					 */
					if (!confServicio.containsKey(props.getKeys().next().toString())) {
						salida.addConfiguration(props);
						agregado = Boolean.TRUE;
					}
				}

				if (agregado) {
					// The service configuration goes in last, and only when at least one file was
					// added.
					salida.addConfiguration((AbstractConfiguration) confServicio);
					return salida;
				}

			} catch (Exception e) {
				throw new MareMiiServiceNotFoundException(
						"[MareMii] - Error al combinar las propiedades", e);
			}

		} else
			MareDebug.write("[MareMii] - No hay archivos adicionales a cargar.");

		return confServicio;
	}

	/**
	 * Metodo que devuelve La configuracion correspondiente a un servicio de
	 * MARE
	 * 
	 * @param nombre
	 *            de la configuracion
	 * @return Un objeto "Configuration" con los datos del archivo de
	 *         configuracion para el servicio
	 */
	public static Configuration getServiceConfiguration(String nombre)
			throws MareMiiServiceNotFoundException {
		init();
		MareDebug.write("[MareMii] - Buscando la configuracion de " + nombre);

		// For nombre "JDBCService" this reads the keys under "services.JDBCService", e.g.
		// "services.JDBCService.class".
		Configuration salida = mcc.subset(MareMii.prefijo_servicios + nombre);

		if (salida == null)
			throw new MareMiiServiceNotFoundException("Mii - El servicio "
					+ nombre + " no se encuentra");

		return salida;
	}

	/**
	 * Metodo que obtiene la clase implementadora de un servicio.
	 * 
	 * @param confServicio
	 *            La Configuration del servicio.
	 * @return El nombre de la clase asociada al servicio
	 */
	private static String getImplementingClass(Configuration confServicio)
			throws MareMiiServiceNotFoundException {

		// Whitespace-only values are rejected, but the name is returned as configured, untrimmed.
		String nombreClase = confServicio.getString("class");
		if (nombreClase == null || nombreClase.trim().equals(""))
			throw new MareMiiServiceNotFoundException(
					"[MareMii] - El nombre de clase no es valido:  "
							+ nombreClase);
		return nombreClase;
	}

	/**
	 * Builds the combined configuration lazily on first use. While mcc is set, later calls do
	 * nothing.
	 */
	private static void init() {
		if (mcc == null) {

			DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();
			builder.setReloadingStrategy(new FileChangedReloadingStrategy());

			// Se obtiene la ruta del archivo de configuracion
			String pathBase = System.getProperty("MareConfigurationRoot");
			String archivoConfig = System.getProperty("MareInitFile");

			MareDebug.write("[MareMii] - Cargando MareConfiguration desde: "
					+ pathBase + System.getProperty("file.separator")
					+ archivoConfig);

			// The file is MareConfigurationRoot + separator + MareInitFile, both read from system
			// properties only. For example, "/opt/mare" and "mare.xml" give "/opt/mare/mare.xml"
			// on Unix.
			builder.setFile(new File(pathBase
					+ System.getProperty("file.separator") + archivoConfig));
			
			try {
				mcc = builder.getConfiguration(true);
			} catch (ConfigurationException e) {
				// A load failure leaves mcc null, so the next call tries again.
				throw new RuntimeException("Error al inicializar las propiedades de Mare",e);
			}
			
			// Assigning mcc first lets this nested getService skip the build. A missing logging
			// service is only printed, and the configuration stays loaded.
			try {
				MareMii.getService(new MareTopic(MareMii.SERVICE_LOGGING));
			} catch (MareMiiServiceNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only drops the configuration, which the next call rebuilds. Cached services stay in place
	 * and are not shut down.
	 */
	public static void restart() {
		mcc = null;
	}

}
