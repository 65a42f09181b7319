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
 * What the WebLogic tests rest on without a server: EgXmlConfig reading a WebLogic config.xml (as
 * WebLogicConfigBase sets it up) and a Tomcat server.xml (as TomcatConfigBase does), and
 * WLLocalHelper reading ServerRuntime MBeans through the weblogic.jndi stand-in from a JMX server
 * started here; with nothing listening the same call takes the code's error path (null).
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

	private String write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return "file:" + f.getAbsolutePath();
	}

	@Test
	public void weblogicConfigFilteredAndAll() throws Exception {
		String url = write("config.xml", CONFIG_XML);

		EgXmlConfig x = new EgXmlConfig(url);
		x.setTagInfo("Domain", "info-finder=Name#criteria=[Name=myserver]");
		x.setTagInfo("Server", "info-finder=Name#criteria=[Name=myserver]");
		x.setTagInfo("SSL", "info-finder=Name#criteria=[Name=myserver]");
		x.setTagInfo("JDBCConnectionPool", "info-finder=Targets#criteria=[Targets=myserver]");
		x.setRequired(new String[] {"Domain>Server", "Domain>Server>SSL", "Domain>JDBCConnectionPool"});
		Hashtable data = x.getData();

		Hashtable servers = EgXmlConfig.getConfigList(data, "Domain>Server", new String[] {"ListenPort", "ListenAddress", "NativeIOEnabled"});
		assertEquals(1, servers.size());
		assertEquals(Arrays.asList("7001", "-", "true"), servers.get("mydomain>myserver"));

		Hashtable ssl = EgXmlConfig.getConfigList(data, "Domain>Server>SSL", new String[] {"ListenPort"});
		assertEquals(Arrays.asList("7002"), ssl.get("mydomain>myserver>myserver"));

		// Targets="other,myserver" matches the criterion Targets=myserver; pool2 does not
		Hashtable pools = EgXmlConfig.getConfigList(data, "Domain>JDBCConnectionPool", new String[] {"Name", "MaxCapacity"});
		assertEquals(1, pools.size());
		assertEquals(Arrays.asList("pool1", "15"), pools.get("mydomain>other,myserver"));

		// the "all" way of WebLogicConfigBase.collectMeasuresAll: no tag info, keyed by Name
		EgXmlConfig all = new EgXmlConfig(url);
		all.setRequired(new String[] {"Domain>JDBCConnectionPool"});
		Hashtable allPools = EgXmlConfig.getConfigListAll(all.getDataAll("JDBCConnectionPool"), "Domain>JDBCConnectionPool",
			new String[] {"MaxCapacity", "DriverName"});
		assertEquals(2, allPools.size());
		assertEquals(Arrays.asList("15", "org.postgresql.Driver"), allPools.get("pool1"));
		assertEquals(Arrays.asList("5", "-"), allPools.get("pool2"));
		all.setRequired(new String[] {"Domain>Server"});
		Hashtable allServers = EgXmlConfig.getConfigListAll(all.getDataAll("Server"), "Domain>Server", new String[] {"ListenPort"});
		assertEquals(Arrays.asList("7011"), allServers.get("other"));
		assertTrue(EgXmlConfig.getConfigListAll(all.getDataAll("SSL"), "Domain>Server>SSL", new String[] {"ListenPort"}).isEmpty());

		try {
			new EgXmlConfig("file:" + tmp.getRoot() + "/missing/config.xml").getData();
			fail("a missing config.xml must fail");
		} catch (Exception expected) {
		}
	}

	@Test
	public void tomcatServerXmlWithTextNodes() throws Exception {
		String url = write("server.xml",
			"<Server port=\"8005\" shutdown=\"SHUTDOWN\">\n"
			+ "  <GlobalNamingResources>\n"
			+ "    <ResourceParams name=\"UserDatabase\">\n"
			+ "      <parameter><name>factory</name><value>org.apache.catalina.users.MemoryUserDatabaseFactory</value></parameter>\n"
			+ "      <parameter><name>pathname</name><value>conf/tomcat-users.xml</value></parameter>\n"
			+ "    </ResourceParams>\n"
			+ "  </GlobalNamingResources>\n"
			+ "  <Service name=\"Catalina\">\n"
			+ "    <Connector port=\"8080\" maxThreads=\"150\" scheme=\"http\"/>\n"
			+ "    <Connector port=\"8009\" protocol=\"AJP/1.3\"/>\n"
			+ "  </Service>\n"
			+ "</Server>\n");
		EgXmlConfig x = new EgXmlConfig(url);
		x.setTagInfo("Connector", "info-finder=port");
		x.setTagInfo("Service", "info-finder=name");
		x.setTagInfo("ResourceParams", "info-finder=name#text-node-config-tags=parameter[name=value]");
		Hashtable data = x.getData();

		Hashtable conns = EgXmlConfig.getConfigList(data, "Server>Service>Connector", new String[] {"maxThreads", "protocol"});
		assertEquals(2, conns.size());
		assertEquals(Arrays.asList("150", "-"), conns.get("Server>Catalina>8080"));
		assertEquals(Arrays.asList("-", "AJP/1.3"), conns.get("Server>Catalina>8009"));

		Hashtable res = EgXmlConfig.getConfigList(data, "Server>GlobalNamingResources>ResourceParams", new String[] {"name", "parameter[name=value]"});
		assertEquals(Arrays.asList("UserDatabase",
			"factory=org.apache.catalina.users.MemoryUserDatabaseFactory, pathname=conf/tomcat-users.xml"),
			res.get("Server>GlobalNamingResources>UserDatabase"));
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
