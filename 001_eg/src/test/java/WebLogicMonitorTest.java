import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The WebLogic monitoring tests reading the egurkha pages of a server: the pages are served here on
 * 127.0.0.1 (over HTTP, or over HTTPS with the self-signed certificate of
 * CitrixXenServerHelperThreadTest.selfSignedServerContext(), made by keytool, whose only
 * name is CN=127.0.0.1), and the tests run their own computeMeasures with no url parameter, so they
 * build the address from host and port as the agent does.
 */
public class WebLogicMonitorTest {

	/** Answers GET / with a WebLogic Server header (version discovery) and each page with its lines. */
	private HttpServer serve(boolean https, final Map pages) throws Exception {
		HttpServer server;
		if (https) {
			SSLContext ctx = com.eg.CitrixXenServerHelperThreadTest.selfSignedServerContext();
			HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ctx));
			server = s;
		} else {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		}
		server.createContext("/", ex -> {
			String page = (String) pages.get(ex.getRequestURI().getPath());
			byte[] body = (page == null ? "" : page + "\n").getBytes("UTF-8");
			ex.getResponseHeaders().set("Server", "WebLogic Server 10.3.6.0");
			ex.sendResponseHeaders(page != null || ex.getRequestURI().getPath().equals("/") ? 200 : 404, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** The parameters the manager passes: no url, the WAR (egurkha pages) mode. */
	private static String[] args(HttpServer server, String ssl, String version) {
		return new String[] {"-host", "127.0.0.1", "-port", "" + server.getAddress().getPort(), "-user", "weblogic",
			"-password", "secret", "-server", "myserver", "-url", "-useWarFile", "yes", "-encryptPass", "false",
			"-ssl", ssl, "-version", version, "-useJMX", "no", "-showServerName", "true"};
	}

	private static Hashtable poll(GenericTest test) {
		test.measures = new ArrayList();
		test.descMeasures = new Hashtable();
		test.timeSinceLastTest = 60;
		test.computeMeasures(test.params);
		return test.descMeasures;
	}

	private static Hashtable poll(FGenericTest test) {
		test.measures = new ArrayList();
		test.descMeasures = new Hashtable();
		test.timeSinceLastTest = 60;
		test.computeMeasures(test.params);
		return test.descMeasures;
	}

	/** With no url parameter the address comes from host and port on every poll, not on the first only. */
	@Test
	public void laterPollsStillReachTheServer() throws Exception {
		Map pages = new HashMap();
		pages.put("/egurkha/WLJDBCTest.jsp", "WLJDBCTest:pool1,5,20,15,Running,0,300,0,0,10,2,0");
		pages.put("/egurkha/WLEJBPoolTest.jsp", "WLEJBPoolTest:CartBean,4,2,0,10");
		HttpServer server = serve(false, pages);
		try {
			WLJDBCTest jdbc = new WLJDBCTest(args(server, "false", "none"));
			WLEJBPoolTest pool = new WLEJBPoolTest(args(server, "false", "none"));
			for (int run = 1; run <= 2; run++) {
				assertNotNull("poll " + run + " of the JDBC test", poll(jdbc).get("pool1"));
				assertNotNull("poll " + run + " of the EJB pool test", poll(pool).get("CartBean"));
			}
		} finally {
			server.stop(0);
		}
	}

	/** Over SSL ("ssl" true) the rows of the pages reach the tests that read them. */
	@Test
	public void sslPollsReportTheRowsOfThePages() throws Exception {
		Map pages = new HashMap();
		pages.put("/egurkha/WLJDBCTest.jsp", "WLJDBCTest:pool1,5,20,15,Running,0,300,0,0,10,2,0");
		pages.put("/egurkha/egurkhaJMSDestinationTest.jsp", "eGurkhaNEWPERF:orders,3,1,2,0,2048,1024,4");
		pages.put("/egurkha/egurkhaThreadPool.jsp", "eGurkhaThreadPool:50,10,20,100,80,0,1.5  ");
		pages.put("/egurkha/egurkhaWorkManagerTest.jsp", "eGurkhaWorkManager:shop,default,100,2,0");
		HttpServer server = serve(true, pages);
		try {
			assertNotNull("JDBC pool over https", poll(new WLJDBCTest(args(server, "true", "10"))).get("pool1"));
			assertEquals(Arrays.asList(new Double(3), new Double(1), new Double(2), new Double(0), new Double(2),
				new Double(1), new Double(4)), poll(new WLJMSQueueTest(args(server, "true", "10"))).get("orders"));
			assertNotNull("JMS topic over https", poll(new WLJMSTopicTest(args(server, "true", "10"))).get("orders"));
			WLThreadPoolTest threads = new WLThreadPoolTest(args(server, "true", "10"));
			poll(threads);
			assertEquals("thread pool over https", new Double(50), threads.measures.isEmpty() ? null : threads.measures.get(0));
			assertNotNull("work manager over https", poll(new WLWorkManagerTest(args(server, "true", "10"))).get("shop:default"));
		} finally {
			server.stop(0);
		}
	}

	/** The self-signed server is read, and trusting it stays with that connection: the JVM's default is untouched. */
	@Test
	public void sslTrustOfTheServerTestStaysWithItsConnection() throws Exception {
		Map pages = new HashMap();
		pages.put("/egurkha/WLServerTest.jsp", "WLServerTest:RUNNING,4,120");
		HttpServer server = serve(true, pages);
		SSLSocketFactory before = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();
		try {
			WLServerTest test = new WLServerTest(args(server, "true", "10"));
			poll(test);
			assertEquals("running", new Double(100), test.measures.get(0));
			assertSame(before, javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory());
		} finally {
			server.stop(0);
		}
	}

	/** The first poll has no previous counts: the three change measures are unknown (-5), not the counts plus 5. */
	@Test
	public void firstSecurityPollHasNoChanges() throws Exception {
		Map pages = new HashMap();
		pages.put("/egurkha/WLSecurityTest.jsp", "WLServerSecurity:10,1,2,3,4,5");
		HttpServer server = serve(false, pages);
		try {
			WLSecurityTest test = new WLSecurityTest(args(server, "false", "10"));
			poll(test);
			List first = test.measures;
			assertEquals(Arrays.asList(new Double(-5), new Double(1), new Double(2), new Double(-5), new Double(-5),
				new Double(-5)), first);
		} finally {
			server.stop(0);
		}
	}

	/** A user name with a space or a plus reaches each egurkha page whole, as the password does. */
	@Test
	public void pagesReadTheUserWhole() throws Exception {
		final List users = new ArrayList();
		HttpServer server = serve(false, new HashMap());
		server.createContext("/egurkha", ex -> {
			for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
				if (pair.startsWith("user=") || pair.startsWith("userName=")) {
					users.add(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
				}
			}
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		try {
			String[] a = args(server, "false", "10");
			a[5] = "ops admin+1";
			poll(new WLThreadPoolTest(a));
			poll(new WLServletTest(a));
			poll(new WLConnectorTest(a));
			poll(new WLCluster_cf(a));
			poll(new WLWebAppContainer_cf(a));
			assertEquals(Arrays.asList(a[5], a[5], a[5], a[5], a[5]), users);
		} finally {
			server.stop(0);
		}
	}

	/** A servlet idle for one poll keeps its counts: the next poll reports its new invocations, not -5. */
	@Test
	public void servletIdleForAPollKeepsItsCounts() throws Exception {
		Map pages = new HashMap();
		HttpServer server = serve(false, pages);
		try {
			WLServletTest test = new WLServletTest(args(server, "false", "10"));
			int[] counts = {10, 10, 15};
			Hashtable last = null;
			for (int run = 0; run < counts.length; run++) {
				pages.put("/egurkha/WLServletTest.jsp", "WLServletTest:shop,20,40," + 200 * counts[run] + "," + counts[run] + ",0");
				last = poll(test);
			}
			assertEquals(new Double(5), ((List) last.get("shop")).get(2));
		} finally {
			server.stop(0);
		}
	}
}
