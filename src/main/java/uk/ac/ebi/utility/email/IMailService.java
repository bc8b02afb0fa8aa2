package uk.ac.ebi.utility.email;

/**
 * This interface defines the service used to send emails.
 *
 */
public interface IMailService {
	
	/**
	 *Send email to the recipients in input.
	 *The service is NOT transactional therefore if one recipient generate an error (for instance incorrect address or parameter in the text not found) 
	 * the remaining one will be non affected.
	 * The errors detected will be returned in the recipients of the same {@link MailInfo} object.
	 * 
	 * @param mailInfo the mail to send
	 * @return the mail result
	 */
	public MailResult sendEmail (MailInfo mailInfo);

}
