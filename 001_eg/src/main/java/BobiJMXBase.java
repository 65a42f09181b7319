/*
 * Holds the JMX connection settings read from test parameters and opens an MBeanServerConnection
 * for subclasses to query. connect first tries an RMI service URL built from host, port and JNDI
 * name, sending credentials only when both user and password are set. If that fails, it retries
 * with a remoting-jmx URL. If that also fails, it looks up the JNDI name in an SSL RMI registry.
 * disconnect closes whichever connector was opened.
 */
import com.eg.IPV6Helper;

import java.io.IOException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnector;
import javax.management.remote.rmi.RMIServer;
import javax.rmi.ssl.SslRMIClientSocketFactory;

abstract public class BobiJMXBase extends EgSnmpGenericTest {
	private String jmxPort;
	private String jndiName;
	private String jmxUserName;
	private String jmxPassword;
	private JMXConnector jmxConnector = null;
	private RMIConnector rmiConnector;
	protected MBeanServerConnection beanServerConnection = null;
	protected String tempHost;
	private String provider = null;
	/**
	 * "hh" is a 12-hour clock, and the pattern has no AM/PM marker.
	 */
	public final SimpleDateFormat printSDF = new SimpleDateFormat(
			"dd/MM/yy hh:mm:ss");

	/**
	 * Constructs <Code>BobiJMXBase</Code> object.
	 * 
	 */
	public BobiJMXBase(final String[] args) {
		super(args);
		// May be null, in which case connect builds a URL without a port.
		jmxPort = getValueForParam("Jmx_Remote_Port");
		jndiName = getValueForParam("Jndi_Name");
		// A null, "None" or "Null" value (any case) falls back to "jmxrmi".
		if ((jndiName == null) || ("None".equalsIgnoreCase(jndiName))
				|| ("Null".equalsIgnoreCase(jndiName))) {
			jndiName = "jmxrmi";
		}

		jmxUserName = getValueForParam("Jmx_user");
		if (jmxUserName == null) {
			// "none" marks a missing value. connect checks for it to decide whether to send
			// credentials.
			jmxUserName = "none";
		}

		jmxPassword = getValueForParam("Jmx_password");
		if (jmxPassword == null) {
			jmxPassword = "none";
		}
		provider = getValueForParam("Provider");
		if ((provider == null) || (provider.length() <= 0)) {
			// The package that JMXConnectorFactory searches for protocol providers, passed through
			// the environment map.
			provider = "com.sun.jmx.remote.protocol";
		}
	}

	/**
	 * Connect to the JMX Agent.
	 * 
	 * @param host
	 *            Ip-address or name of the monitored host.
	 * @return True if successfully connected
	 */
	protected boolean connect(final String host) {
		printOut("BOBI_DBG: Attempting to connect...");
		final String validHost = IPV6Helper.getValidIPAddress(host);
		printOut("BOBI_DBG: Got tempHost " + validHost);
		// Becomes true only when the first URL and the remoting-jmx URL both fail. It then selects
		// the SSL registry path.
		boolean uses_charting = false;

		String initialURL = "";
		// With no port, the else URL has no port in either the service or the registry
		// address.
		if ((jmxPort != null) && (jmxPort.length() > 0)) {
			initialURL = "service:jmx:rmi://" + validHost + ":" + jmxPort
					+ "/jndi/rmi://" + validHost + ":" + jmxPort + "/"
					+ jndiName;
		} else {
			initialURL = "service:jmx:rmi://" + validHost
					+ "/jndi/rmi://" + validHost + "/" + jndiName;
		}
		printOut("BOBI_DBG: Initial jmx url : " + initialURL);

		try {

			final JMXServiceURL url = new JMXServiceURL(initialURL);

			final Map map = new HashMap();
			map.put("jmx.remote.protocol.provider.pkgs", provider);
			String newInitialURL = "";

			// Credentials are sent only when neither user nor password is "none" in any case, so
			// one missing value means an anonymous connection.
			if ((jmxUserName.equalsIgnoreCase("none"))
					|| (jmxPassword.equalsIgnoreCase("none"))) {

				try {
					jmxConnector = JMXConnectorFactory.connect(url, map);
					printOut("BOBI_DBG: Created connection without credentials");
				} catch (IOException ioe) {
					ioe.printStackTrace();
					printOut("BOBI_DBG: IO Exception: " + reportingName + " : " + ioe);

					try {
						newInitialURL = "service:jmx:remoting-jmx://"
								+ validHost + ":" + jmxPort;
						final JMXServiceURL url1 = new JMXServiceURL(
								newInitialURL);
						jmxConnector = JMXConnectorFactory.connect(url1, map);

					} catch (IOException ioe1) {
						ioe1.printStackTrace();
						printOut("BOBI_DBG: Error : " + reportingName + " : "
								+ ioe1);
						uses_charting = true;

					}
				}
			} else {
				// Standard JMX environment key, holding a two-element user and password array.
				map.put("jmx.remote.credentials", new String[] { jmxUserName,
						jmxPassword });
				try {

					jmxConnector = JMXConnectorFactory.connect(url, map);
					printOut("BOBI_DBG: Created connection using credentials");
				}
				catch (IOException ioe) {
					ioe.printStackTrace();
					printOut("BOBI_DBG: Error : " + reportingName + " : " + ioe);
					try {
						newInitialURL = "service:jmx:remoting-jmx://" + validHost
								+ ":" + jmxPort;
						final JMXServiceURL url1 = new JMXServiceURL(
								newInitialURL);
						jmxConnector = JMXConnectorFactory.connect(url1, map);

					} catch (IOException ioe1) {
						ioe1.printStackTrace();
						printOut("BOBI_DBG: Error : " + reportingName);
						uses_charting = true;
					}
				}
			}

			// both attempts failed: fall back to an SSL-protected RMI registry
			if (uses_charting) {
				final SslRMIClientSocketFactory customSocketFactory = new SslRMIClientSocketFactory();
				// This uses the original host, not the IPv6-checked one. A missing or non-numeric
				// port makes parseInt throw, which the outer catch turns into a false result.
				final Registry rg = LocateRegistry
						.getRegistry(host, Integer.parseInt(jmxPort),
								customSocketFactory);
				final RMIServer rmi = (RMIServer) rg.lookup(jndiName);
				// The same environment map is given to the connector and to connect, so provider
				// and credentials apply here too.
				rmiConnector = new RMIConnector(rmi, map);
				rmiConnector.connect(map);
				beanServerConnection = rmiConnector
						.getMBeanServerConnection();
				printOut("BOBI_DBG: registry SSL is true");
			} else {
				beanServerConnection = jmxConnector
						.getMBeanServerConnection();
				printOut("BOBI_DBG: Created connection without registry SSL");
			}

			if (beanServerConnection == null) {
				printOut(entity.toUpperCase()
						+ " : Connection to JMX Agent is not established for Host : "
						+ reportingName);
				return false;
			}
		} catch (final Exception exp) {
			exp.printStackTrace();
			System.out.println("Error : " + reportingName);
			printOut("BOBI_DBG: " + entity.toUpperCase()
					+ " : Connection to JMX Agent is not established for Host : "
					+ reportingName);
			// Closes any connector opened before the failure, so a failed connect leaves nothing
			// open.
			disconnect();
			return false;
		}
		return true;
	}

	/**
	 * Disconnect from the JMX Agent.
	 * 
	 */
	protected void disconnect() {
		try {
			// Both are checked, because only one of the two connect paths may have created a
			// connector.
			if (jmxConnector != null) {
				jmxConnector.close();
				printOut("disconnect : jmx connector close");
			}

			if (rmiConnector != null) {
				rmiConnector.close();
				printOut("disconnect : rmi connector close");
			}
		} catch (final Exception exp) {
			exp.printStackTrace();
			System.out.println("Error disconnect: " + reportingName);
		}
	}

	public void printOut(final String data) {
		// Each line is prefixed with the time, reportingName and entity, so output from many tests
		// can be told apart.
		System.out.println("[ " + printSDF.format(new Date()) + " ]."
				+ reportingName + "." + entity + " : " + data);
	}
}
