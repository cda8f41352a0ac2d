package es.calteto.mare.common.mii.services.mailservice;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mii.IMareService;
import es.calteto.mare.common.mii.MareTopic;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.configuration.Configuration;

/**
 *  Service for sending plain text e-mail through an SMTP host. 
 */
public class MailService implements IMareService {
	protected String from ;
	protected String hostName ;
	/**
	 * Locked until init sets the host and sender. sendMessage does not check this flag.
	 */
	protected boolean locked = true;

public MailService() {
	super();
}
/**
 * Answer the value associated with the property specified "from" address.
 * @return java.lang.String
 */
public String getFrom() {
	return from;
}
/**
 * Answer the value associated with the property specified "hostName".
 * @return java.lang.String
 */
public String getHostName() {
	return hostName;
}
/**
 * Initialize the service.
 */
public void init(Configuration conf, MareTopic topic) throws MareException{
		// The values are read once here; setHostName and setFrom can change them later.
		locked = false;
		setHostName( conf.getString("hostName")) ;
		setFrom( conf.getString("from")) ;               
}
/**
 * Answer true if the the service has been initialized.
 * @return boolean
 */
public boolean isInitialized() {
return !locked;
}
/**
 * Sending a message with the following infomation:
		// From: <sender-e-mail>
		// To: <recipient-e-mail>
		// Subject: <message-subject>
		// Message Body
 * @param to java.lang.String
 * @param subject java.lang.String
 * @param body java.lang.String
 * @exception es.calteto.mare.common.exception.MareException - occurs when a exception throws in the
 * sending process
 */
public void sendMessage(String to, String subject, String body)  throws MareException {
	try {
		boolean debug = false;
		boolean sendmultipart = false ;
		
		// create some properties and get the default Session
		Properties props = new Properties();
		props.put("mail.smtp.host", getHostName());
		// A new session per message, so it takes the service's current SMTP host.
		Session session = Session.getInstance(props, null);
		session.setDebug(debug);
		
		// create a message
		Message msg = new MimeMessage(session);
		InternetAddress fromIA = new InternetAddress(getFrom()) ;
		msg.setFrom(fromIA);	
		// The to string must hold exactly one address; a list of several throws AddressException.
		InternetAddress[] address = {new InternetAddress(to)};
		msg.setRecipients(Message.RecipientType.TO, address);		
		msg.setSubject(subject);
		
		if (!sendmultipart) {
			// The body is sent as a single text/plain part.
			msg.setContent(body, "text/plain");
		} else {
			// Create and fill parts
			MimeBodyPart mbp1 = new MimeBodyPart();
			mbp1.setContent(msg, "text/plain");
			MimeBodyPart mbp2 = new MimeBodyPart();
			mbp2.setContent(msg, "text/plain");
			
			// Create the Multipart.  Add BodyParts to it.
			Multipart mp = new MimeMultipart();
			mp.addBodyPart(mbp1);
			mp.addBodyPart(mbp2);
			
			// Set Multipart as the message's content
			msg.setContent(mp);
		}
		
		// Transport.send connects to the SMTP host, sends the message and closes the connection in
		// one call.
		Transport.send(msg);
		return ;
	} catch(AddressException e){
		// AddressException extends MessagingException, so this handler must stay before the
		// general one. Invalid from or to addresses end up here.
		e.printStackTrace(); 
		throw new MareException("AddressException al crear la direccion from o to del mail", e) ;		
	}catch(MessagingException e){
		// Other failures, including SMTP connection or send errors, are wrapped with the cause
		// kept.
		e.printStackTrace(); 
		throw new MareException("MessagingException: Error estableciendo el cuerpo del mensaje", e) ;		
	}
}
/**
 * Method used to set the value associated with the property specified "from".
 * @param from java.lang.String
 */
public void setFrom(String from) {
	this.from = from;
}
/**
 * Method used to set the hostSMTPNameServer with the value specified by hostName parameter
 * @param hostName java.lang.String
 */
public void setHostName(String hostName) {
	this.hostName = hostName;
}
/**
 * Shutdown the service.
 */
public void shutdown() {
	// After shutdown the host and sender stay cleared until init runs again.
	locked = true;
	 hostName = null ;
	 from = null;
}
}
