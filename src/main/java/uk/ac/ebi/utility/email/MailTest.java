package uk.ac.ebi.utility.email;

import javax.mail.internet.AddressException;

/**
 * The entry point is empty; running it sends nothing.
 */
public class MailTest {
	
	public static void main(String[] args) throws AddressException
	{
	}

}
