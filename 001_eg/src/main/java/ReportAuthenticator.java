import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the server's request for credentials (e.g. NTLM with a DOMAIN\\user name) with the
 * user and password of the test.
 */
public class ReportAuthenticator extends Authenticator {
	private String user = null;
	private String password = null;

	public void setCredentials(String user, String password) {
		this.user = user;
		this.password = password;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		// Without a user, no credentials are offered. A missing password is sent as an empty one.
		if (user == null)
			return null;
		return new PasswordAuthentication(user, password != null ? password.toCharArray() : new char[0]);
	}
}
