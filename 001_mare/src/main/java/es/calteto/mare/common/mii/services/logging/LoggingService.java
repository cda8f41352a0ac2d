package es.calteto.mare.common.mii.services.logging;

import es.calteto.mare.common.log.MareDebug;
import es.calteto.mare.common.mii.IMareService;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.services.MareServiceException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

/**
 *  LoggingService help to initialize logging functionality based on apache loging framework.
 *  An default log will be create with the name defined in the configuration property file.
 *  Instances of Log are created as follows:
 *  - using LogFactory such as: 
 -          Log log = LogFactory.getLog(ClassName.class)   // or 
 -          Log log = LogFactory.getLog("log name")
 *  - using LoggingService such as:
 -          getMareLog()                    // returns the mare default log
 -          getMareLog(String logName)      // returns the log specified by the logName
 *  
 *  The service is based totally on log4j, further information can be obtained from the log4j documentation. 
 *   
 */
public class LoggingService implements IMareService{
	/**
	 * Both fields are static, so all instances share one log and one name. Initializing any
	 * instance makes isInitialized true for all of them.
	 */
	private static Log log = null; 
	private static String mareLog;

public LoggingService() {
        super();
}
/**Returns the default MARE log
 * 
 * @return Log
 */
public Log getMareLog(){
      log = getMareLog(mareLog);
	return log;
}
/**
 * Answer the commons logging log with the given name, obtained through LogFactory.
 * @return org.apache.commons.logging.Log
 * @param defaultLogName java.lang.String
 */
public Log getMareLog( String defaultLogName ) {
	return  LogFactory.getLog( defaultLogName );
}
/**
 * Initialize the service.
 */
public void init(Configuration conf, MareTopic topic) throws MareServiceException{
	// Once log is set, init does nothing. After shutdown clears it, a new init configures log4j
	// again.
	if(!isInitialized()){
            initLog(conf) ;                    
            // Assigning log here is what marks the service as initialized.
            log = getMareLog();			
	}   
}
/**
 * Private method.
 * Initialize the log system
 * @param conf
 */
private void initLog(Configuration conf) {
      MareDebug.write("[LogginService] - Inicializando Servicio Logging");
      String ficheroConfLog4J = conf.getString("Log4JConfigurationFile") ;
      // Without a Log4JConfigurationFile, log4j is not configured here and no log name is chosen.
      if (ficheroConfLog4J != null && !ficheroConfLog4J.equalsIgnoreCase("")) {
            MareDebug.write("[LogginService] - Usando fichero: "+ System.getProperty("MareConfigurationRoot") + System.getProperty("file.separator") + ficheroConfLog4J );
            String delay = conf.getString("delay");
			String nombreLog = conf.getString("logName");
			// A missing or blank logName falls back to MareLog.
			if (nombreLog == null || nombreLog.trim().length() == 0) {
				mareLog = "MareLog";
			} else {
				mareLog = nombreLog;
			}
			MareDebug.write("[LogginService] - LogName 2: " + mareLog);
			
			// delay is the watch interval in milliseconds. A missing, non-numeric or zero value
			// leaves 0, which selects 10000. For example, "5000" rechecks the file every 5 s and
			// "abc" every 10 s.
			int delayValue = 0;
			try {
			    delayValue = (new Integer(delay)).intValue() ;
			}catch(Exception e) {			   
			}
              // The file path is the MareConfigurationRoot system property, the platform file
              // separator and the file name. log4j reloads the file when it changes.
              if (delayValue == 0) 				 
                    PropertyConfigurator.configureAndWatch( System.getProperty("MareConfigurationRoot") + System.getProperty("file.separator") + ficheroConfLog4J, 10000);
              else 
                    PropertyConfigurator.configureAndWatch( System.getProperty("MareConfigurationRoot") + System.getProperty("file.separator") + ficheroConfLog4J, delayValue);
      }
}
/**
 * Answer true if the the service has been initialized.
 * @return boolean
 */
public boolean isInitialized() {
	return log != null ;
}
/**
 * Shutdown the service.
 */
public void shutdown() {
	log = null ;
}
}
