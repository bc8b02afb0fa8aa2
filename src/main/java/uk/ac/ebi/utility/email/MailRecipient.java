package uk.ac.ebi.utility.email;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * This represent a mail recipient for the mail to send containing the
 * recipient's email address and the type of message TO (default), CC, BCC
 * 
 */
public class MailRecipient {
	/**
	 * Maps each recipient kind onto the javax.mail recipient type.
	 */
	public enum TYPE {
		TO(Message.RecipientType.TO), CC(Message.RecipientType.CC), BCC(Message.RecipientType.BCC);

		private Message.RecipientType recipientType;

		TYPE(Message.RecipientType recipientType) {
			this.recipientType = recipientType;
		}

		public Message.RecipientType getRecipientType() {
			return recipientType;
		}
	}

	private TYPE recipientType;
	private String address;
	private Map<String, Object> params;
	private Object paramsSource;
	// If the mail could not be delivered for a recipient we will set the error
	// field.
	private Exception error;

	/**
	 * If both are given, params wins over paramsSource in replaceTextParameters. Each public
	 * constructor sets at most one of them, and never leaves the type null.
	 */
	private MailRecipient(String address, TYPE recipientType, Map<String, Object> params, Object paramsSource) {

		this.params = params;
		this.paramsSource = paramsSource;
		this.recipientType = recipientType;
		this.address = address;
	}

	public MailRecipient(String address, Map<String, Object> params) {
		this(address, TYPE.TO, params, null);
	}

	public MailRecipient(String address, Object paramsSource) {
		this(address, TYPE.TO, null, paramsSource);
	}

	public MailRecipient(String address, TYPE recipientType) {
		this(address, recipientType, null, null);
	}

	public MailRecipient(String address) {
		this(address, TYPE.TO, null, null);
	}

	/**
	 * Replaces every <%name%> with this recipient's value, e.g. "Dear <%name%>" with name -> "Ann"
	 * gives "Dear Ann". A null value becomes an empty string. All copies of one placeholder are
	 * replaced in a single pass. Inserted values are scanned again, so a value that itself
	 * contains <%x%> is resolved too. Throws on the first placeholder that cannot be resolved.
	 */
	public String replaceTextParameters(final String originalText) throws MailParameterNotSpecified {
		String replacementText = originalText;
		Object replacementValue;
		String propName;
		Pattern scriptPattern = Pattern.compile("<%(.*?)%>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		Matcher matcher = scriptPattern.matcher(replacementText);

		while (matcher.find(0)) {
			propName = matcher.group();
			// remove the prefix and suffix used in the email template to
			// identify the parameters
			propName = propName.replace("<%", "").replace("%>", "");
			if (this.params != null) {

				// containsKey is used, so a key mapped to null counts as present and becomes an
				// empty string.
				if (params.containsKey(propName)) {
					replacementValue = params.get(propName);
				} else {
					throw new MailParameterNotSpecified(propName, replacementText, params);
				}

			} else if (this.paramsSource != null) {
				try{
					replacementValue = readFieldValue(propName);
				}
				catch(Exception e){
					// Any reflection failure, including a missing field or getter, is reported as
					// a missing parameter.
					throw new MailParameterNotSpecified(propName, replacementText, this.paramsSource);
				}
			} else {
				throw new MailParameterNotSpecified(String.format("No parameter specified at all for the for the text %s",replacementText));
			}

			if (replacementValue != null) {
				replacementText = replacementText.replace("<%" + propName + "%>", replacementValue.toString());
			} else {
				replacementText = replacementText.replace("<%" + propName + "%>", "");
			}

			// Re-run the matcher on the reduced string - this is required
			// because the group() method returns the matched sub-strings
			// of the input sequence, so you cannot modify the input sequence
			matcher = scriptPattern.matcher(replacementText);
		}

		return replacementText;
	}

	/**
	 * Use reflection to read the value from the class containing the
	 * parameters.
	 * 
	 * @param name
	 * @return the value of the field
	 * @throws SecurityException
	 * @throws NoSuchFieldException
	 * @throws IllegalArgumentException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private Object readFieldValue(String name) throws SecurityException, NoSuchFieldException,
			IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		// getDeclaredField finds only fields declared on the runtime class itself, not inherited
		// ones. A field that is not declared there or cannot be read directly, e.g. a private one,
		// falls back to its public getter.
		Object replacementValue;
		Class<?> paramClass = this.paramsSource.getClass();

		Field fieldElement = null;
			try{
				fieldElement = paramClass.getDeclaredField(name);
				replacementValue = fieldElement.get(this.paramsSource);
			}
			// If the field is missing or private then try to read it with a method getname() called reflection.
			catch(Exception e){
				replacementValue = readvalueFromMethod(paramClass, name);
			}
		return replacementValue;
	}

	/**
	 * Use reflection. Inspect the object to extract the method to read the
	 * corresponding field. This is applicable only if the method is called
	 * getFIELDNAME() with the first letter to be capital letter.
	 * 
	 * @param paramClass
	 * @param name
	 * @return the value of the field calling the corresponding method from the
	 *         object.
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private Object readvalueFromMethod(Class<?> paramClass, String name) throws SecurityException,
			NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Object replacementValue;
		String methodName;
		// Builds the getter name by capitalising the first letter, e.g. "firstName" ->
		// "getFirstName". getMethod matches only public methods, including inherited ones.
		methodName = name.substring(0, 1);
		methodName = methodName.toUpperCase();
		methodName = "get" + methodName + name.substring(1);
		Method getter = paramClass.getMethod(methodName);
		replacementValue = getter.invoke(paramsSource);
		return replacementValue;
	}

	public TYPE getRecipientType() {
		return recipientType;
	}

	public String getAddress() {
		return address;
	}

	public InternetAddress toInternetAddress() throws AddressException {
		return new InternetAddress(address);
	}

	/**
	 * Equal when the addresses match ignoring case and the types match, or when both addresses are
	 * null. hashCode lowercases the address so that case-only differences hash alike.
	 */
	@Override
	public boolean equals(Object other) {

		if (other != null && other instanceof MailRecipient) {

			MailRecipient otherRecipient = (MailRecipient) other;

			if (this.getAddress() == null && otherRecipient.getAddress() == null) {
				return true;
			} else if (this.getAddress() != null && this.getAddress().equalsIgnoreCase(otherRecipient.getAddress())
					&& this.getRecipientType() == otherRecipient.getRecipientType()) {
				return true;
			}

		}

		return false;
	}

	@Override
	public int hashCode() {
		int ret = 0;

		if (this.getAddress() != null) {
			ret = ret + this.getAddress().toLowerCase().hashCode();
		}

		ret = ret + this.getRecipientType().hashCode();
		return ret;
	}

	@Override
	public String toString() {
		String ret;
		if (this.params != null)
			ret = String.format("%s:%s with params %s", this.getRecipientType().name(), this.getAddress(),
					this.params.toString());
		else if (this.paramsSource != null) {
			ret = String.format("%s:%s with params %s", this.getRecipientType().name(), this.getAddress(),
					this.paramsSource.toString());
		}

		else
			ret = String.format("%s:%s", this.getRecipientType().name(), this.getAddress());

		return ret;

	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
	}

	/**
	 * Delivered simply means no error was recorded; MailService sets the error on any failure for
	 * this recipient.
	 */
	protected boolean isDelivered() {
		return (this.getError() == null);
	}
}
