// Device stand-in for a NetScaler appliance's (or Insight Center's) NITRO REST API: a JDK HttpServer
// that serves /nitro/v1/config/<type> and /nitro/v1/stat/<type> from the state held in a JSON data file
// (see resources/standin/netscaler.json), with the NITRO login/logout and NITRO_AUTH_TOKEN session
// cookie. Usage: java standin.NitroAppliance <port> <data file or classpath resource>
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class NitroAppliance {

	private final JSONObject data;
	private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	public NitroAppliance(InputStream dataFile) throws IOException {
		data = new JSONObject(read(dataFile));
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/nitro/v1/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String[] parts = path.substring("/nitro/v1/".length()).split("/");
			String kind = parts[0];
			String type = parts.length > 1 ? parts[1] : "";
			String name = parts.length > 2 ? URLDecoder.decode(parts[2], "UTF-8") : null;
			if ("POST".equals(ex.getRequestMethod()) && "config".equals(kind) && "login".equals(type)) {
				login(ex);
				return;
			}
			// Only the NITRO_AUTH_TOKEN cookie from login is accepted. A real appliance also takes
			// X-NITRO-USER and X-NITRO-PASS headers on each request and expires idle sessions,
			// whereas here a session lasts until logout or restart.
			if (!authorized(ex)) {
				answer(ex, 401, error(444, "Session expired or killed. Please login again"));
				return;
			}
			if ("POST".equals(ex.getRequestMethod()) && "config".equals(kind) && "logout".equals(type)) {
				sessions.remove(token(ex));
				answer(ex, 201, done());
				return;
			}
			// Only GET of config and stat resources is served here. Add, update and delete (POST,
			// PUT and DELETE on config resources) get 405, whereas NITRO performs them.
			if (!"GET".equals(ex.getRequestMethod()) || !("config".equals(kind) || "stat".equals(kind))) {
				answer(ex, 405, error(1232, "Invalid request: " + ex.getRequestMethod() + " " + path));
				return;
			}
			answer(ex, 200, get(kind, type, name, query(ex.getRequestURI().getRawQuery())));
		} catch (Exception e) {
			answer(ex, 500, error(1, e.toString()));
		}
	}

	private void login(HttpExchange ex) throws IOException {
		JSONObject body = new JSONObject(read(ex.getRequestBody()));
		JSONObject login = body.optJSONObject("login");
		String user = login == null ? null : login.optString("username", null);
		String pass = login == null ? null : login.optString("password", null);
		JSONObject users = data.optJSONObject("users");
		if (user == null || users == null || !users.has(user) || !users.getString(user).equals(pass)) {
			answer(ex, 401, error(354, "Invalid username or password"));
			return;
		}
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder token = new StringBuilder();
		for (byte x : b) {
			token.append(String.format("%02x", x));
		}
		sessions.add(token.toString());
		ex.getResponseHeaders().add("Set-Cookie", "NITRO_AUTH_TOKEN=" + token + "; path=/nitro/v1");
		JSONObject ok = done();
		ok.put("sessionid", token.toString());
		answer(ex, 201, ok);
	}

	private boolean authorized(HttpExchange ex) {
		String t = token(ex);
		return t != null && sessions.contains(t);
	}

	private static String token(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies == null) {
			return null;
		}
		for (String header : cookies) {
			for (String c : header.split(";")) {
				c = c.trim();
				if (c.startsWith("NITRO_AUTH_TOKEN=")) {
					return c.substring("NITRO_AUTH_TOKEN=".length());
				}
			}
		}
		return null;
	}

	/**
	 * The objects of a type: all of them, or the one named (by its "name", a member ending in
	 * "name", or its first member), those that match the filter ("member:value,member:value"), ordered by
	 * order_by (asc=no: descending) and cut to pagesize when the query asks so. A type the device has
	 * nothing of answers "Done" alone, as an appliance does.
	 */
	JSONObject get(String kind, String type, String name, Map<String, String> query) {
		JSONObject store = data.optJSONObject(kind);
		Object value = store == null ? null : store.opt(type);
		JSONObject out = done();
		if (value == null) {
			if (name != null) {
				return error(258, "No such resource [" + type + ", " + name + "]");
			}
			return out;
		}
		if (value instanceof JSONObject) {
			out.put(type, value);
			return out;
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray all = (JSONArray) value;
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if ((name == null || name.equals(keyOf(o))) && matches(o, query.get("filter"))) {
				items.add(o);
			}
		}
		if (name != null && items.isEmpty()) {
			return error(258, "No such resource [" + type + ", " + name + "]");
		}
		final String orderBy = query.get("order_by");
		if (orderBy != null) {
			final boolean asc = !"no".equalsIgnoreCase(query.get("asc"));
			items.sort((a, b) -> {
				int c = compare(a.opt(orderBy), b.opt(orderBy));
				return asc ? c : -c;
			});
		}
		// The pagesize parameter always gives the first page here, because pageno and count=yes
		// are ignored, unlike NITRO.
		if (query.containsKey("pagesize")) {
			int size = Integer.parseInt(query.get("pagesize"));
			if (items.size() > size) {
				items = items.subList(0, size);
			}
		}
		out.put(type, new JSONArray(items));
		return out;
	}

	private static String keyOf(JSONObject o) {
		if (o.has("name")) {
			return String.valueOf(o.get("name"));
		}
		// types named by another member, e.g. servicegroup by servicegroupname
		for (String k : new TreeSet<String>(o.keySet())) {
			if (k.endsWith("name")) {
				return String.valueOf(o.get(k));
			}
		}
		for (String k : o.keySet()) {
			return String.valueOf(o.get(k));
		}
		return null;
	}

	private static boolean matches(JSONObject o, String filter) {
		if (filter == null) {
			return true;
		}
		for (String term : filter.split(",")) {
			int colon = term.indexOf(':');
			// Filter values are compared as exact strings. NITRO also accepts a regular expression
			// between slashes, which here matches only that literal text.
			if (colon > 0 && !term.substring(colon + 1).equals(String.valueOf(o.opt(term.substring(0, colon))))) {
				return false;
			}
		}
		return true;
	}

	private static int compare(Object a, Object b) {
		try {
			return Double.compare(Double.parseDouble(String.valueOf(a)), Double.parseDouble(String.valueOf(b)));
		} catch (NumberFormatException e) {
			return String.valueOf(a).compareTo(String.valueOf(b));
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String p : raw.split("&")) {
			int eq = p.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(p.substring(0, eq), "UTF-8"), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
			} else if (p.length() > 0) {
				q.put(URLDecoder.decode(p, "UTF-8"), "");
			}
		}
		return q;
	}

	private static JSONObject done() {
		JSONObject o = new JSONObject();
		o.put("errorcode", 0);
		o.put("message", "Done");
		o.put("severity", "NONE");
		return o;
	}

	private static JSONObject error(int code, String message) {
		JSONObject o = new JSONObject();
		o.put("errorcode", code);
		o.put("message", message);
		o.put("severity", "ERROR");
		return o;
	}

	private static void answer(HttpExchange ex, int code, JSONObject body) throws IOException {
		if (code == 200 && body.optInt("errorcode", 0) == 258) {
			code = 404;
		}
		byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream i = in) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = i.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: java standin.NitroAppliance <port> <data file>");
			System.exit(2);
		}
		NitroAppliance appliance;
		try (InputStream in = NetAppFiler.open(args[1])) {
			appliance = new NitroAppliance(in);
		}
		int port = appliance.start(Integer.parseInt(args[0]));
		System.out.println("NITRO appliance stand-in on 127.0.0.1:" + port + "/nitro/v1 serving " + args[1]);
	}
}
