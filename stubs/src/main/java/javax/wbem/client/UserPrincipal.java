// Stand-in for javax.wbem.client.UserPrincipal of the WBEM Services client API: the user name that
// CIMClient sends in HTTP basic authentication.
package javax.wbem.client;

import java.security.Principal;

public class UserPrincipal implements Principal {

	private final String name;

	public UserPrincipal(String name) {
		this.name = name == null ? "" : name;
	}

	public String getUserName() {
		return name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
