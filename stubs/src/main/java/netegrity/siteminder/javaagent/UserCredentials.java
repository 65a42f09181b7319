// Stands in for netegrity.siteminder.javaagent.UserCredentials (SiteMinder Agent API for Java, not served by a
// registry): a user name and password to log in with.
package netegrity.siteminder.javaagent;

public class UserCredentials
{
	public String name;
	public String password;

	public UserCredentials(String name, String password)
	{
		this.name = name;
		this.password = password;
	}
}
