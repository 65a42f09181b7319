/*
 * Stands in for weblogic.management.remote.t3s.ClientProvider of the WebLogic Server client
 * library (weblogic.jar), which no package registry serves: as the t3 stand-in, with the RMI
 * registry and connector reached over SSL sockets.
 */

package weblogic.management.remote.t3s;

import java.util.Map;

import javax.rmi.ssl.SslRMIClientSocketFactory;

public class ClientProvider extends weblogic.management.remote.t3.ClientProvider {

	protected String protocol() {
		return "t3s";
	}

	protected void addTransport(Map env) {
		env.put("com.sun.jndi.rmi.factory.socket", new SslRMIClientSocketFactory());
	}
}
