// Stand-in for javax.wbem.client.PasswordCredential of the WBEM Services client API: the password
// that CIMClient sends in HTTP basic authentication.
package javax.wbem.client;

public class PasswordCredential {

	private final char[] password;

	public PasswordCredential(String password) {
		this.password = (password == null ? "" : password).toCharArray();
	}

	public char[] getUserPassword() {
		return password.clone();
	}
}
