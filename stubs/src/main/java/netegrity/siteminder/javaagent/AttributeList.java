// Stands in for netegrity.siteminder.javaagent.AttributeList (SiteMinder Agent API for Java, not served by a
// registry): the attributes a policy server answers with (filled by login and authorize).
package netegrity.siteminder.javaagent;

import java.util.Vector;

public class AttributeList
{
	private final Vector attributes = new Vector();

	public AttributeList()
	{
	}

	public int getAttributeCount()
	{
		return attributes.size();
	}

	public void addAttribute(int id, int ttl, int flags, String oid, byte[] value)
	{
		attributes.add(new Object[] { Integer.valueOf(id), Integer.valueOf(ttl), Integer.valueOf(flags), oid, value });
	}
}
