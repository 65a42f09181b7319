import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The WebLogic tests without a server: a configuration test (WLJDBCConnectionPool_cf) reading a
 * domain's config.xml made here, and WLLocalHelper reading ServerRuntime MBeans through the
 * weblogic.jndi stand-in from a JMX server started here; with nothing listening the same call takes
 * the code's error path (null).
 */
public class WebLogicConfigXmlTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String CONFIG_XML =
		"<Domain Name=\"mydomain\" ConfigurationVersion=\"8.1.6.0\">\n"
		+ "  <Server Name=\"myserver\" ListenPort=\"7001\" ListenAddress=\"\" NativeIOEnabled=\"true\">\n"
		+ "    <SSL Name=\"myserver\" Enabled=\"true\" ListenPort=\"7002\"/>\n"
		+ "  </Server>\n"
		+ "  <Server Name=\"other\" ListenPort=\"7011\"/>\n"
		+ "  <JDBCConnectionPool Name=\"pool1\" Targets=\"other,myserver\" MaxCapacity=\"15\" DriverName=\"org.postgresql.Driver\"/>\n"
		+ "  <JDBCConnectionPool Name=\"pool2\" Targets=\"other\" MaxCapacity=\"5\"/>\n"
		+ "</Domain>\n";

	@Test
	public void jdbcPoolsOfTheServerAndOfTheDomain() throws Exception {
		File home = tmp.newFolder("mydomain");
		FileWriter w = new FileWriter(new File(home, "config.xml"));
		w.write(CONFIG_XML);
		w.close();
		// one server's pools: Targets="other,myserver" matches the criterion Targets=myserver
		WLJDBCConnectionPool_cf test = new WLJDBCConnectionPool_cf(new String[] {"-host", "127.0.0.1", "-port", "7001",
			"-serverPath", home.getPath(), "-serverName", "myserver"});
		test.descMeasures = new Hashtable();
		test.computeMeasures(new Hashtable());
		assertEquals(1, test.descMeasures.size());
		ArrayList pool1 = (ArrayList) test.descMeasures.get("other,myserver");
		assertEquals(Arrays.asList("pool1", "org.postgresql.Driver"), pool1.subList(0, 2));
		assertEquals("15", pool1.get(11));
		// -serverName none: every pool of the domain, by name
		test = new WLJDBCConnectionPool_cf(new String[] {"-host", "127.0.0.1", "-port", "7001",
			"-serverPath", home.getPath(), "-serverName", "none"});
		test.descMeasures = new Hashtable();
		test.computeMeasures(new Hashtable());
		assertEquals(2, test.descMeasures.size());
		assertEquals("5", ((ArrayList) test.descMeasures.get("pool2")).get(11));
	}

	/** The MBean a server would register; the test serves one ServerRuntime. */
	public interface ServerRuntimeFixtureMBean {
		String getName();
		String getState();
		int getOpenSocketsCurrentCount();
		long getSocketsOpenedTotalCount();
	}

	public static class ServerRuntimeFixture implements ServerRuntimeFixtureMBean {
		public String getName() { return "myserver"; }
		public String getState() { return "RUNNING"; }
		public int getOpenSocketsCurrentCount() { return 4; }
		public long getSocketsOpenedTotalCount() { return 120L; }
	}

	@Test
	public void serverRuntimeThroughTheJndiStandIn() throws Exception {
		int port;
		java.net.ServerSocket s = new java.net.ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		// nothing listens yet: the code's own error path (null)
		assertNull(new WLLocalHelper().getWLServerTest("127.0.0.1", "" + port, "weblogic", "secret", "myserver", "t3"));

		Registry registry = LocateRegistry.createRegistry(port);
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName on = new ObjectName("mydomain:Location=myserver,Name=myserver,Type=ServerRuntime");
		ObjectName elsewhere = new ObjectName("mydomain:Location=other,Name=other,Type=ServerRuntime");
		mbs.registerMBean(new ServerRuntimeFixture(), on);
		mbs.registerMBean(new ServerRuntimeFixture(), elsewhere);
		JMXConnectorServer cs = JMXConnectorServerFactory.newJMXConnectorServer(
			new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/weblogic.management.mbeanservers.runtime"),
			new HashMap(), mbs);
		cs.start();
		try {
			ArrayList rows = new WLLocalHelper().getWLServerTest("127.0.0.1", "" + port, "weblogic", "secret", "myserver", "t3");
			assertEquals(Arrays.asList("WLServerTest:RUNNING,4,120"), rows);
		} finally {
			cs.stop();
			mbs.unregisterMBean(on);
			mbs.unregisterMBean(elsewhere);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
