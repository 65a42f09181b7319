/*
 * Stands in for weblogic.management.remote.t3.ClientProvider of the WebLogic Server client
 * library (weblogic.jar), which no package registry serves: the JMX connector provider that
 * JMXConnectorFactory loads for "service:jmx:t3://host:port/jndi/<name>" when the environment
 * names the provider package "weblogic.management.remote". The real provider speaks T3; this one
 * connects to the same host and port with the standard RMI connector, to the MBean server bound
 * in the RMI registry there under <name> (e.g. "weblogic.management.mbeanservers.runtime"),
 * passing the JNDI principal and credentials as JMX credentials.
 */

package weblogic.management.remote.t3;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

public class ClientProvider implements JMXConnectorProvider {

	protected String protocol() {
		return "t3";
	}

	public JMXConnector newJMXConnector(JMXServiceURL url, Map environment) throws IOException {
		if (!protocol().equalsIgnoreCase(url.getProtocol())) throw new MalformedURLException("Protocol not " + protocol() + ": " + url.getProtocol());
		String path = url.getURLPath();
		if (path.startsWith("/jndi/")) path = path.substring("/jndi/".length());
		else if (path.startsWith("/")) path = path.substring(1);
		String host = url.getHost();
		if (host.indexOf(':') >= 0 && !host.startsWith("[")) host = "[" + host + "]";
		JMXServiceURL rmi = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + url.getPort() + "/" + path);
		Map env = new HashMap();
		if (environment != null) env.putAll(environment);
		env.remove(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES);
		Object user = env.remove(Context.SECURITY_PRINCIPAL);
		Object password = env.remove(Context.SECURITY_CREDENTIALS);
		if (user != null && !env.containsKey(JMXConnector.CREDENTIALS)) {
			env.put(JMXConnector.CREDENTIALS, new String[] {user.toString(), password == null ? null : password.toString()});
		}
		addTransport(env);
		return JMXConnectorFactory.newJMXConnector(rmi, env);
	}

	/** Plain sockets for t3. */
	protected void addTransport(Map env) {
	}
}
