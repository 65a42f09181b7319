// Stands in for netegrity.siteminder.javaagent.ServerDef (SiteMinder Agent API for Java, not served by a
// registry): one policy server: its address, ports, connection pool sizes and timeout (seconds).
package netegrity.siteminder.javaagent;

public class ServerDef
{
	public String serverIpAddress;
	public int connectionMin;
	public int connectionMax;
	public int connectionStep;
	public int timeout;
	public int authorizationPort;
	public int authenticationPort;
	public int accountingPort;

	public ServerDef()
	{
	}
}
