// Stands in for netegrity.siteminder.javaagent.InitDef (SiteMinder Agent API for Java, not served by a
// registry): the agent's name, shared secret, failover mode and its policy server(s).
package netegrity.siteminder.javaagent;

import java.util.ArrayList;
import java.util.List;

public class InitDef
{
	public String agentName;
	public String sharedSecret;
	public boolean failover;
	public List servers = new ArrayList();

	public InitDef(String agentName, String sharedSecret, boolean failover, ServerDef server)
	{
		this.agentName = agentName;
		this.sharedSecret = sharedSecret;
		this.failover = failover;
		if (server != null)
			servers.add(server);
	}
}
