package es.calteto.mare.common.mii.services.jms;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.log.MareDebug;
import es.calteto.mare.common.mii.IMareService;
import es.calteto.mare.common.mii.MareCredentials;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.helper.ServicesHelper;
import es.calteto.mare.common.mii.services.MareServiceException;
import es.calteto.mare.common.mre.IExternalMessage;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.configuration.Configuration;

/**
 * Service locator for the JMS environment.
 */
public class JMSLocator implements IMareService {
	/**
	 * Property names for a message business id and DTO. initDefaults sets them at construction;
	 * they are public so callers can replace them.
	 */
	public String MARE_BUSINESS_ID_PROPERTY;
	public String MARE_DTO_PROPERTY;
	protected TopicConnection connection = null; //Topic
	protected Context ic = null;
	/**
	 * True from construction until init runs, and again after shutdown. Every session and send
	 * method checks it first and throws MareServiceException while it is set.
	 */
	protected boolean locked; //service lock/unlock functionality
	protected ObjectMessage message = null; //Topic
	protected TopicPublisher publisher = null; //Topic
	protected QueueConnection qConnection = null; //Queue
	protected QueueConnectionFactory qFactory = null; //Queue
	protected QueueSession qSession = null; //Queue
	protected Queue queue = null; //Queue
	protected QueueSender sender = null; //Queue
	protected TopicSession session = null; //Topic
	protected TextMessage textMessage = null; //Topic and Queue
	protected Topic topic = null; //Topic
	protected TopicConnectionFactory topicFactory = null; //Topic
/**
 * Sets the default message property names.
 */
private void initDefaults() {
	//default property name used to indentify a message business id (ex. mareRequest)  
	MARE_BUSINESS_ID_PROPERTY = "MareBusinessID";
	//default property name used to retrieve the messaging dto (ex message)
	MARE_DTO_PROPERTY = "DTO";
} 

/**
 * Starts locked with no JNDI context or connections, so init must run before any session is
 * created or any message is sent.
 */
public JMSLocator(){
	initDefaults();
	ic = null;
	topicFactory = null;
	connection = null;
	session = null;
	topic = null;
	publisher = null;
	qFactory = null;
	qConnection = null;
	qSession = null;
	queue = null;
	sender = null;
	message = null;
	textMessage = null;
	locked = true;
}
/**
 * Answer a queue session created with the parameters transaction and ackMode.
 * If the service is not initialized an exception is thrown.
 * @return javax.jms.QueueSession
 */
public QueueSession createQueueSession(boolean TX, int type) throws java.lang.Exception {
	if(!isInitialized()) {
		throw new MareServiceException("El servicio de JMS no ha sido inicializado.");
	}
	// Each call returns a new session that the caller owns. The session cached in the qSession
	// field for the queue* methods is left untouched.
	return qConnection.createQueueSession(TX, type);
}
/**
 * Answer a topic session created with the parameters transaction and ackMode.
 * If the service is not initialized an exception is thrown.
 * @return javax.jms.TopicSession
 */
public TopicSession createSession(boolean TX, int type) throws java.lang.Exception {
	if(!isInitialized()) {
		throw new MareServiceException("El servicio de JMS no ha sido inicializado.");
	}
	// Each call returns a new session that the caller owns. The session cached in the session
	// field for the publish* methods is left untouched.
	return connection.createTopicSession(TX, type);
}
/**
 * Initialize the service.
 */
public void init(Configuration conf, MareTopic topic) throws MareException{
	 
	try{
		 
		String useContext = conf.getString("inheritContext");
		MareDebug.write("[JMSLocator] - Heredando contexto: " + useContext);
		
		// An inheritContext of "true" in any case, or "1", uses the no-argument InitialContext,
		// which takes its environment from the JVM. A missing key builds the environment from this
		// configuration and the topic credentials.
		if((useContext!=null)&&(("1").equals(useContext)||("true").equalsIgnoreCase(useContext))){
			//Inicializador por defecto
			ic = new InitialContext();
		}else{
			//Inicializador sobre los parametros de configuracion
			MareCredentials credentials = null;
			// Without a topic, the credentials are passed on as null.
			if(topic != null){
				credentials = topic.getCredentials();
			}
			Hashtable ht = ServicesHelper.getContextParameters(conf, credentials);
			ic = new InitialContext(ht);
		}
		// The factory JNDI names come from topicConnectionFactoryMRE and
		// queueConnectionFactoryMRE. Both connections log in with the topic's user name and
		// password; without a topic, with the factory's default identity.
		topicFactory = (TopicConnectionFactory)ic.lookup(conf.getString("topicConnectionFactoryMRE"));
		qFactory = (QueueConnectionFactory)ic.lookup(conf.getString("queueConnectionFactoryMRE"));
		if (topic != null) {
			connection = topicFactory.createTopicConnection( topic.getCredentials().getUser().getName(), topic.getCredentials().getPassword().toString());
			qConnection = qFactory.createQueueConnection(topic.getCredentials().getUser().getName(), topic.getCredentials().getPassword().toString() );
		} else {
			connection = topicFactory.createTopicConnection();
			qConnection = qFactory.createQueueConnection();
		}
		// Starting a connection only governs delivery to consumers. Sending and publishing work on
		// a connection that has not been started.
		qConnection.start();
		// Unlocked only once both connections exist.
		locked = false;
	}catch(NamingException nex){
		// Naming and JMS failures are wrapped in MareException with the cause kept.
		nex.printStackTrace();
		throw new MareException("NamingException al crear el initialContext del jms", nex);
	}
		catch(JMSException jmsex){
			jmsex.printStackTrace();
			throw new MareException("jmsException al crear la conexión sobre el initialContext", jmsex);
		}
}
/**
 * Answer true if the the service has been initialized.
 * @return boolean
 */
public boolean isInitialized() {
	return !locked;
}
/**
 * Publish a externalMessage message in the topic with the name nameTopic
 * @param nameTopic java.lang.String - topic where the message will be published. The topic must be defined through the enviroment configuration file.
 * @param externalMessage es.calteto.mare.common.mre.IExternalMessage
 * @exception MareServiceException - occurs when the service is not initialize, an exception is throws to signal the condition.
 */
public void publishExternalMessage(String nameTopic, IExternalMessage externalMessage ) throws Exception {
	if ( !isInitialized() ) throw new MareServiceException("El servicio de JMS no ha sido inicializado.") ;
	// The topic is looked up by JNDI name on every call. The topic session is created once,
	// non-transacted with automatic acknowledgement, and then reused. A new publisher is made per
	// call and closed once the message is out.
	topic = (Topic)ic.lookup( nameTopic );
	if(session == null) session = createSession(false, Session.AUTO_ACKNOWLEDGE);
	publisher = session.createPublisher( topic );
	message = session.createObjectMessage();
	// setObject accepts IExternalMessage, so it is Serializable. It travels as the message body.
	message.setObject( externalMessage) ;
	publisher.publish( message );
	publisher.close();
}
/**
 * Publish a object message in the topic with the name nameTopic
 * @param nameTopic java.lang.String - topic where the message will be published. The topic must be defined through the enviroment configuration file.
 * @param propertyName java.lang.String
 * @param messageBody java.lang.Object
 * @exception MareServiceException - occurs when the service is not initialize, an exception is throws to signal the condition.
 */
public void publishObjectMessage(String nameTopic, String propertyName, Object messageBody) throws java.lang.Exception {
	if(!isInitialized()) {
		throw new MareServiceException("El servicio de JMS no ha sido inicializado.");
	}
	topic = (Topic)ic.lookup(nameTopic);
	if (session == null) {
		session = createSession(false, Session.AUTO_ACKNOWLEDGE);
	}
	publisher = session.createPublisher(topic);
	message = session.createObjectMessage();
	// messageBody goes in as a named property, not as the body, which stays empty. JMS accepts
	// only boxed primitives and String here: an Integer works, but a List throws
	// MessageFormatException.
	message.setObjectProperty(propertyName, messageBody);
	publisher.publish(message);
	publisher.close();
}
/**
 * Publish a text message in the topic with the name nameTopic
 * @param nameTopic java.lang.String - topic where the message will be published. The topic must be defined through the enviroment configuration file.
 * @param messageBody java.lang.String
 * @exception MareServiceException - occurs when the service is not initialize, an exception is throws to signal the condition.
 */
public void publishTextMessage(String nameTopic, String messageBody) throws Exception {
	if(!isInitialized()) {
		throw new MareServiceException("El servicio de JMS no ha sido inicializado.");
	}
	topic = (Topic)ic.lookup(nameTopic);
	if(session == null) {
		session = createSession(false, Session.AUTO_ACKNOWLEDGE);
	}
	publisher = session.createPublisher(topic);
	textMessage = session.createTextMessage();
	textMessage.setText(messageBody);
	publisher.publish(textMessage);
	publisher.close();
}
/**
 * Add an external message to the queue with the name queue
 * @param queue java.lang.String - queue where the message will be sent. The queue must be defined through the enviroment configuration file.
 * @param externalMessage es.calteto.mare.common.mre.IExternalMessage
 * @exception MareServiceException - occurs when the service is not initialize, an exception is throws to signal the condition.
 */
public void queueExternalMessage(String queue, IExternalMessage externalMessage) throws java.lang.Exception {
	if (!isInitialized()) {
		throw new MareServiceException("El servicio de JMS no ha sido inicializado.");
	}
	// this.queue is needed because the parameter hides the field. Each call overwrites the field
	// with the looked-up destination.
	this.queue = (Queue) ic.lookup(queue);
	// The queue session is created once on first use and shared by all queue* methods. A new
	// sender is made per call and closed once the message is out.
	if (qSession == null) {
		qSession = createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
	}
	sender = qSession.createSender(this.queue);
	message = qSession.createObjectMessage();
	message.setObject( externalMessage);
	sender.send(message);
	sender.close();
}
/**
 * Add an object message to the queue with the name queue
 * @param queue java.lang.String - queue where the message will be sent. The queue must be defined through the enviroment configuration file.
 * @param propertyName java.lang.String
 * @param messageBody java.lang.Object
 * @exception MareServiceException - occurs when the service is not initialize, an exception is throws to signal the condition.
 */
public void queueObjectMessage(String queue, String propertyName, Object messageBody) throws java.lang.Exception {
	if (!isInitialized()) {
		throw new MareServiceException("El servicio de JMS no ha sido inicializado.");
	}
	this.queue = (Queue) ic.lookup(queue);
	if (qSession == null) {
		qSession = createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
	}
	sender = qSession.createSender(this.queue);
	message = qSession.createObjectMessage();
	// As in publishObjectMessage, the value is stored as a property, so it is limited to boxed
	// primitives and String.
	message.setObjectProperty(propertyName, messageBody);
	sender.send(message);
	sender.close();
}
/**
 * Add a text message to the queue with the name queue
 * @param queue java.lang.String - queue where the message will be sent. The queue must be defined through the enviroment configuration file.
 * @param messageBody java.lang.String
 * @exception MareServiceException - occurs when the service is not initialize, an exception is throws to signal the condition.
 */
public void queueTextMessage(String queue, String messageBody) throws java.lang.Exception {
	if (!isInitialized()) {
		throw new MareServiceException("El servicio de JMS no ha sido inicializado.");
	}
	this.queue = (Queue) ic.lookup(queue);
	if (qSession == null) {
		qSession = createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
	}
	sender = qSession.createSender(this.queue);
	textMessage = qSession.createTextMessage();
	textMessage.setText(messageBody);
	sender.send(textMessage);
	sender.close();
}
/**
 * Shutdown the service.
 */
public void shutdown() {
	// The connections are closed, with their sessions, and the references dropped, so after a later
	// init the publish and queue methods create fresh sessions. Until then every call fails the
	// initialization check.
	locked = true;
	try {
		if (connection != null) connection.close();
		if (qConnection != null) qConnection.close();
	} catch (JMSException jmsex) {
		jmsex.printStackTrace();
	}
	session = null;
	connection = null;
	qSession = null;
	qConnection = null;
}
}
