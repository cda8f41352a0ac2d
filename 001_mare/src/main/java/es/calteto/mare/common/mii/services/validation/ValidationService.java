package es.calteto.mare.common.mii.services.validation;

import es.calteto.mare.common.mii.IMareService;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.services.MareServiceException;
import es.calteto.mare.common.mii.services.logging.LoggingService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorResources;
import org.xml.sax.SAXException;

/**
 * This is a harness for validations Interface must be implemented 
 *
 */
public class ValidationService implements IMareService {

	/**
	 * Shared by all instances. It is set by initValidation from the logging service and cleared by
	 * shutdown, so it can be null whenever the logging lookup failed or any instance has shut
	 * down.
	 */
	private static Log log = null;
	
	
	protected MareTopic mareTopic = null;	
	protected HashMap cache;
	protected Configuration conf;
		
//	la entrada o el fichero xml
	protected InputStream in;
// Objeto validador que guardara las validaciones availables...
	protected Validator validator;
	
	/**
	 * Guards every log call so that a null log is never dereferenced.
	 */
	protected boolean logActivated;
	
	public ValidationService() {
		
		this.conf = null;
		this.cache = null;
		in = null;
		validator=null;
		logActivated=false;
		
	}

/**
 * Given the id of a validation get the validator initialized and ready to go
 *
 * 
 * @param   ValidationID configuration key of the validation xml file
 * @param   beanToValidate bean to validate
 * 
 */	
	public Validator getInstancebyValidation(String ValidationID,Object beanToValidate) throws MareServiceException{

			if (logActivated) {
				log.debug("Trying validation for " + ValidationID
						+ " located at " + conf.getString("rootPath")
						+ conf.getString(ValidationID));
			}
	
		ValidatorResources resources;
			// The file path is rootPath followed directly by the value under ValidationID, with no
			// separator added. rootPath must therefore end with one: "/conf/" plus "user.xml"
			// gives "/conf/user.xml".
			try{
			in = new FileInputStream(conf.getString("rootPath") +  conf.getString(ValidationID));

				// The rules file is parsed here. File, read and XML parse failures all become
				// MareServiceException carrying only the message.
				resources= new ValidatorResources(in);
							
			}
			catch (FileNotFoundException ex){
				throw new MareServiceException(ex.getLocalizedMessage());
			}
			catch (IOException e)
			{throw new MareServiceException(e.getLocalizedMessage());	}
			catch (SAXException e)
			{throw new MareServiceException(e.getLocalizedMessage());}
			
			
			// "ValidateBean" must match a form name in the loaded rules file. The new validator
			// also replaces the field that isInitialized reads.
			validator = new Validator(resources,"ValidateBean");
			// Validation routines receive the object under test through Validator.BEAN_PARAM.
			validator.setParameter(Validator.BEAN_PARAM,beanToValidate);
			return validator;
	 
	}
	
/**
 * Given an xml file name get the validator initialized and ready to go
 *
 * 
 * @param   ValidationXML xml file name
 * @param   beanToValidate bean to validate
 * 
 */			
	public Validator getInstancebyXML(String ValidationXML,Object beanToValidate) throws MareServiceException {

		// Only a case-insensitive "true" allows arbitrary file names, and any other value is
		// refused. A missing key makes getString return null, which throws NullPointerException
		// here instead of the permission error.
		if ( conf.getString("userCanSpecifyValidations").equalsIgnoreCase("true")){
			
				if (logActivated) {
					log.debug("Trying validation from XML file for " + ValidationXML
							+ " located at " + conf.getString("rootPath")
							+ ValidationXML);
		}
		ValidatorResources resources;
				// Same path rule as above: ValidationXML is appended directly to rootPath.
				try{
				in = new FileInputStream(conf.getString("rootPath") + ValidationXML);
				resources= new ValidatorResources(in);
								
				}
				catch (FileNotFoundException ex){
					throw new MareServiceException(ex.getLocalizedMessage());
				}
				catch (IOException e)
				{throw new MareServiceException(e.getLocalizedMessage());	}
				catch (SAXException e)
				{throw new MareServiceException(e.getLocalizedMessage());}
				
				
				validator = new Validator(resources,"ValidateBean");
				validator.setParameter(Validator.BEAN_PARAM,beanToValidate);
				return validator;
			} else
		{throw new MareServiceException("Yo have no perms to use this method, sorry");}
	 
	}

/**
 * This is necessary to comply with the IMareService interface
 *
 * 
 * @param   conf service configuration
 * @param   topic topics required to talk to other services
 * 
 */	
	public void init(Configuration conf, MareTopic topic) throws MareServiceException {
		mareTopic = topic;
		this.conf = conf;
		this.cache = new HashMap();

		// validator stays null until a getInstance method has run, so a fresh instance always
		// looks up the logging service here.
		if (!isInitialized())
			initValidation();
	}
	
	
	public void initValidation() {
			MareTopic logTopic = new MareTopic("LoggingService");
		try {
			
			// Any failure here, a missing logging service included, is swallowed and leaves
			// logActivated false.
			log = ((LoggingService) MareMii.getService(logTopic)).getMareLog();
			log.debug("Validation Service Initialized");
			logActivated=true;
		
		
		} catch (Exception e) {
			logActivated=false;
		
		}
	}
	public boolean isInitialized() {

		return (validator != null);
	}

	public void shutdown() {
		this.conf = null;
		this.cache = null;
		this.mareTopic = null;

		// log is static, so clearing it affects every ValidationService instance.
		log = null;

		this.in = null;

		this.validator = null;

	}
}
