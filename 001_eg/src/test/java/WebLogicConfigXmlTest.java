/*
 * Each test writes the CONFIG_XML domain into a temporary folder and runs a WebLogic configuration
 * test on it, then checks which rows appear in descMeasures and under which key. The work manager
 * tests point at a FirstBytes listener and count the connections each query opens, checking the
 * first byte of each. The last test serves two ServerRuntime MBeans through an RMI registry and a
 * JMX connector on one free port, and it calls WLLocalHelper once before that server is up and
 * once after it starts. Static state that a test changes is restored in finally blocks:
 * java.class.path, the platform MBeans and the registry.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The WebLogic tests without a server: configuration tests (WLJDBCConnectionPool_cf,
 * WLConfigTuning_cf, WLConfigSSL_cf) reading a domain's config.xml made here; WLWorkManager_cf on
 * its weblogic.jar path, whose query JVM connects to a listener here that notes how each
 * connection opens (plain or TLS); and WLLocalHelper reading ServerRuntime MBeans through the
 * weblogic.jndi stand-in from a JMX server started here; with nothing listening the same call takes
 * the code's error path (null).
 */
public class WebLogicConfigXmlTest {

	/**
	 * JUnit gives each test method a fresh folder and deletes it afterwards, so domain() and
	 * newFolder("lib") can reuse their names from test to test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * pool1 targets both servers and pool2 targets only "other", so filtering by myserver keeps
	 * one pool while "none" keeps both. The SSL element's pass phrase is the value the SSL test
	 * expects to be missing from its row.
	 */
	private static final String CONFIG_XML =
		"<Domain Name=\"mydomain\" ConfigurationVersion=\"8.1.6.0\">\n"
		+ "  <Server Name=\"myserver\" ListenPort=\"7001\" ListenAddress=\"\" NativeIOEnabled=\"true\" SocketReaders=\"3\">\n"
		+ "    <SSL Name=\"myserver\" Enabled=\"true\" ListenPort=\"7002\" ServerPrivateKeyPassPhrase=\"{3DES}kV5xPq\"/>\n"
		+ "  </Server>\n"
		+ "  <Server Name=\"other\" ListenPort=\"7011\" SocketReaders=\"5\"/>\n"
		+ "  <JDBCConnectionPool Name=\"pool1\" Targets=\"other,myserver\" MaxCapacity=\"15\" DriverName=\"org.postgresql.Driver\"/>\n"
		+ "  <JDBCConnectionPool Name=\"pool2\" Targets=\"other\" MaxCapacity=\"5\"/>\n"
		+ "</Domain>\n";

	@Test
	public void jdbcPoolsOfTheServerAndOfTheDomain() throws Exception {
		File home = domain();
		// one server's pools: Targets="other,myserver" matches the criterion Targets=myserver
		WLJDBCConnectionPool_cf test = new WLJDBCConnectionPool_cf(new String[] {"-host", "127.0.0.1", "-port", "7001",
			"-serverPath", home.getPath(), "-serverName", "myserver"});
		// The test writes its rows into descMeasures, so the table must exist before
		// computeMeasures runs; the argument table is empty.
		test.descMeasures = new Hashtable();
		test.computeMeasures(new Hashtable());
		assertEquals(1, test.descMeasures.size());
		// With a server filter, the row is keyed by the pool's Targets value rather than its name;
		// index 11 holds MaxCapacity, which is 15 for pool1.
		ArrayList pool1 = (ArrayList) test.descMeasures.get("other,myserver");
		assertEquals(Arrays.asList("pool1", "org.postgresql.Driver"), pool1.subList(0, 2));
		assertEquals("15", pool1.get(11));
		// -serverName none: every pool of the domain, by name
		test = new WLJDBCConnectionPool_cf(new String[] {"-host", "127.0.0.1", "-port", "7001",
			"-serverPath", home.getPath(), "-serverName", "none"});
		// A fresh table keeps the first run's row out of the expected size of 2.
		test.descMeasures = new Hashtable();
		test.computeMeasures(new Hashtable());
		assertEquals(2, test.descMeasures.size());
		// With "none", rows are keyed by pool name, and pool2's MaxCapacity of 5 sits at the same
		// index, 11.
		assertEquals("5", ((ArrayList) test.descMeasures.get("pool2")).get(11));
	}

	/**
	 * newFolder throws if the name already exists, so each test calls domain() at most once.
	 */
	private File domain() throws Exception {
		File home = tmp.newFolder("mydomain");
		FileWriter w = new FileWriter(new File(home, "config.xml"));
		w.write(CONFIG_XML);
		w.close();
		return home;
	}

	@Test
	public void readersOfEveryServerGetTheConfigKeyedByServer() throws Exception {
		File home = domain();
		// computeValues() takes the unfiltered path: every server of the domain, by its name
		WLConfigTuning_cf tuning = new WLConfigTuning_cf(new String[] {"-host", "127.0.0.1", "-port", "7001",
			"-serverPath", home.getPath(), "-serverName", "myserver"});
		tuning.descMeasures = new Hashtable();
		tuning.computeMeasures(new Hashtable());
		// Both servers appear even though -serverName is myserver.
		assertEquals(new java.util.HashSet(Arrays.asList("myserver", "other")), tuning.descMeasures.keySet());
		// Index 0 of the "other" row is its SocketReaders value, 5.
		assertEquals("5", ((ArrayList) tuning.descMeasures.get("other")).get(0));
	}

	@Test
	public void sslConfigLeavesOutThePrivateKeyPassPhrase() throws Exception {
		File home = domain();
		WLConfigSSL_cf ssl = new WLConfigSSL_cf(new String[] {"-host", "127.0.0.1", "-port", "7001",
			"-serverPath", home.getPath(), "-serverName", "myserver"});
		ssl.descMeasures = new Hashtable();
		ssl.computeMeasures(new Hashtable());
		ArrayList row = (ArrayList) ssl.descMeasures.get("myserver");
		// The row's first three columns are Enabled "true", a dash, then the SSL ListenPort 7002.
		assertEquals(Arrays.asList("true", "-", "7002"), row.subList(0, 3));
		// The row itself is the failure message, so a failing run shows what the row held.
		assertFalse(row.toString(), row.contains("{3DES}kV5xPq"));
	}

	/** Accepts connections on 127.0.0.1 and keeps the first byte each one sends: 'J' opens plain RMI (JRMI), 0x16 a TLS hello. */
	private static class FirstBytes extends Thread {
		final ServerSocket ss;
		final List seen = Collections.synchronizedList(new ArrayList());

		FirstBytes() throws Exception {
			// Port 0 lets the system choose a free port, and the socket is bound to loopback only
			// with a backlog of 50.
			ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			// A daemon thread cannot keep the JVM alive if done() is never reached.
			setDaemon(true);
			start();
		}

		public void run() {
			try {
				while (true) {
					Socket s = ss.accept();
					try {
						// The timeout stops a silent client from holding up the loop; the
						// exception is swallowed and nothing is recorded for that connection.
						s.setSoTimeout(10000);
						// read() returns -1 when the peer closes before sending anything, and that
						// -1 is recorded.
						seen.add(Integer.valueOf(s.getInputStream().read()));
					} catch (Exception e) {
					} finally {
						s.close();
					}
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Closing the socket makes accept() throw, which ends run(); the join waits at most 10
		 * seconds before seen is returned.
		 */
		List done() throws Exception {
			ss.close();
			join(10000);
			return seen;
		}
	}

	private static String[] jarArgs(int port, File jarDir, String ssl, String url) {
		return new String[] {"-host", "127.0.0.1", "-port", "" + port, "-user", "weblogic", "-password", "secret",
			"-useWarFile", "no", "-weblogicJarLocation", jarDir.getPath(), "-ssl", ssl, "-url", url};
	}

	@Test
	public void jarPathHoldsOnTheSecondCycle() throws Exception {
		// the server's weblogic.jar holds the t3 client (the stand-in here); the agent's own class
		// path has none, as on a real host
		String provider = "weblogic/management/remote/t3/ClientProvider.class";
		File lib = tmp.newFolder("lib");
		// The jar holds one entry, the ClientProvider class, copied byte by byte from the test
		// class path.
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(lib, "weblogic.jar")));
		jar.putNextEntry(new JarEntry(provider));
		InputStream in = getClass().getClassLoader().getResourceAsStream(provider);
		for (int b; (b = in.read()) >= 0;) jar.write(b);
		in.close();
		jar.close();
		StringBuffer agentPath = new StringBuffer();
		// The class path comes from surefire.test.class.path when that property is set, otherwise
		// from java.class.path.
		String[] entries = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator);
		for (int i = 0; i < entries.length; i++) {
			// With a null parent, the loader sees only this one entry; entries that hold the
			// provider class are left out of agentPath.
			URLClassLoader l = new URLClassLoader(new URL[] {new File(entries[i]).toURI().toURL()}, null);
			if (l.getResource(provider) == null) agentPath.append(agentPath.length() > 0 ? File.pathSeparator : "").append(entries[i]);
			l.close();
		}
		String savedPath = System.getProperty("java.class.path");
		// With this class path, the provider class is found only through weblogic.jar; the finally
		// block restores the saved path.
		System.setProperty("java.class.path", agentPath.toString());
		FirstBytes server = new FirstBytes();
		try {
			WLWorkManager_cf test = new WLWorkManager_cf(jarArgs(server.ss.getLocalPort(), lib, "false", "none"));
			test.descMeasures = new Hashtable();
			test.computeMeasures(new Hashtable());
			// The second cycle must reach the server as well, which gives the two 'J' entries
			// expected below.
			test.computeMeasures(new Hashtable());
		} finally {
			System.setProperty("java.class.path", savedPath);
		}
		// each cycle's query reaches the server through weblogic.jar
		assertEquals(Arrays.asList(Integer.valueOf('J'), Integer.valueOf('J')), server.done());
	}

	@Test
	public void sslWithAGivenUrlQueriesOverT3s() throws Exception {
		FirstBytes server = new FirstBytes();
		// An https URL with ssl true should produce exactly one connection, and that connection
		// opens with a TLS hello; the lib folder is empty here.
		WLWorkManager_cf test = new WLWorkManager_cf(jarArgs(server.ss.getLocalPort(), tmp.newFolder("lib"), "true",
			"https://127.0.0.1:" + server.ss.getLocalPort()));
		test.descMeasures = new Hashtable();
		test.computeMeasures(new Hashtable());
		assertEquals(Arrays.asList(Integer.valueOf(0x16)), server.done());
	}

	/** The MBean a server would register; the test serves one ServerRuntime. */
	public interface ServerRuntimeFixtureMBean {
		String getName();
		String getState();
		int getOpenSocketsCurrentCount();
		long getSocketsOpenedTotalCount();
	}

	/**
	 * Fixed values give the expected row "RUNNING,4,120": state, open sockets and total sockets
	 * opened.
	 */
	public static class ServerRuntimeFixture implements ServerRuntimeFixtureMBean {
		public String getName() { return "myserver"; }
		public String getState() { return "RUNNING"; }
		public int getOpenSocketsCurrentCount() { return 4; }
		public long getSocketsOpenedTotalCount() { return 120L; }
	}

	@Test
	public void serverRuntimeThroughTheJndiStandIn() throws Exception {
		int port;
		// Binding to port 0 and closing at once yields a port that is free when the first call
		// runs.
		java.net.ServerSocket s = new java.net.ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		// nothing listens yet: the code's own error path (null)
		assertNull(new WLLocalHelper().getWLServerTest("127.0.0.1", "" + port, "weblogic", "secret", "myserver", "t3"));

		Registry registry = LocateRegistry.createRegistry(port);
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName on = new ObjectName("mydomain:Location=myserver,Name=myserver,Type=ServerRuntime");
		// The second ServerRuntime sits at Location=other; the single expected row shows that only
		// myserver's MBean is read.
		ObjectName elsewhere = new ObjectName("mydomain:Location=other,Name=other,Type=ServerRuntime");
		mbs.registerMBean(new ServerRuntimeFixture(), on);
		mbs.registerMBean(new ServerRuntimeFixture(), elsewhere);
		// The connector is bound in the registry under this JNDI name on the same port that is
		// given to the helper.
		JMXConnectorServer cs = JMXConnectorServerFactory.newJMXConnectorServer(
			new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/weblogic.management.mbeanservers.runtime"),
			new HashMap(), mbs);
		cs.start();
		try {
			ArrayList rows = new WLLocalHelper().getWLServerTest("127.0.0.1", "" + port, "weblogic", "secret", "myserver", "t3");
			assertEquals(Arrays.asList("WLServerTest:RUNNING,4,120"), rows);
		} finally {
			// The MBeans are unregistered from the shared platform server, so later registrations
			// under these names do not collide; a forced unexport releases the registry's port.
			cs.stop();
			mbs.unregisterMBean(on);
			mbs.unregisterMBean(elsewhere);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
