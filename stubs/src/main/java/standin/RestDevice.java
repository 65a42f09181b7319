// Device stand-in for REST/JSON devices (RabbitMQ management API and the like): a JDK HttpServer on
// 127.0.0.1 that serves a device's state from data files, one JSON file per URL path, under
// standin/rest/<device>/ on the classpath (or a folder given with -data): GET /api/nodes answers the
// content of <device>/api/nodes.json. Each request's HTTP basic credentials are checked against the
// device's device.properties (user, password); a wrong or missing credential gets the device's own
// error answer (status, WWW-Authenticate realm and body from device.properties), an unknown path its
// not-found answer. Every request is logged on standard output.
//
// Run: java -cp <stubs classes> standin.RestDevice <device> <port> [-data <folder>]
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RestDevice
{
	private final String device;
	private final File dataDir;
	private final Properties props = new Properties();
	private HttpServer server;

	/** A device whose data lies on the classpath under standin/rest/<device>/, or in dataDir if not null. */
	public RestDevice(String device, File dataDir) throws IOException
	{
		if (!device.matches("[A-Za-z0-9_-]+"))
			throw new IllegalArgumentException("bad device name " + device);
		this.device = device;
		this.dataDir = dataDir;
		InputStream in = open("device.properties");
		if (in == null)
			throw new IOException("no device.properties for device " + device);
		try
		{
			props.load(in);
		}
		finally
		{
			in.close();
		}
	}

	/** Starts on 127.0.0.1:port (0 takes a free port) and returns the port. */
	public int start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop()
	{
		if (server != null)
			server.stop(0);
	}

	private InputStream open(String relative) throws IOException
	{
		if (dataDir != null)
		{
			File f = new File(dataDir, relative);
			return f.isFile() ? new FileInputStream(f) : null;
		}
		return RestDevice.class.getClassLoader().getResourceAsStream("standin/rest/" + device + "/" + relative);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			System.out.println("[RestDevice " + device + "] " + ex.getRequestMethod() + " " + ex.getRequestURI());
			if (!authorized(ex.getRequestHeaders().getFirst("Authorization")))
			{
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + props.getProperty("realm", device) + "\"");
				answer(ex, Integer.parseInt(props.getProperty("unauthorized.status", "401")), props.getProperty("unauthorized.body", ""));
				return;
			}
			// Only GET is served, unlike the RabbitMQ management API, which also takes PUT, POST
			// and DELETE on many paths.
			if (!ex.getRequestMethod().equals("GET"))
			{
				answer(ex, 405, props.getProperty("notallowed.body", ""));
				return;
			}
			// The query string plays no part, so the file for the path is served whole, where
			// RabbitMQ applies parameters such as columns or page.
			String relative = path.replaceAll("^/+", "").replaceAll("/+$", "");
			InputStream in = null;
			if (relative.length() > 0 && !relative.contains("..") && relative.matches("[A-Za-z0-9_./%-]+"))
				in = open(relative + ".json");
			if (in == null)
			{
				answer(ex, 404, props.getProperty("notfound.body", ""));
				return;
			}
			byte[] body;
			try
			{
				body = in.readAllBytes();
			}
			finally
			{
				in.close();
			}
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			answer(ex, 500, "");
		}
	}

	private boolean authorized(String header)
	{
		if (!"basic".equalsIgnoreCase(props.getProperty("auth", "basic")))
			return true;
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6))
			return false;
		byte[] given;
		try
		{
			given = Base64.getDecoder().decode(header.substring(6).trim());
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
		byte[] expected = (props.getProperty("user", "") + ":" + props.getProperty("password", "")).getBytes(StandardCharsets.UTF_8);
		return MessageDigest.isEqual(given, expected);
	}

	private static void answer(HttpExchange ex, int status, String body) throws IOException
	{
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		if (b.length > 0)
			ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.err.println("usage: standin.RestDevice <device> <port> [-data <folder>]");
			System.exit(2);
		}
		File data = null;
		for (int i = 2; i + 1 < args.length; i++)
			if (args[i].equals("-data"))
				data = new File(args[++i]);
		RestDevice d = new RestDevice(args[0], data);
		int port = d.start(Integer.parseInt(args[1]));
		System.out.println("[RestDevice " + args[0] + "] listening on 127.0.0.1:" + port);
	}
}
