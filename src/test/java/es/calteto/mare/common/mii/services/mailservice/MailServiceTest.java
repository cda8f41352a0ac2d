package es.calteto.mare.common.mii.services.mailservice;

import static org.junit.Assert.*;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;

import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** MailService (conf/services/others.properties) sends to an SMTP server on 127.0.0.1:25. */
public class MailServiceTest {

	@Test
	public void sendsMessagesOverSmtp() throws Exception {
		// Host and port must match those the service is configured with, since sendMessage takes
		// no server address.
		GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			MailService mail = (MailService) MareMii.getService(new MareTopic(MareMii.SERVICE_MAIL));
			mail.sendMessage("ana@localhost", "Pedido 1", "Su pedido ha salido");
			mail.sendMessage("luis@localhost", "Pedido 2", "Su pedido ha llegado");
			// waitForIncomingEmail returns false unless two messages have arrived within five
			// seconds.
			assertTrue(smtp.waitForIncomingEmail(5000, 2));
			MimeMessage[] got = smtp.getReceivedMessages();
			assertEquals(2, got.length);
			// The sender comes from the service's configuration; sendMessage is given no from
			// address.
			assertEquals("mare@localhost", got[0].getFrom()[0].toString());
			assertEquals("ana@localhost", got[0].getAllRecipients()[0].toString());
			assertEquals("Pedido 1", got[0].getSubject());
			assertEquals("Su pedido ha salido", GreenMailUtil.getBody(got[0]).trim());
			assertEquals("luis@localhost", got[1].getAllRecipients()[0].toString());
			assertEquals("Su pedido ha llegado", GreenMailUtil.getBody(got[1]).trim());

			try {
				// The unmatched angle bracket makes address parsing fail. The count check below
				// confirms nothing reached the server.
				mail.sendMessage("<ana@localhost", "Pedido 3", "mal");
				fail("malformed address accepted");
			} catch (MareException e) {
				assertTrue(e.getCause() instanceof AddressException);
			}
			assertEquals(2, smtp.getReceivedMessages().length);

			// a host changed on the service takes the next message
			GreenMail other = new GreenMail(new ServerSetup(25, "127.0.0.2", ServerSetup.PROTOCOL_SMTP));
			other.start();
			try {
				// Both servers listen on port 25 on different loopback addresses. The unchanged
				// count on the first server shows the message went only to the new host.
				mail.setHostName("127.0.0.2");
				mail.sendMessage("eva@localhost", "Pedido 4", "Otro servidor");
				assertTrue(other.waitForIncomingEmail(5000, 1));
				assertEquals(2, smtp.getReceivedMessages().length);
			} finally {
				other.stop();
			}
		} finally {
			smtp.stop();
		}
	}
}
