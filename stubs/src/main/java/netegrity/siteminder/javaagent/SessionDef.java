// Stands in for netegrity.siteminder.javaagent.SessionDef (SiteMinder Agent API for Java, not served by a
// registry): the session that a login opens (filled by login).
package netegrity.siteminder.javaagent;

public class SessionDef
{
	public String id;
	public String spec;
	public int idleTimeout;
	public int maxTimeout;

	public SessionDef()
	{
	}
}
