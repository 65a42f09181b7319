// Device stand-in for a XenServer host's XenAPI (XML-RPC over HTTP, as the com.xensource.xenapi client
// speaks it): a JDK HttpServer answering XML-RPC calls from the objects held in a data file (see
// resources/standin/xenapi/xenserver.xml: <object class=".." ref=".."> with <field>s holding XML-RPC
// values). session.login_with_password checks the user and password of the data file and hands out a
// session reference; session.get_this_host answers the host named by the root's this_host; every other
// call needs a live session and is answered from the objects: CLASS.get_all, CLASS.get_all_records,
// CLASS.get_record and CLASS.get_FIELD. Replies are XenAPI structs (Status Success with a Value, or
// Failure with an ErrorDescription such as SESSION_AUTHENTICATION_FAILED or SESSION_INVALID).
// Usage: java standin.XenApiServer <port> <data file or classpath resource>
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class XenApiServer {

	private final String user;
	private final String password;
	private final String thisHost;
	/** class -> ref -> field -> XML-RPC value element */
	private final Map<String, Map<String, Map<String, Element>>> objects = new LinkedHashMap<String, Map<String, Map<String, Element>>>();
	private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
	private HttpServer server;

	public XenApiServer(InputStream dataFile) throws Exception {
		Element root = parse(dataFile).getDocumentElement();
		user = root.getAttribute("user");
		password = root.getAttribute("password");
		thisHost = root.getAttribute("this_host");
		NodeList list = root.getElementsByTagName("object");
		for (int i = 0; i < list.getLength(); i++) {
			Element o = (Element) list.item(i);
			Map<String, Map<String, Element>> byRef = objects.get(o.getAttribute("class"));
			if (byRef == null)
				objects.put(o.getAttribute("class"), byRef = new LinkedHashMap<String, Map<String, Element>>());
			Map<String, Element> fields = new LinkedHashMap<String, Element>();
			for (Element f : children(o, "field"))
				fields.put(f.getAttribute("name"), children(f, "value").get(0));
			byRef.put(o.getAttribute("ref"), fields);
		}
	}

	/** Starts on 127.0.0.1 (port 0: any free port) and returns the port. */
	public int start(int port) throws IOException {
		// Listens only on the loopback address and over plain HTTP, whereas a XenServer host
		// serves XenAPI on its network addresses, normally over HTTPS.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String reply;
		try {
			Element call = parse(ex.getRequestBody()).getDocumentElement();
			String method = children(call, "methodName").get(0).getTextContent().trim();
			List<Element> params = new ArrayList<Element>();
			List<Element> ps = children(call, "params");
			if (!ps.isEmpty())
				for (Element p : children(ps.get(0), "param"))
					params.add(children(p, "value").get(0));
			reply = respond(method, params);
		} catch (Exception e) {
			reply = failure("INTERNAL_ERROR", String.valueOf(e));
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private String respond(String method, List<Element> params) throws Exception {
		if (method.equals("session.login_with_password")) {
			String u = params.size() > 0 ? text(params.get(0)) : "";
			String p = params.size() > 1 ? text(params.get(1)) : "";
			if (!user.equals(u) || !password.equals(p))
				return failure("SESSION_AUTHENTICATION_FAILED", u, "Authentication failure");
			String ref = "OpaqueRef:" + UUID.randomUUID();
			sessions.add(ref);
			return success("<value>" + ref + "</value>");
		}
		String session = params.isEmpty() ? "" : text(params.get(0));
		if (!sessions.contains(session))
			return failure("SESSION_INVALID", session);
		if (method.equals("session.logout")) {
			sessions.remove(session);
			return success("<value></value>");
		}
		if (method.equals("session.get_this_host"))
			return success("<value>" + thisHost + "</value>");
		int dot = method.indexOf('.');
		if (dot < 0)
			return failure("MESSAGE_METHOD_UNKNOWN", method);
		String cls = method.substring(0, dot);
		String call = method.substring(dot + 1);
		Map<String, Map<String, Element>> byRef = objects.get(cls);
		if (byRef == null)
			byRef = new LinkedHashMap<String, Map<String, Element>>();
		if (call.equals("get_all")) {
			StringBuilder sb = new StringBuilder("<value><array><data>");
			for (String ref : byRef.keySet())
				sb.append("<value>").append(ref).append("</value>");
			return success(sb.append("</data></array></value>").toString());
		}
		if (call.equals("get_all_records")) {
			StringBuilder sb = new StringBuilder("<value><struct>");
			for (Map.Entry<String, Map<String, Element>> e : byRef.entrySet())
				sb.append("<member><name>").append(e.getKey()).append("</name>").append(record(e.getValue())).append("</member>");
			return success(sb.append("</struct></value>").toString());
		}
		if (call.startsWith("get_") && params.size() > 1) {
			String ref = text(params.get(1));
			Map<String, Element> fields = byRef.get(ref);
			if (fields == null)
				return failure("HANDLE_INVALID", cls, ref);
			if (call.equals("get_record"))
				return success(record(fields));
			Element value = fields.get(call.substring(4));
			if (value == null)
				return failure("MESSAGE_METHOD_UNKNOWN", method);
			return success(toXml(value));
		}
		// Only reads are answered. Any call that changes state, such as CLASS.set_FIELD or an
		// Async. call, gets MESSAGE_METHOD_UNKNOWN here, unlike XenAPI, which carries it out.
		return failure("MESSAGE_METHOD_UNKNOWN", method);
	}

	private static String record(Map<String, Element> fields) throws Exception {
		StringBuilder sb = new StringBuilder("<value><struct>");
		for (Map.Entry<String, Element> f : fields.entrySet())
			sb.append("<member><name>").append(f.getKey()).append("</name>").append(toXml(f.getValue())).append("</member>");
		return sb.append("</struct></value>").toString();
	}

	private static String success(String value) {
		return "<?xml version=\"1.0\"?><methodResponse><params><param><value><struct>"
				+ "<member><name>Status</name><value>Success</value></member>"
				+ "<member><name>Value</name>" + value + "</member>"
				+ "</struct></value></param></params></methodResponse>";
	}

	private static String failure(String... description) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><methodResponse><params><param><value><struct>"
				+ "<member><name>Status</name><value>Failure</value></member>"
				+ "<member><name>ErrorDescription</name><value><array><data>");
		for (String d : description)
			sb.append("<value>").append(escape(d)).append("</value>");
		return sb.append("</data></array></value></member></struct></value></param></params></methodResponse>").toString();
	}

	/** The text of a string value, with or without its <string> element. */
	private static String text(Element value) {
		return value.getTextContent().trim();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String toXml(Element e) throws Exception {
		StringWriter w = new StringWriter();
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new DOMSource(e), new StreamResult(w));
		return w.toString();
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
				list.add((Element) n);
		return list;
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		try {
			return f.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: java standin.XenApiServer <port> <data file or classpath resource>");
			System.exit(2);
		}
		XenApiServer s = new XenApiServer(VmaServer.open(args[1]));
		int port = s.start(Integer.parseInt(args[0]));
		System.out.println("XenAPI stand-in at http://127.0.0.1:" + port + "/ (data " + args[1] + ")");
	}
}
