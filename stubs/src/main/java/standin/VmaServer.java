// Device stand-in for a VMware VirtualCenter web service (VMA, SOAP namespace urn:vma1): a JDK
// HttpServer answering the SOAP calls login, logout, resolvePath, getContents and getUpdates from the
// views held in a data file (see resources/standin/vma/virtualcenter.xml: each <view> has a path, a
// handle and the <body> getContents returns). login checks the user and password of the data file and
// sets a session cookie; every other call needs that cookie. Errors are SOAP faults (HTTP 500).
// Usage: java standin.VmaServer <port> <data file or classpath resource>
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class VmaServer {

	static final String NS = "urn:vma1";
	static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	static final String PATH = "/sdk/vma";
	static final String COOKIE = "vmware_soap_session";

	private final String user;
	private final String password;
	private final Map<String, Element> viewsByPath = new HashMap<String, Element>();
	private final Map<String, Element> viewsByHandle = new HashMap<String, Element>();
	private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
	private HttpServer server;

	public VmaServer(InputStream dataFile) throws Exception {
		Element root = parse(dataFile).getDocumentElement();
		user = root.getAttribute("user");
		password = root.getAttribute("password");
		NodeList views = root.getElementsByTagName("view");
		for (int i = 0; i < views.getLength(); i++) {
			Element view = (Element) views.item(i);
			viewsByPath.put(view.getAttribute("path"), view);
			viewsByHandle.put(view.getAttribute("handle"), view);
		}
	}

	/** Starts on 127.0.0.1 (port 0: any free port) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String reply;
		String setCookie = null;
		try {
			if (!"POST".equals(ex.getRequestMethod()))
				throw new Fault("soapenv:Client", "Only POST is served");
			Document req = parse(ex.getRequestBody());
			Element body = child(req.getDocumentElement(), "Body");
			Element op = body == null ? null : firstChild(body);
			if (op == null)
				throw new Fault("soapenv:Client", "No operation in the SOAP Body");
			String name = op.getLocalName();
			String session = sessionOf(ex);
			Document out = newDocument();
			Element response = out.createElementNS(NS, name + "Response");
			if (name.equals("login")) {
				if (!user.equals(text(op, "userName")) || !password.equals(text(op, "password")))
					throw new Fault("soapenv:Server", "InvalidLogin: Login failed: incorrect user name or password");
				String id = UUID.randomUUID().toString();
				sessions.add(id);
				setCookie = COOKIE + "=" + id + "; Path=/";
			} else {
				if (session == null || !sessions.contains(session))
					throw new Fault("soapenv:Server", "NotAuthenticated: the session is not logged in");
				if (name.equals("logout")) {
					sessions.remove(session);
				} else if (name.equals("resolvePath")) {
					Element view = viewsByPath.get(text(op, "path"));
					if (view == null)
						throw new Fault("soapenv:Server", "NotFound: no view at " + text(op, "path"));
					returnval(response).setTextContent(view.getAttribute("handle"));
				} else if (name.equals("getContents")) {
					Element view = viewsByHandle.get(text(op, "handle"));
					if (view == null)
						throw new Fault("soapenv:Server", "InvalidHandle: " + text(op, "handle"));
					Element rv = returnval(response);
					add(rv, "handle", view.getAttribute("handle"));
					add(rv, "vHandle", view.getAttribute("handle") + "@" + version(view));
					Element data = child(view, "body");
					if (data != null)
						rv.appendChild(out.importNode(data, true));
				} else if (name.equals("getUpdates")) {
					// The data file is the state: no view changes between calls, so each version
					// handle gets an update with no changes and its current version.
					Element rv = returnval(response);
					Element vhandles = child(op, "vhandles");
					for (Node n = vhandles == null ? null : vhandles.getFirstChild(); n != null; n = n.getNextSibling()) {
						if (n.getNodeType() != Node.ELEMENT_NODE)
							continue;
						String vh = n.getTextContent().trim();
						String handle = vh.indexOf('@') < 0 ? vh : vh.substring(0, vh.indexOf('@'));
						Element view = viewsByHandle.get(handle);
						if (view == null)
							throw new Fault("soapenv:Server", "InvalidHandle: " + vh);
						Element update = out.createElementNS(NS, "update");
						rv.appendChild(update);
						add(update, "vHandle", handle + "@" + version(view));
					}
				} else {
					throw new Fault("soapenv:Client", "Unknown operation " + name);
				}
			}
			reply = envelope(response);
		} catch (Fault f) {
			status = 500;
			reply = fault(f.code, f.getMessage());
		} catch (Exception e) {
			status = 500;
			reply = fault("soapenv:Client", "Bad request: " + e);
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		if (setCookie != null)
			ex.getResponseHeaders().set("Set-Cookie", setCookie);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static String version(Element view) {
		String v = view.getAttribute("version");
		return v.length() == 0 ? "1" : v;
	}

	private static String sessionOf(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies == null)
			return null;
		for (String c : cookies.split(";")) {
			c = c.trim();
			if (c.startsWith(COOKIE + "="))
				return c.substring(COOKIE.length() + 1);
		}
		return null;
	}

	private static Element returnval(Element response) {
		Element rv = response.getOwnerDocument().createElementNS(NS, "returnval");
		response.appendChild(rv);
		return rv;
	}

	private static void add(Element parent, String name, String value) {
		Element e = parent.getOwnerDocument().createElementNS(NS, name);
		e.setTextContent(value);
		parent.appendChild(e);
	}

	private static String envelope(Element content) throws Exception {
		Document doc = content.getOwnerDocument();
		Element env = doc.createElementNS(SOAP_ENV, "soapenv:Envelope");
		env.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", XSI);
		doc.appendChild(env);
		Element body = doc.createElementNS(SOAP_ENV, "soapenv:Body");
		env.appendChild(body);
		body.appendChild(content);
		StringWriter w = new StringWriter();
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		t.transform(new DOMSource(doc), new StreamResult(w));
		return w.toString();
	}

	private static String fault(String code, String message) {
		try {
			Document doc = newDocument();
			Element f = doc.createElementNS(SOAP_ENV, "soapenv:Fault");
			Element c = doc.createElement("faultcode");
			c.setTextContent(code);
			f.appendChild(c);
			Element s = doc.createElement("faultstring");
			s.setTextContent(message);
			f.appendChild(s);
			return envelope(f);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? null : e.getTextContent();
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName()))
				return (Element) n;
		return null;
	}

	private static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (Element) n;
		return null;
	}

	private static Document newDocument() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().newDocument();
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		try {
			return f.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	static InputStream open(String name) throws IOException {
		File f = new File(name);
		if (f.isFile())
			return new FileInputStream(f);
		InputStream in = VmaServer.class.getClassLoader().getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
		if (in == null)
			throw new IOException("No data file " + name);
		return in;
	}

	static class Fault extends Exception {
		final String code;

		Fault(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: java standin.VmaServer <port> <data file or classpath resource>");
			System.exit(2);
		}
		VmaServer s = new VmaServer(open(args[1]));
		int port = s.start(Integer.parseInt(args[0]));
		System.out.println("VMA stand-in at http://127.0.0.1:" + port + PATH + " (data " + args[1] + ")");
	}
}
