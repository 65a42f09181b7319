// Stands in for netegrity.siteminder.javaagent.ResourceContextDef (SiteMinder Agent API for Java, not served by a
// registry): the resource (agent, server, resource path, action) that a request is about.
package netegrity.siteminder.javaagent;

public class ResourceContextDef
{
	public String agent;
	public String server;
	public String resource;
	public String action;

	public ResourceContextDef(String agent, String server, String resource, String action)
	{
		this.agent = agent;
		this.server = server;
		this.resource = resource;
		this.action = action;
	}
}
