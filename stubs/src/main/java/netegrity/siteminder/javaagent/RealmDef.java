// Stands in for netegrity.siteminder.javaagent.RealmDef (SiteMinder Agent API for Java, not served by a
// registry): the realm that the policy server names for a protected resource (filled by isProtected).
package netegrity.siteminder.javaagent;

public class RealmDef
{
	public String name;
	public String oid;
	public String domOid;
	public int credentials;

	public RealmDef()
	{
	}
}
