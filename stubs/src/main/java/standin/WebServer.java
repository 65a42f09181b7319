// Stand-in for the Apache HTTP server of the agent's host, for the agent's auto-discovery
// (com.eg.WebServerDiscovery reads the "Server:" header of the answer to GET /): a JDK HttpServer on
// all of the host's addresses that answers every GET with a small page and Apache's "Server:" header.
//
// Run: java -cp <stubs classes> standin.WebServer <port>
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebServer
{
	/** The header an Apache 2.4 server sends with ServerTokens Full. */
	public static final String SERVER = "Apache/2.4.62 (Unix)";

	private HttpServer server;

	public static void main(String[] args) throws Exception
	{
		if (args.length < 1)
		{
			System.err.println("Usage: WebServer <port>");
			System.exit(2);
		}
		int port = new WebServer().start(Integer.parseInt(args[0]));
		System.out.println("[web server stand-in] listening on *:" + port);
	}

	/** Starts on all addresses of the host (port 0 takes a free port) and returns the port. */
	public int start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop()
	{
		if (server != null)
			server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		byte[] page = "<html><body><h1>It works!</h1></body></html>\n".getBytes(StandardCharsets.UTF_8);
		// Every path gets the same page, and a HEAD is answered 405 here, where Apache answers it
		// like a GET without the body.
		boolean get = ex.getRequestMethod().equals("GET");
		ex.getResponseHeaders().set("Server", SERVER);
		ex.getResponseHeaders().set("Content-Type", "text/html");
		ex.sendResponseHeaders(get ? 200 : 405, get ? page.length : -1);
		OutputStream os = ex.getResponseBody();
		if (get)
			os.write(page);
		os.close();
		System.out.println("[web server stand-in] " + ex.getRemoteAddress() + " " + ex.getRequestMethod() + " "
				+ ex.getRequestURI() + " -> " + (get ? 200 : 405));
	}
}
