package uk.ac.ebi.utility.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Answers the SMTP server's login request with the user name and password it was made with.
 */
public class MailSMTPAuthenticator extends Authenticator {

	private String username;
	private String password;

	public MailSMTPAuthenticator(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(username, password);
	}
}
