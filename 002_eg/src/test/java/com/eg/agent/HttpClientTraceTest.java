/*
 * Runs a real GET through Apache HttpClient classes defined by a TransformingClassLoader and
 * checks what the tracer recorded. Before each test, a JDK HttpServer on a free loopback port
 * answers /stock with a fixed body and keeps the request headers it sees. The test opens a request
 * trace, calls the client by reflection, and reads the HTTP calls gathered under that request.
 * Afterwards the trace is ended and the server stopped.
 */
package com.eg.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eg.methodtrace.MethodInfo;
import com.eg.methodtrace.RequestIdentifier;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Apache HttpClient loaded through the agent's transformer: a GET to a local HTTP server, made
 * inside a request, is recorded by RootTracer as an HTTP call to that URL, and the server gets the
 * request's id.
 */
public class HttpClientTraceTest extends TraceTestSupport {

	private HttpServer server;
	/**
	 * The server's dispatcher thread fills this map and the test thread reads it, hence a
	 * concurrent map. Header names are lower-cased so the lookup does not depend on the client's
	 * spelling, and only the first value of each header is kept.
	 */
	private final Map<String, String> seenHeaders = new ConcurrentHashMap<String, String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which the test reads back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/stock", exchange -> {
			exchange.getRequestHeaders().forEach((k, v) -> seenHeaders.put(k.toLowerCase(), v.get(0)));
			byte[] body = "in stock".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		// Ending the request here, before the server stops, closes the thread's trace even when an
		// assertion failed.
		endRequest();
		server.stop(0);
	}

	@Test
	public void httpClientCallIsRecordedAsHttpCall() throws Exception {
		// Only org.apache.http classes are defined by the child loader, and only names starting
		// with the CloseableHttpClient path are handed to the transformer.
		TransformingClassLoader loader = new TransformingClassLoader(getClass().getClassLoader(), newTransformer(),
				new String[] { "org.apache.http." }, new String[] { "org/apache/http/impl/client/CloseableHttpClient" });
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/stock?item=42";

		RequestIdentifier request = beginRequest("/shop/checkout");
		// These client classes differ from any the test's own loader could name, so every call
		// goes through reflection; only the JDK interface Closeable can be cast to directly.
		Object client = loader.loadClass("org.apache.http.impl.client.HttpClients").getMethod("createDefault").invoke(null);
		Object get = loader.loadClass("org.apache.http.client.methods.HttpGet").getConstructor(String.class).newInstance(url);
		Class<?> uriRequest = loader.loadClass("org.apache.http.client.methods.HttpUriRequest");
		Object response = loader.loadClass("org.apache.http.impl.client.CloseableHttpClient")
				.getMethod("execute", uriRequest).invoke(client, get);
		Object statusLine = loader.loadClass("org.apache.http.HttpResponse").getMethod("getStatusLine").invoke(response);
		assertEquals(HttpURLConnection.HTTP_OK, loader.loadClass("org.apache.http.StatusLine").getMethod("getStatusCode").invoke(statusLine));
		((Closeable) response).close();
		((Closeable) client).close();
		// Confirms the class was really changed, so an empty HTTP list below points at the tracer
		// and not at missing instrumentation.
		assertTrue(loader.transformed.contains("org/apache/http/impl/client/CloseableHttpClient"));

		List<MethodInfo> http = callsOfType(request, "HTTP");
		assertFalse("the client call reached RootTracer as an HTTP call", http.isEmpty());
		MethodInfo call = http.get(0);
		assertEquals("org/apache/http/impl/client/CloseableHttpClient", call.getClassName());
		assertEquals("execute", call.getMethodName());
		// EXTURL keeps the whole URL, query string item=42 included.
		assertEquals(url, call.getProperties().get("EXTURL"));
		// the tracer passes the request's id on to the called server in the eG-GUID header
		assertTrue(seenHeaders.get("eg-guid").startsWith(request.getGuid()));
	}
}
