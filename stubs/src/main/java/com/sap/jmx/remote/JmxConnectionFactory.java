/*
 * Stands in for com.sap.jmx.remote.JmxConnectionFactory of the SAP NetWeaver Java engine client
 * library (sapj2eeclient), which no registry serves: called members only. The engine's P4
 * connector protocol is not to be had, so a connection goes to the standard JMX RMI connector of
 * the host and port named by java.naming.provider.url (host:port, the RMI registry port), as
 * service:jmx:rmi:///jndi/rmi://host:port/jmxrmi, with the JNDI principal and credentials as the
 * JMX credentials. An engine stand-in is any JVM that serves the engine's MBeans there.
 */
package com.sap.jmx.remote;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JmxConnectionFactory
{
	public static MBeanServerConnection getMBeanServerConnection(String protocol, Properties props) throws IOException
	{
		String url = props.getProperty("java.naming.provider.url");
		if (url == null || url.trim().length() == 0)
			throw new IOException("No java.naming.provider.url (host:port) given for " + protocol);
		url = url.trim();
		int idx = url.indexOf("://");
		if (idx != -1)
			url = url.substring(idx + 3);
		Map<String, Object> env = new HashMap<String, Object>();
		String user = props.getProperty("java.naming.security.principal");
		if (user != null)
			env.put(JMXConnector.CREDENTIALS,
					new String[] { user, props.getProperty("java.naming.security.credentials", "") });
		// The protocol argument only goes into the error text; every connection here uses the JMX
		// RMI connector.
		JMXConnector connector = JMXConnectorFactory.connect(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + url + "/jmxrmi"), env);
		return connector.getMBeanServerConnection();
	}
}
