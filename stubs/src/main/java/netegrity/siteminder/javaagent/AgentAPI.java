// Stands in for netegrity.siteminder.javaagent.AgentAPI (SiteMinder Agent API for Java, not served by a
// registry), with the real API's result codes. init opens TCP connections to the policy server's
// authentication, authorization and accounting ports within the server's timeout, as the real agent
// does; a port that does not answer fails init (FAILURE). The agent's handshake and the requests that
// follow use the policy server's own encrypted protocol, which is not published and not part of this
// stand-in: a server that does answer still fails init, with that reason printed, so no call here ever
// reports a login or authorization that did not happen. Calls made without a connection give
// NOCONNECTION, as in the real API.
package netegrity.siteminder.javaagent;

import java.net.InetSocketAddress;
import java.net.Socket;

public class AgentAPI
{
	public static final int SUCCESS = 0;
	public static final int FAILURE = -1;
	public static final int TIMEOUT = -2;
	public static final int NOCONNECTION = -3;
	public static final int YES = 1;
	public static final int NO = 2;
	public static final int CHALLENGE = 3;

	/**
	 * Nothing sets this true, so every call below gives NOCONNECTION and unInit never gives
	 * SUCCESS; the real API answers once init succeeds.
	 */
	private boolean connected = false;

	public AgentAPI()
	{
	}

	public int init(InitDef initDef)
	{
		if (initDef == null || initDef.servers.isEmpty())
			return FAILURE;
		ServerDef server = (ServerDef) initDef.servers.get(0);
		int timeoutMs = (server.timeout > 0 ? server.timeout : 20) * 1000;
		int[] ports = { server.authenticationPort, server.authorizationPort, server.accountingPort };
		for (int i = 0; i < ports.length; i++)
		{
			Socket s = new Socket();
			try
			{
				s.connect(new InetSocketAddress(server.serverIpAddress, ports[i]), timeoutMs);
			}
			catch (Exception e)
			{
				System.out.println("[AgentAPI] policy server " + server.serverIpAddress + ":" + ports[i] + " not reachable: " + e);
				return FAILURE;
			}
			finally
			{
				try { s.close(); } catch (Exception e) { }
			}
		}
		System.out.println("[AgentAPI] policy server " + server.serverIpAddress + " answers on its ports, but the agent protocol"
			+ " (agent " + initDef.agentName + ") is not part of this stand-in: init fails");
		return FAILURE;
	}

	public int isProtected(String clientIp, ResourceContextDef resource, RealmDef realm)
	{
		return connected ? FAILURE : NOCONNECTION;
	}

	public int login(String clientIp, ResourceContextDef resource, RealmDef realm, UserCredentials credentials,
		SessionDef session, AttributeList attributes)
	{
		return connected ? FAILURE : NOCONNECTION;
	}

	public int authorize(String clientIp, String transactionId, ResourceContextDef resource, RealmDef realm,
		SessionDef session, AttributeList attributes)
	{
		return connected ? FAILURE : NOCONNECTION;
	}

	public int logout(String clientIp, SessionDef session)
	{
		return connected ? FAILURE : NOCONNECTION;
	}

	public int unInit()
	{
		if (!connected)
			return NOCONNECTION;
		connected = false;
		return SUCCESS;
	}
}
