/*
 * Holds one outgoing mail: subject, body, sender, recipient set, content type and attachment file
 * paths. Recipients and attachments are kept in lazily created hash sets, so adding a duplicate
 * returns false. isParametric tells the sending service whether the subject or body contains
 * <%...%> placeholders, which decides whether each recipient gets a personalised copy.
 */
package uk.ac.ebi.utility.email;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;

/**
 * This class represents a mail to be sent.
 *
 */
public class MailInfo
{

	public enum CONTENT_TYPE {
		TEXT("text/plain"), HTML("text/html");

		private String headerValue;

		CONTENT_TYPE(String headerValue) {
			this.headerValue = headerValue;
		}

		public String getHeaderValue() {
			return headerValue;
		}
	}

	private String subject;
	private String text;
	private Address from;
	private Set<MailRecipient> recipients;
	private CONTENT_TYPE contentType;
	private Set<String> attachments;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Address getFrom() {
		return from;
	}

	public void setFrom(Address from) {
		this.from = from;
	}

	public Set<MailRecipient> getRecipients() {
		return recipients;
	}

	public void setRecipients(Set<MailRecipient> recipients) {
		this.recipients = recipients;
	}

	/**
	 * An unset content type falls back to TEXT, so this getter never returns null.
	 */
	public CONTENT_TYPE getContentType() {
		if (contentType != null) {
			return contentType;
		}
		return CONTENT_TYPE.TEXT;

	}

	public void setContentType(CONTENT_TYPE contentType) {
		this.contentType = contentType;
	}

	protected boolean isParametric() {
		return checkIsParametricString(subject) || checkIsParametricString(text);
	}

	@Override
	public String toString() {
		return String.format("Mail with subject %s and text %s tried to sent from %s to the recipients : %s",
				this.getSubject(), this.getText(), this.getFrom(), this.getRecipients().toString());
	}


	private boolean checkIsParametricString(String text) {
		// DOTALL lets a placeholder span lines, and the lazy group stops at the first %>. So "Dear
		// <%name%>" matches, while plain text without the markers does not.
		Pattern scriptPattern = Pattern.compile("<%(.*?)%>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		Matcher matcher = scriptPattern.matcher(text);
		return matcher.find(0);
	}

	public boolean addRecipient(MailRecipient recipient) {
		if (recipients == null) {
			recipients = new HashSet<MailRecipient>();
		}
		return recipients.add(recipient);
	}

	public boolean addAttachment(String attachmentPath) {
		if (attachments == null) {
			attachments = new HashSet<String>();
		}
		return attachments.add(attachmentPath);
	}

	public void clearRecipients() {
		if (this.recipients != null)
			this.recipients.clear();
	}

	public Set<String> getAttachments() {
		return attachments;
	}

	public void setAttachments(Set<String> attachments) {
		this.attachments = attachments;
	}

}
