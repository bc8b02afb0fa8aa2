/*
 * Summarises a send by splitting the recipients, at construction, into delivered ones (no error
 * set) and failed ones, and deriving one overall result from the two sets.
 */
package uk.ac.ebi.utility.email;

import java.util.HashSet;
import java.util.Set;

/**
 * This represent the mail result of sending the emails.
 * 
 *
 */

public class MailResult {

	public enum RESULT {
		SUCCESS, FAIL, PARTIAL
	};

	private Set<MailRecipient> successRecipients;
	private Set<MailRecipient> failedRecipients;

	private RESULT result;

	/**
	 * The sets hold the same recipient objects passed in; errors set later do not move them
	 * between sets or change the result.
	 */
	protected MailResult(Set<MailRecipient> recipients) {

		failedRecipients = new HashSet<MailRecipient>();

		this.successRecipients = new HashSet<MailRecipient>();

		for (MailRecipient recipient : recipients) {
			if (recipient.isDelivered()) {
				this.successRecipients.add(recipient);
			} else {
				this.failedRecipients.add(recipient);
			}
		}

		// Any success plus any failure gives PARTIAL, only successes gives SUCCESS, and no
		// successes gives FAIL, including for an empty recipient set. For example, three
		// recipients with one error set yield PARTIAL.
		if (this.successRecipients != null && !this.successRecipients.isEmpty()) {
			if (this.failedRecipients != null && !this.failedRecipients.isEmpty()) {
				this.result = RESULT.PARTIAL;
			} else {
				this.result = RESULT.SUCCESS;
			}
		} else {
			this.result = RESULT.FAIL;
		}

	}

	public Set<MailRecipient> getSuccessRecipients() {
		return successRecipients;
	}

	public Set<MailRecipient> getFailedRecipients() {
		return failedRecipients;
	}

	public RESULT getResult() {
		return result;
	}


	@Override
	public String toString()
	{
		StringBuilder ret = new StringBuilder();
		String cr = "\r\n";
		String tab = "\t";
		
		ret.append(String.format("MAIL RESULT : %s %s", this.result.name(), cr));
		ret.append(String.format("SUCCESS RECIPIENTS (%d) : %s", this.successRecipients.size(), cr));
		for(MailRecipient recipient : this.successRecipients)
		{
			ret.append(String.format("%s %s %s", tab, recipient.toString(), cr));
		}
		ret.append(String.format("FAILED RECIPIENTS (%d) : %s", this.failedRecipients.size(), cr));
		for(MailRecipient recipient : this.failedRecipients)
		{
			// Every failed recipient has a non-null error by construction, so getError() here is
			// not null.
			ret.append(String.format("%s %s (ERROR : %s) %s", tab, recipient.toString(), recipient.getError().getMessage(), cr));
		}

	
		return ret.toString();
	}
	
}
