package uk.ac.ebi.utility.email;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Sends one test mail. Arguments: SMTP host, SMTP port, sender, then one or more recipients.
 */
public class MailTest {
	
	public static void main(String[] args) throws AddressException
	{
		MailService mailService = new MailService();
		mailService.setSmtpHost(args[0]);
		mailService.setSmtpPort(args[1]);

		MailInfo mailInfo = new MailInfo();
		mailInfo.setFrom(new InternetAddress(args[2]));
		for (int i = 3; i < args.length; i++)
		{
			mailInfo.addRecipient(new MailRecipient(args[i]));
		}
		mailInfo.setSubject("Test mail");
		mailInfo.setText("This is a test mail.");
		mailService.sendEmail(mailInfo);
	}

}
