/*
 * Signals a <%...%> placeholder that could not be filled, with getMessage composing the text from
 * the stored details.
 */
package uk.ac.ebi.utility.email;

import java.util.Map;

/**
 * An exception to be launched when there is a parameter in an email not
 * specified
 *
 *
 */
public class MailParameterNotSpecified extends Exception {

	private String parameter;
	private Object params;
	private String emailText;
	private boolean allParametrsMissing;

	public MailParameterNotSpecified(String parameter, String emailText, Object params) {
		this.parameter = parameter;
		this.emailText = emailText;
		this.params = params;
		this.allParametrsMissing = false;

	}

	public MailParameterNotSpecified(String message) {
		super(message);
		this.allParametrsMissing = true;
	}

	@Override
	public String getMessage() {
		String ret;

		// The one-string constructor sets the flag, and its own message is returned. Otherwise a
		// Map of params names the missing key and lists the map, while any other params object
		// names its class.
		if (!allParametrsMissing) {
			if (params instanceof Map<?, ?>) {
				ret = String.format(
						"Parameter %s not specified in the email %s. Here is the list of parameter specified: %s",
						parameter, emailText, params.toString());
			} else {
				ret = String.format(
						"Field %s not contained in the class %s to replace the parameter in the email %s.",
						parameter, params.getClass(), emailText);
			}
		} else {
			ret = super.getMessage();
		}

		return ret;
	}
}
