/*
 * Stands in for weblogic.jndi.Environment of the WebLogic Server client library (weblogic.jar),
 * which no package registry serves. The real class opens a T3 connection to the server named by
 * the provider URL ("t3://host:port"). This stand-in opens a standard JMX (RMI) connector to the
 * same host and port, to the server's runtime MBean server bound in the RMI registry there under
 * "weblogic.management.mbeanservers.runtime", with the principal and credentials given. When
 * nothing answers, getInitialContext throws javax.naming.CommunicationException, as the real
 * client does. The context it returns serves lookups of "weblogic.management.home.<server>" and
 * "weblogic.management.adminhome" with an MBeanHome over that connection.
 */

package weblogic.jndi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

import weblogic.management.internal.RemoteMBeanHome;

public class Environment {

	/** JNDI name under which the stand-in finds the server's runtime MBean server. */
	public static final String RUNTIME_MBEAN_SERVER = "weblogic.management.mbeanservers.runtime";

	private static final String HOME_PREFIX = "weblogic.management.home.";
	private static final String ADMIN_HOME = "weblogic.management.adminhome";

	private String providerUrl = "t3://localhost:7001";
	private String principal = null;
	private Object credentials = null;

	public void setProviderUrl(String url) {
		providerUrl = url;
	}

	public void setSecurityPrincipal(String principal) {
		this.principal = principal;
	}

	public void setSecurityCredentials(Object credentials) {
		this.credentials = credentials;
	}

	/**
	 * Connects to the server of the provider URL and returns a context over that connection.
	 * Closing the context leaves the connection open, so homes looked up from it stay usable.
	 */
	public Context getInitialContext() throws NamingException {
		JMXServiceURL url = serviceUrl(providerUrl);
		Map env = new HashMap();
		if (principal != null) {
			env.put(JMXConnector.CREDENTIALS, new String[] {principal, credentials == null ? null : credentials.toString()});
		}
		if (providerUrl.trim().toLowerCase().startsWith("t3s:")) {
			env.put("com.sun.jndi.rmi.factory.socket", new javax.rmi.ssl.SslRMIClientSocketFactory());
		}
		final JMXConnector connector;
		try {
			connector = JMXConnectorFactory.connect(url, env);
		} catch (Exception e) {
			CommunicationException ce = new CommunicationException("Failed to connect to " + providerUrl + " (" + url + "): " + e);
			ce.setRootCause(e);
			throw ce;
		}
		final Hashtable ctxEnv = new Hashtable();
		ctxEnv.put(Context.PROVIDER_URL, providerUrl);
		if (principal != null) ctxEnv.put(Context.SECURITY_PRINCIPAL, principal);
		InvocationHandler h = new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				String n = m.getName();
				if (n.equals("lookup") && args.length == 1) {
					String name = args[0].toString();
					if (name.startsWith(HOME_PREFIX)) {
						return new RemoteMBeanHome(connector.getMBeanServerConnection(), name.substring(HOME_PREFIX.length()));
					}
					if (name.equals(ADMIN_HOME)) {
						return new RemoteMBeanHome(connector.getMBeanServerConnection(), null);
					}
					// Any other name throws NameNotFoundException in this stub, while WebLogic's
					// own context resolves names across the server's whole JNDI tree.
					throw new NameNotFoundException("Unable to resolve '" + name + "'");
				}
				if (n.equals("close")) return null;
				if (n.equals("getEnvironment")) return ctxEnv.clone();
				if (n.equals("getNameInNamespace")) return "";
				if (n.equals("toString")) return "Context(" + providerUrl + ")";
				if (n.equals("hashCode")) return Integer.valueOf(System.identityHashCode(proxy));
				if (n.equals("equals")) return Boolean.valueOf(proxy == args[0]);
				// Every other Context method, such as bind, list or rename, throws
				// OperationNotSupportedException here, while WebLogic's context carries these out.
				throw new OperationNotSupportedException(n);
			}
		};
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class}, h);
	}

	/** "t3://host:port" (first address of a list) to the JMX RMI URL of the server's runtime MBean server. */
	static JMXServiceURL serviceUrl(String providerUrl) throws NamingException {
		String s = providerUrl == null ? "" : providerUrl.trim();
		int i = s.indexOf("://");
		if (i >= 0) s = s.substring(i + 3);
		int comma = s.indexOf(',');
		if (comma >= 0) s = s.substring(0, comma);
		if (s.endsWith("/")) s = s.substring(0, s.length() - 1);
		if (s.length() == 0) throw new ConfigurationException("No host in provider URL: " + providerUrl);
		try {
			return new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + s + "/" + RUNTIME_MBEAN_SERVER);
		} catch (java.net.MalformedURLException e) {
			ConfigurationException ce = new ConfigurationException("Bad provider URL: " + providerUrl);
			ce.setRootCause(e);
			throw ce;
		}
	}
}
