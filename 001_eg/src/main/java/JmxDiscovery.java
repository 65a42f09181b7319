import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Tells whether a port of a host is the JMX (RMI) port of a Java virtual machine: a JMX
 * connection to service:jmx:rmi:///jndi/rmi://host:port/jmxrmi is tried, for at most ten
 * seconds. A port that asks for credentials is a JMX port too.
 */
public class JmxDiscovery {
	private static final long CONNECT_TIMEOUT = 10000;

	public boolean connectToJVM(String host, int port) {
		final String target = host;
		final int targetPort = port;
		final boolean[] result = new boolean[1];
		Thread t = new Thread() {
			public void run() {
				JMXConnector connector = null;
				try {
					// An IPv6 literal such as ::1 contains colons, so it is put in brackets
					// ("[::1]") to keep the port apart in the URL. A host already in brackets is
					// used as it is.
					String h = (target.indexOf(':') >= 0 && !target.startsWith("[")) ? "[" + target + "]" : target;
					JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + h + ":" + targetPort + "/jmxrmi");
					connector = JMXConnectorFactory.connect(url, null);
					MBeanServerConnection conn = connector.getMBeanServerConnection();
					result[0] = conn.getMBeanCount() != null;
				} catch (SecurityException e) {
					// the JMX agent answered but wants credentials
					result[0] = true;
				} catch (Exception e) {
					result[0] = false;
				} finally {
					try {
						if (connector != null)
							connector.close();
					} catch (Exception e) {
					}
				}
			}
		};
		// Daemon, so that a connect that hangs past the timeout does not keep the JVM from
		// exiting.
		t.setDaemon(true);
		t.start();
		try {
			t.join(CONNECT_TIMEOUT);
		} catch (InterruptedException e) {
		}
		synchronized (result) {
			// A thread still running after the timeout counts as no JMX port, whatever it sets in
			// result later.
			return !t.isAlive() && result[0];
		}
	}
}
