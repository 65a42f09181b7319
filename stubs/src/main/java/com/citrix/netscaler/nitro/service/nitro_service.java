// Stand-in for com.citrix.netscaler.nitro.service.nitro_service of the NetScaler NITRO Java SDK, not
// served by any registry: a session with the appliance's NITRO REST API (JSON over HTTP or HTTPS). login
// POSTs /nitro/v1/config/login and keeps the NITRO_AUTH_TOKEN session cookie, resources are read with GET
// /nitro/v1/config/<type> or /nitro/v1/stat/<type>, and a non-zero errorcode in an answer becomes a
// nitro_exception.
package com.citrix.netscaler.nitro.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

import com.citrix.netscaler.nitro.exception.nitro_exception;

public class nitro_service {

	private final String ipaddress;
	private final String protocol;
	private String sessionid;

	/** ip is the appliance's address, optionally followed by ":port". */
	public nitro_service(String ip, String protocol) {
		this.ipaddress = ip;
		this.protocol = protocol == null ? "http" : protocol.toLowerCase();
	}

	public void login(String username, String password) throws Exception {
		login(username, password, null);
	}

	/** timeout: idle session timeout asked from the appliance, in seconds (null: its default). */
	public void login(String username, String password, Long timeout) throws Exception {
		JSONObject login = new JSONObject();
		login.put("username", username);
		login.put("password", password);
		if (timeout != null) {
			login.put("timeout", timeout.longValue());
		}
		JSONObject body = new JSONObject();
		body.put("login", login);
		Object[] answer = request("POST", "/nitro/v1/config/login", body.toString());
		JSONObject json = (JSONObject) answer[0];
		String token = (String) answer[1];
		if (token == null && json.has("sessionid")) {
			token = json.getString("sessionid");
		}
		if (token == null) {
			throw newException("Login answer carries no session", 444);
		}
		sessionid = token;
	}

	public boolean isLogin() {
		return sessionid != null;
	}

	public void logout() throws Exception {
		if (sessionid == null) {
			return;
		}
		try {
			request("POST", "/nitro/v1/config/logout", "{\"logout\":{}}");
		} finally {
			sessionid = null;
		}
	}

	/**
	 * GET of /nitro/v1/{kind}/{type}[?{query}], kind being "config" or "stat"; returns the
	 * answer's JSON object after its errorcode was checked.
	 */
	public JSONObject get_json(String kind, String type, String query) throws Exception {
		if (sessionid == null) {
			throw newException("Not logged in", 444);
		}
		String path = "/nitro/v1/" + kind + "/" + type;
		if (query != null && query.length() > 0) {
			path += "?" + query;
		}
		return (JSONObject) request("GET", path, null)[0];
	}

	/** An exception of this SDK's kind; the Insight service gives its own. */
	protected Exception newException(String message, int errorcode) {
		return new nitro_exception(message, errorcode);
	}

	private Object[] request(String method, String path, String body) throws Exception {
		URL url = new URL(protocol + "://" + ipaddress + path);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		if (con instanceof HttpsURLConnection) {
			trustAppliance((HttpsURLConnection) con);
		}
		con.setRequestMethod(method);
		con.setRequestProperty("Accept", "application/json");
		if (sessionid != null) {
			con.setRequestProperty("Cookie", "NITRO_AUTH_TOKEN=" + sessionid);
		}
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = con.getResponseCode();
		InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
		String text = in == null ? "" : read(in);
		String token = null;
		List<String> cookies = con.getHeaderFields().get("Set-Cookie");
		if (cookies != null) {
			for (String c : cookies) {
				if (c.startsWith("NITRO_AUTH_TOKEN=")) {
					int end = c.indexOf(';');
					token = c.substring("NITRO_AUTH_TOKEN=".length(), end < 0 ? c.length() : end);
				}
			}
		}
		con.disconnect();
		JSONObject json;
		try {
			json = text.trim().length() == 0 ? new JSONObject() : new JSONObject(text);
		} catch (Exception e) {
			throw newException("Answer of " + path + " is not NITRO JSON (HTTP " + code + ")", code);
		}
		int errorcode = json.optInt("errorcode", code >= 400 ? code : 0);
		if (errorcode != 0) {
			throw newException(json.optString("message", "HTTP " + code), errorcode);
		}
		return new Object[] { json, token };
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

	/** Appliances serve self-signed certificates; like the SDK's default, certificates are not checked. */
	private static void trustAppliance(HttpsURLConnection con) throws IOException {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			con.setSSLSocketFactory(ctx.getSocketFactory());
			con.setHostnameVerifier((h, s) -> true);
		} catch (Exception e) {
			throw new IOException("Cannot set up TLS: " + e, e);
		}
	}
}
