/*
 * Runs MailService against a GreenMail SMTP server and checks both what arrives and the MailResult
 * that comes back. The helpers build a service aimed at a given port, a MailInfo with a fixed
 * sender, a subject and a text, and a small attachment file in a temporary folder. The tests cover
 * recipient types, per-recipient placeholders filled from a map or a bean, SMTP login, addresses
 * that cannot be parsed, missing parameters and a port where no server listens. Each failure case
 * checks whether the result is PARTIAL or FAIL and which recipients carry an error.
 */
package uk.ac.ebi.utility.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

public class MailServiceTest {

	/**
	 * A dynamic port avoids clashes with other servers, and the rule starts and stops a fresh
	 * server around each test, so message counts start at zero.
	 */
	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());

	/**
	 * Files made here are deleted after each test, so each test can create report.txt again.
	 */
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A bean whose values are read from a public field, for a private one its getter, and a getter
	 * with no field.
	 */
	public static class Person {
		/**
		 * Person supplies three values in three ways: name through this public field, city through
		 * its getter, and title from a getter with no field. The parametric test expects "Dear Dr
		 * Bob of Hinxton".
		 */
		public String name = "Bob";
		private String city = "Hinxton";

		public String getCity() {
			return city;
		}

		public String getTitle() {
			return "Dr";
		}
	}

	private MailService service(int port) {
		MailService service = new MailService();
		service.setSmtpHost("127.0.0.1");
		// MailService takes the port as a string.
		service.setSmtpPort(String.valueOf(port));
		return service;
	}

	private MailService service() {
		return service(greenMail.getSmtp().getPort());
	}

	private MailInfo mail(String subject, String text) throws Exception {
		MailInfo mailInfo = new MailInfo();
		mailInfo.setFrom(new InternetAddress("sender@ebi.org"));
		mailInfo.setSubject(subject);
		mailInfo.setText(text);
		return mailInfo;
	}

	private String attachment() throws Exception {
		// newFile fails if the name already exists in the folder, so each test calls this at most
		// once.
		File file = folder.newFile("report.txt");
		Files.write(file.toPath(), "numbers".getBytes());
		return file.getPath();
	}

	/**
	 * Asserting exactly one message per domain shows that each recipient got their own single
	 * copy.
	 */
	private MimeMessage received(String domain) {
		MimeMessage[] messages = greenMail.getReceivedMessagesForDomain(domain);
		assertEquals(1, messages.length);
		return messages[0];
	}

	private MimeMultipart parts(MimeMessage message) throws Exception {
		// Tests read part 0 as the body and part 1 as the attachment.
		return (MimeMultipart) message.getContent();
	}

	@Test
	public void plainMailGoesOnceToAllRecipientsWithItsAttachment() throws Exception {
		MailInfo mailInfo = mail("Report", "<b>Hello all</b>");
		mailInfo.setContentType(MailInfo.CONTENT_TYPE.HTML);
		mailInfo.addRecipient(new MailRecipient("to@a.org"));
		mailInfo.addRecipient(new MailRecipient("cc@b.org", MailRecipient.TYPE.CC));
		mailInfo.addRecipient(new MailRecipient("bcc@c.org", MailRecipient.TYPE.BCC));
		mailInfo.addAttachment(attachment());

		MailResult result = service().sendEmail(mailInfo);

		assertEquals(MailResult.RESULT.SUCCESS, result.getResult());
		// Three deliveries, the third one to the BCC address that no header shows.
		MimeMessage[] messages = greenMail.getReceivedMessages();
		assertEquals(3, messages.length);
		// The To and Cc headers name the visible recipients, and no Bcc header is present.
		MimeMessage message = messages[0];
		assertEquals("to@a.org", message.getHeader("To", ","));
		assertEquals("cc@b.org", message.getHeader("Cc", ","));
		assertNull(message.getHeader("Bcc"));
		MimeMultipart parts = parts(message);
		assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
		assertEquals("<b>Hello all</b>", parts.getBodyPart(0).getContent());
		assertEquals("report.txt", parts.getBodyPart(1).getFileName());
	}

	@Test
	public void parametricMailFillsEachRecipientFromMapOrBean() throws Exception {
		// Placeholders are written as <%key%> and are replaced in the subject as well as in the
		// text.
		MailInfo mailInfo = mail("Hello <%name%>", "Dear <%title%> <%name%> of <%city%>");
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("title", "Ms");
		values.put("name", "Ann");
		values.put("city", "Cambridge");
		mailInfo.addRecipient(new MailRecipient("ann@a.org", values));
		mailInfo.addRecipient(new MailRecipient("bob@b.org", new Person()));
		mailInfo.addAttachment(attachment());

		MailResult result = service().sendEmail(mailInfo);

		assertEquals(MailResult.RESULT.SUCCESS, result.getResult());
		// Ann's copy is filled from the map, and Bob's copy is filled from the Person bean.
		MimeMessage ann = received("a.org");
		assertEquals("Hello Ann", ann.getSubject());
		assertEquals("Dear Ms Ann of Cambridge", parts(ann).getBodyPart(0).getContent());
		assertEquals("report.txt", parts(ann).getBodyPart(1).getFileName());
		MimeMessage bob = received("b.org");
		assertEquals("Hello Bob", bob.getSubject());
		assertEquals("Dear Dr Bob of Hinxton", parts(bob).getBodyPart(0).getContent());
	}

	/** Sends a plain mail as the server's user "sender", whose password is "secret". */
	private MailResult sendWithLogin(String password) throws Exception {
		// Registers the account on the server, so only the password "secret" logs in.
		greenMail.setUser("sender@ebi.org", "sender", "secret");
		MailService service = service();
		service.setUsername("sender");
		service.setPassword(password);
		MailInfo mailInfo = mail("Report", "Hello");
		mailInfo.addRecipient(new MailRecipient("to@a.org"));
		return service.sendEmail(mailInfo);
	}

	@Test
	public void sendsWithLogin() throws Exception {
		assertEquals(MailResult.RESULT.SUCCESS, sendWithLogin("secret").getResult());
		received("a.org");
	}

	@Test
	public void unparsableAddressIsLeftOut() throws Exception {
		MailInfo mailInfo = mail("Report", "Hello");
		// This address cannot be parsed, so the result is PARTIAL and the failed set holds exactly
		// this recipient.
		MailRecipient bad = new MailRecipient("not an@address@");
		mailInfo.addRecipient(bad);
		mailInfo.addRecipient(new MailRecipient("to@a.org"));

		MailResult result = service().sendEmail(mailInfo);

		assertEquals(MailResult.RESULT.PARTIAL, result.getResult());
		assertEquals(Collections.singleton(bad), result.getFailedRecipients());
		received("a.org");

		// With only the bad address left the result is FAIL. The count stays at the one delivery
		// from the first send.
		mailInfo.clearRecipients();
		mailInfo.addRecipient(bad);
		assertEquals(MailResult.RESULT.FAIL, service().sendEmail(mailInfo).getResult());
		assertEquals(1, greenMail.getReceivedMessages().length);
	}

	@Test
	public void missingParameterFailsOnlyItsRecipient() throws Exception {
		MailInfo mailInfo = mail("Hello", "Dear <%name%>");
		// The map has no "name" entry, so <%name%> cannot be filled. Only this recipient gets a
		// MailParameterNotSpecified error, and Ann's mail is still sent.
		MailRecipient noName = new MailRecipient("bob@b.org", Collections.<String, Object>singletonMap("title", "Dr"));
		mailInfo.addRecipient(noName);
		mailInfo.addRecipient(new MailRecipient("ann@a.org", Collections.<String, Object>singletonMap("name", "Ann")));

		MailResult result = service().sendEmail(mailInfo);

		assertEquals(MailResult.RESULT.PARTIAL, result.getResult());
		assertTrue(noName.getError() instanceof MailParameterNotSpecified);
		received("a.org");
		assertEquals(0, greenMail.getReceivedMessagesForDomain("b.org").length);
	}

	@Test
	public void wrongPasswordFailsAndSendsNothing() throws Exception {
		// A refused login fails the whole send and delivers nothing.
		assertEquals(MailResult.RESULT.FAIL, sendWithLogin("wrong").getResult());
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void noServerFailsEveryRecipient() throws Exception {
		int port;
		// Binding port 0 yields a free port, and closing the socket leaves nothing listening
		// there, so the send cannot connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		MailInfo mailInfo = mail("Report", "Hello");
		mailInfo.addRecipient(new MailRecipient("to@a.org"));
		mailInfo.addRecipient(new MailRecipient("cc@b.org", MailRecipient.TYPE.CC));

		MailResult result = service(port).sendEmail(mailInfo);

		assertEquals(MailResult.RESULT.FAIL, result.getResult());
		// Each recipient, whatever its type, has an error recorded.
		for (MailRecipient recipient : mailInfo.getRecipients()) {
			assertNotNull(recipient.getError());
		}
	}

	@Test
	public void mailTestMainDeliversItsMail() throws Exception {
		// The arguments are host, port, sender and recipient, in that order.
		MailTest.main(new String[] { "127.0.0.1", String.valueOf(greenMail.getSmtp().getPort()), "sender@ebi.org",
				"to@a.org" });
		assertEquals("Test mail", received("a.org").getSubject());
	}
}
