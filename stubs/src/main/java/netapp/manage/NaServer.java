// Stand-in for netapp.manage.NaServer of the NetApp Manageability SDK (ONTAPI client), not served by any
// registry: sends each NaElement request as ONTAPI XML (POST of <netapp version=.. xmlns=..>) to the
// filer's XML servlet over HTTP or HTTPS with basic authentication and turns the <results> reply into
// NaElement children, raising the SDK's exceptions on failure.
package netapp.manage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NamedNodeMap;

public class NaServer {

	public static final int STYLE_LOGIN_PASSWORD = 1;
	public static final int STYLE_HOSTSEQUIV = 2;
	public static final int STYLE_RPC = 3;

	public static final int TRANSPORT_TYPE_HTTP = 1;
	public static final int TRANSPORT_TYPE_HTTPS = 2;

	static final String FILER_URL = "/servlets/netapp.servlets.admin.XMLrequest_filer";
	static final String FILER_NAMESPACE = "http://www.netapp.com/filer/admin";

	private final String server;
	private final int majorVersion;
	private final int minorVersion;
	private int style = STYLE_LOGIN_PASSWORD;
	private String user;
	private String password;
	private int transportType = TRANSPORT_TYPE_HTTP;
	private int port = -1;
	private int timeoutSeconds = 0;
	private String vfiler;

	public NaServer(String server, int majorVersion, int minorVersion) throws UnknownHostException {
		InetAddress.getByName(server);
		this.server = server;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setAdminUser(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void setTransportType(int transportType) {
		this.transportType = transportType;
		if (port < 0) {
			port = transportType == TRANSPORT_TYPE_HTTPS ? 443 : 80;
		}
	}

	public void setPort(int port) {
		this.port = port;
	}

	/** Timeout of connect and read, in seconds; 0 waits without limit. */
	public void setTimeout(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

	public void setVfilerTunneling(String vfilerName) {
		this.vfiler = vfilerName;
	}

	public void close() {
	}

	/** The request as the filer receives it: the ONTAPI envelope around the element. */
	String toRequestXml(NaElement request) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='utf-8' ?>\n");
		sb.append("<!DOCTYPE netapp SYSTEM 'file:/etc/netapp_filer.dtd'>\n");
		sb.append("<netapp version='").append(majorVersion).append('.').append(minorVersion).append("' xmlns='")
				.append(FILER_NAMESPACE).append('\'');
		if (vfiler != null && vfiler.length() > 0) {
			sb.append(" vfiler='").append(NaElement.escape(vfiler)).append('\'');
		}
		sb.append('>');
		sb.append(request.toEncodedString());
		sb.append("</netapp>");
		return sb.toString();
	}

	public NaElement invokeElem(NaElement request)
			throws NaAuthenticationException, NaAPIFailedException, NaProtocolException, IOException {
		boolean https = transportType == TRANSPORT_TYPE_HTTPS;
		int p = port > 0 ? port : (https ? 443 : 80);
		URL url = new URL(https ? "https" : "http", server, p, FILER_URL);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		if (https) {
			trustFiler((HttpsURLConnection) con);
		}
		if (timeoutSeconds > 0) {
			con.setConnectTimeout(timeoutSeconds * 1000);
			con.setReadTimeout(timeoutSeconds * 1000);
		}
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "text/xml; charset=\"UTF-8\"");
		if (style != STYLE_HOSTSEQUIV && user != null) {
			String token = Base64.getEncoder()
					.encodeToString((user + ":" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8));
			con.setRequestProperty("Authorization", "Basic " + token);
		}
		byte[] body = toRequestXml(request).getBytes(StandardCharsets.UTF_8);
		try (OutputStream out = con.getOutputStream()) {
			out.write(body);
		}
		int code = con.getResponseCode();
		if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
			con.disconnect();
			throw new NaAuthenticationException("Authorization failed");
		}
		if (code != HttpURLConnection.HTTP_OK) {
			con.disconnect();
			throw new NaProtocolException("Server returned HTTP status " + code + " " + con.getResponseMessage());
		}
		byte[] reply;
		try (InputStream in = con.getInputStream()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			reply = buf.toByteArray();
		}
		return parseReply(reply);
	}

	static NaElement parseReply(byte[] reply) throws NaProtocolException, NaAPIFailedException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder b = f.newDocumentBuilder();
			doc = b.parse(new ByteArrayInputStream(reply));
		} catch (Exception e) {
			throw new NaProtocolException("Malformed ONTAPI reply: " + e.getMessage(), e);
		}
		Node root = doc.getDocumentElement();
		if (!"netapp".equals(localName(root))) {
			throw new NaProtocolException("Reply is not an ONTAPI reply: <" + localName(root) + ">");
		}
		NaElement results = null;
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && "results".equals(localName(n))) {
				results = toElement(n);
				break;
			}
		}
		if (results == null) {
			throw new NaProtocolException("No results element in the ONTAPI reply");
		}
		String status = results.getAttr("status");
		if (!"passed".equals(status)) {
			int errno = 0;
			try {
				errno = Integer.parseInt(results.getAttr("errno"));
			} catch (Exception e) {
			}
			String reason = results.getAttr("reason");
			throw new NaAPIFailedException(errno, reason == null ? "No reason given" : reason);
		}
		return results;
	}

	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static NaElement toElement(Node node) {
		NaElement e = new NaElement(localName(node));
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			if (!a.getNodeName().startsWith("xmlns")) {
				e.setAttr(a.getNodeName(), a.getNodeValue());
			}
		}
		StringBuilder text = new StringBuilder();
		boolean hasText = false;
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				e.addChildElem(toElement(n));
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
				hasText = true;
			}
		}
		if (e.getChildren().isEmpty() && hasText) {
			e.setContent(text.toString());
		} else if (e.getChildren().isEmpty()) {
			e.setContent("");
		}
		return e;
	}

	/** Filers answer with self-signed certificates; the SDK does not check them unless told to. */
	private static void trustFiler(HttpsURLConnection con) throws IOException {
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
			con.setHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String host, javax.net.ssl.SSLSession session) {
					return true;
				}
			});
		} catch (Exception e) {
			throw new IOException("Cannot set up TLS: " + e, e);
		}
	}
}
