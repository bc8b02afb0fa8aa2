/*
 * Sends a MailInfo over SMTP and reports per-recipient outcomes. sendEmail builds a JavaMail
 * session from the configured host and port, adding authentication when a user name is set, then
 * picks one of two paths. With <%...%> placeholders, each recipient gets a separate message with
 * its own substitutions. Without them, a single message goes to all recipients, split into TO, CC
 * and BCC. Both paths catch messaging failures, record them on the recipients themselves and build
 * the MailResult from those errors.
 */
package uk.ac.ebi.utility.email;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import uk.ac.ebi.utility.Basic;

public class MailService implements IMailService
{
	private String smtpHost;
	private String smtpPort;
	private String username;
	private String password;

	public String getSmtpHost()
	{
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost)
	{
		this.smtpHost = smtpHost;
	}

	public String getSmtpPort()
	{
		return smtpPort;
	}

	public void setSmtpPort(String smtpPort)
	{
		this.smtpPort = smtpPort;
	}

	@Override
	public MailResult sendEmail(MailInfo mailInfo)
	{

		Session session = null;
		Properties props = new Properties();
		props.put("mail.smtp.host", smtpHost);
		props.put("mail.smtp.port",smtpPort);
		
		// A null or empty user name means an unauthenticated session. Otherwise mail.smtp.auth is
		// enabled and MailSMTPAuthenticator is given the stored user name and password.
		if (this.username != null && !this.username.isEmpty())
		{
			props.put("mail.smtp.auth", "true");
			session = Session.getInstance(props, new MailSMTPAuthenticator(username, password));
		}
		else
		{
			session = Session.getInstance(props, null);			
		}
		
		if (mailInfo.isParametric())
		{
			return sendParametricEmail(mailInfo, session);
		}
		else
		{
			return sendNotParametricEmail(mailInfo, session);

		}
	}

	/**
	 * Each recipient gets a separate message addressed as TO, whatever its type, with the mail's
	 * attachments. A failure is recorded on that recipient and the loop continues with
	 * the others.
	 */
	private MailResult sendParametricEmail(MailInfo mailInfo, Session session)
	{
		
		
		for(MailRecipient recipient : mailInfo.getRecipients())
		{
		
			try
			{
				MimeMessage msg = new MimeMessage(session);
				msg.setFrom(mailInfo.getFrom());
				// Substitution runs before sending, so a placeholder this recipient cannot fill
				// throws MailParameterNotSpecified. It is recorded as that recipient's error and
				// no message goes to them.
				msg.setSubject(recipient.replaceTextParameters(mailInfo.getSubject()));
				msg.setSentDate(new Date());
				BodyPart messageBodyPart = new MimeBodyPart();
	
				msg.setRecipients(Message.RecipientType.TO, recipient.getAddress());
	
				// The body is substituted per recipient too and set with the mail's content type,
				// which is text/plain unless HTML was chosen.
				messageBodyPart.setContent(recipient.replaceTextParameters(mailInfo.getText()),
						mailInfo.getContentType().getHeaderValue());
	
				Multipart multipart = new MimeMultipart();
				multipart.addBodyPart(messageBodyPart);
				addAttachments(mailInfo, multipart);
				msg.setContent(multipart, mailInfo.getContentType().getHeaderValue());
	
				Transport.send(msg);
	
			}

			catch (MessagingException mex)
			{
				recipient.setError(mex);
				System.err.println(mex.getMessage());
			} catch (MailParameterNotSpecified e) {
				recipient.setError(e);
				System.err.println(e.getMessage());
			}
		}
		// The result is built after the loop, from the errors each recipient collected above.
		MailResult result = new MailResult(mailInfo.getRecipients());
		System.out.println(String.format("Result sending parametric email : \r\n INPUT: %s \r\n OUTPUT : %s ",  mailInfo.toString() ,result.toString()));
		return result;
	}

	private MailResult sendNotParametricEmail(MailInfo mailInfo, Session session)
	{

		List<Address> toList = new ArrayList<Address>();
		List<Address> ccList = new ArrayList<Address>();
		List<Address> bccList = new ArrayList<Address>();

		// An address that InternetAddress rejects is recorded on its recipient and left out of all
		// three lists; the remaining recipients are still sent to.
		for (MailRecipient recipient : mailInfo.getRecipients())
		{
			try {
				switch (recipient.getRecipientType())
				{
	
					case TO:
						toList.add(recipient.toInternetAddress());
						break;
					case CC:
						ccList.add(recipient.toInternetAddress());
						break;
					case BCC:
						bccList.add(recipient.toInternetAddress());
						break;
	
					default:
						break;
				}
			} catch (AddressException e) {
				recipient.setError(e);
				System.err.println(String.format("Incorrect address %s : %s", recipient.getAddress(),e.getMessage()));
			}
		}

		// With no valid address nothing is sent. All recipients then carry address errors, or
		// there were none, and the result is FAIL either way.
		if (toList.isEmpty() && ccList.isEmpty() && bccList.isEmpty())
		{
			System.err.println(String.format("No valid email address at all for the email %s", mailInfo.toString()));		
		}

		else
		{
			try
			{
				MimeMessage msg = new MimeMessage(session);
				msg.setFrom(mailInfo.getFrom());
				msg.setSubject(mailInfo.getSubject());
				msg.setSentDate(new Date());
				BodyPart messageBodyPart = new MimeBodyPart();
	
				if (!toList.isEmpty())
				{
					msg.setRecipients(Message.RecipientType.TO, toList.toArray(new Address[] {}));
				}
				if (!ccList.isEmpty())
				{
					msg.setRecipients(Message.RecipientType.CC, ccList.toArray(new Address[] {}));
	
				}
				if (!bccList.isEmpty())
				{
					msg.setRecipients(Message.RecipientType.BCC, bccList.toArray(new Address[] {}));
				}
	
				messageBodyPart.setContent(mailInfo.getText(), mailInfo.getContentType().getHeaderValue());
	
				Multipart multipart = new MimeMultipart();
				multipart.addBodyPart(messageBodyPart);
				addAttachments(mailInfo, multipart);
	
				msg.setContent(multipart, mailInfo.getContentType().getHeaderValue());
	
				Transport.send(msg);
			}
			catch (MessagingException mex)
			{
				// A send failure marks every recipient not already holding an address error, so
				// earlier errors are kept. For example, three recipients with one bad address all
				// end up failed, and the result is FAIL.
				for(MailRecipient rec : mailInfo.getRecipients())
				{
					if (rec.getError() == null)
						rec.setError(mex);
				}
				System.err.println(String.format("Error sending email  %s : %s", mailInfo.toString(), mex.getMessage()));
			}
		}
		MailResult result = new MailResult(mailInfo.getRecipients());

		System.err.println(String.format("Result sending NOT parametric email : \r\n INPUT: %s \r\n OUTPUT : %s ", mailInfo.toString(), result.toString()));
		return result;
	}

	private void addAttachments(MailInfo mailInfo, Multipart multipart) throws MessagingException
	{
		// Each path becomes its own body part, read through a FileDataSource and named by the
		// file's last path component, e.g. /tmp/report.pdf appears as report.pdf.
		if (!Basic.isListEmpty(mailInfo.getAttachments())) {
			for (String attachmentPath : mailInfo.getAttachments()) {
				BodyPart messageBodyPart = new MimeBodyPart();
				DataSource source = new FileDataSource(attachmentPath);
				messageBodyPart.setDataHandler(new DataHandler(source));
				messageBodyPart.setFileName(new File(attachmentPath).getName());
				multipart.addBodyPart(messageBodyPart);
			}
		}
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
}
