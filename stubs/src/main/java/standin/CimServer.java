// Device stand-in for a storage array's CIM server (SMI-S provider / CIMOM): a JDK HttpServer that
// answers CIM operations over HTTP (DMTF DSP0200: POST /cimom, CIMOperation/CIMMethod/CIMObject
// headers, CIM-XML IMETHODCALL bodies, HTTP basic authentication) from the classes and instances held
// in a data file (see resources/standin/cim/*.xml). Intrinsic methods answered: EnumerateClassNames,
// EnumerateInstances, EnumerateInstanceNames, GetInstance, Associators (association instances with
// PROPERTY.REFERENCE properties in the data file). Errors come back as CIM-XML <ERROR CODE=..>.
// Usage: java standin.CimServer <port> <data file or classpath resource> <user> <password>
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CimServer {

	/** One namespace of the data file: class name (lower case) -> superclass, and its instances. */
	private static class NameSpace {
		final Map<String, String> superOf = new HashMap<String, String>();
		final Map<String, String> realName = new HashMap<String, String>();
		final List<Element[]> instances = new ArrayList<Element[]>(); // {INSTANCENAME, INSTANCE}
	}

	private final Map<String, NameSpace> nameSpaces = new HashMap<String, NameSpace>();
	private final String user;
	private final String password;
	private HttpServer server;

	public CimServer(InputStream dataFile, String user, String password) throws Exception {
		this.user = user;
		this.password = password;
		Document doc = parse(dataFile);
		for (Element nsEl : children(doc.getDocumentElement(), "DATA.NAMESPACE")) {
			NameSpace ns = new NameSpace();
			nameSpaces.put(trimSlashes(nsEl.getAttribute("NAME")).toLowerCase(), ns);
			for (Element c : children(nsEl, "CLASS")) {
				String name = c.getAttribute("NAME");
				String sup = c.getAttribute("SUPERCLASS");
				ns.realName.put(name.toLowerCase(), name);
				ns.superOf.put(name.toLowerCase(), sup.toLowerCase());
				if (sup.length() > 0 && !ns.realName.containsKey(sup.toLowerCase())) {
					ns.realName.put(sup.toLowerCase(), sup);
					if (!ns.superOf.containsKey(sup.toLowerCase()))
						ns.superOf.put(sup.toLowerCase(), "");
				}
			}
			for (Element vni : children(nsEl, "VALUE.NAMEDINSTANCE")) {
				Element name = child(vni, "INSTANCENAME");
				Element inst = child(vni, "INSTANCE");
				if (name == null || inst == null)
					throw new IOException("VALUE.NAMEDINSTANCE without INSTANCENAME or INSTANCE in data file");
				String cls = inst.getAttribute("CLASSNAME");
				if (!ns.realName.containsKey(cls.toLowerCase())) {
					ns.realName.put(cls.toLowerCase(), cls);
					ns.superOf.put(cls.toLowerCase(), "");
				}
				ns.instances.add(new Element[] { name, inst });
			}
		}
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/cimom", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	/* ---- HTTP ---- */

	private void handle(HttpExchange ex) throws IOException {
		try {
			// Only POST is answered here; M-POST, which DSP0200 defines for CIM operations with
			// extension headers, gets 405 like any other method.
			if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
				ex.getResponseHeaders().set("Allow", "POST");
				send(ex, 405, null, null);
				return;
			}
			if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cimom\"");
				send(ex, 401, null, null);
				return;
			}
			if (!"MethodCall".equals(ex.getRequestHeaders().getFirst("CIMOperation"))) {
				send(ex, 400, "unsupported-operation", null);
				return;
			}
			Document req;
			try {
				req = parse(ex.getRequestBody());
			}
			catch (Exception e) {
				send(ex, 400, "request-not-well-formed", null);
				return;
			}
			Element msg = child(req.getDocumentElement(), "MESSAGE");
			Element simple = msg == null ? null : child(msg, "SIMPLEREQ");
			Element call = simple == null ? null : child(simple, "IMETHODCALL");
			if (call == null) {
				send(ex, 400, "request-not-valid", null);
				return;
			}
			String method = call.getAttribute("NAME");
			if (!method.equals(ex.getRequestHeaders().getFirst("CIMMethod"))) {
				send(ex, 400, "header-mismatch", null);
				return;
			}
			StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			out.append("<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"").append(esc(msg.getAttribute("ID")))
				.append("\" PROTOCOLVERSION=\"1.0\"><SIMPLERSP><IMETHODRESPONSE NAME=\"").append(esc(method)).append("\">");
			try {
				String body = invoke(method, call, ex.getLocalAddress().getHostString());
				out.append("<IRETURNVALUE>").append(body).append("</IRETURNVALUE>");
			}
			catch (CimError e) {
				out.append("<ERROR CODE=\"").append(e.code).append("\" DESCRIPTION=\"").append(esc(e.getMessage()))
					.append("\"/>");
			}
			out.append("</IMETHODRESPONSE></SIMPLERSP></MESSAGE></CIM>\n");
			ex.getResponseHeaders().set("CIMOperation", "MethodResponse");
			send(ex, 200, null, out.toString());
		}
		catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, null, null);
		}
	}

	private boolean authorized(String header) {
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6))
			return false;
		String pair;
		try {
			pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e) {
			return false;
		}
		return pair.equals(user + ":" + password);
	}

	private static void send(HttpExchange ex, int code, String cimError, String body) throws IOException {
		if (cimError != null)
			ex.getResponseHeaders().set("CIMError", cimError);
		byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		if (body != null)
			ex.getResponseHeaders().set("Content-Type", "application/xml; charset=\"utf-8\"");
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(b);
			os.close();
		}
		ex.close();
	}

	/* ---- CIM operations ---- */

	private static class CimError extends Exception {
		final int code;

		CimError(int code, String description) {
			super(description);
			this.code = code;
		}
	}

	/**
	 * Only EnumerateClassNames, EnumerateInstances, EnumerateInstanceNames, GetInstance and
	 * Associators are served. Other intrinsic methods that DSP0200 defines, such as GetClass,
	 * EnumerateClasses, References or AssociatorNames, come back as error 7
	 * (CIM_ERR_NOT_SUPPORTED) instead of an answer.
	 */
	private String invoke(String method, Element call, String host) throws CimError {
		Element lnsp = child(call, "LOCALNAMESPACEPATH");
		if (lnsp == null)
			throw new CimError(4, "no LOCALNAMESPACEPATH");
		StringBuilder nsName = new StringBuilder();
		for (Element n : children(lnsp, "NAMESPACE"))
			nsName.append(nsName.length() == 0 ? "" : "/").append(n.getAttribute("NAME"));
		NameSpace ns = nameSpaces.get(nsName.toString().toLowerCase());
		if (ns == null)
			throw new CimError(3, "namespace " + nsName + " does not exist");
		Map<String, Element> params = new HashMap<String, Element>();
		for (Element p : children(call, "IPARAMVALUE"))
			params.put(p.getAttribute("NAME").toLowerCase(), p);
		StringBuilder out = new StringBuilder();

		if ("EnumerateClassNames".equals(method)) {
			String cls = className(params.get("classname"));
			boolean deep = bool(params.get("deepinheritance"), false);
			if (cls != null)
				checkClass(ns, cls);
			List<String> names = new ArrayList<String>(ns.realName.keySet());
			Collections.sort(names);
			for (String c : names) {
				String sup = ns.superOf.get(c);
				boolean take = deep ? (cls == null || (isA(ns, c, cls) && !c.equalsIgnoreCase(cls)))
					: (cls == null ? sup.length() == 0 : sup.equalsIgnoreCase(cls));
				if (take)
					out.append("<CLASSNAME NAME=\"").append(esc(ns.realName.get(c))).append("\"/>");
			}
		}
		else if ("EnumerateInstances".equals(method) || "EnumerateInstanceNames".equals(method)) {
			// Of the EnumerateInstances parameters, only ClassName and PropertyList are read.
			// DeepInheritance, LocalOnly, IncludeQualifiers and IncludeClassOrigin are ignored, so
			// each matching instance carries every property the data file holds. A DSP0200 server
			// given DeepInheritance false would instead leave out properties that subclasses add.
			String cls = className(params.get("classname"));
			if (cls == null)
				throw new CimError(4, "ClassName missing");
			checkClass(ns, cls);
			Set<String> props = propertyList(params.get("propertylist"));
			for (Element[] in : ns.instances)
				if (isA(ns, in[1].getAttribute("CLASSNAME"), cls)) {
					if ("EnumerateInstanceNames".equals(method))
						out.append(xml(in[0]));
					else
						out.append("<VALUE.NAMEDINSTANCE>").append(xml(in[0])).append(instanceXml(in[1], props))
							.append("</VALUE.NAMEDINSTANCE>");
				}
		}
		else if ("GetInstance".equals(method)) {
			// GetInstance likewise reads only InstanceName and PropertyList; LocalOnly,
			// IncludeQualifiers and IncludeClassOrigin have no effect on the instance returned.
			Element p = params.get("instancename");
			Element name = p == null ? null : child(p, "INSTANCENAME");
			if (name == null)
				throw new CimError(4, "InstanceName missing");
			checkClass(ns, name.getAttribute("CLASSNAME"));
			Element[] in = lookup(ns, key(name));
			if (in == null)
				throw new CimError(6, "no instance " + key(name));
			out.append(instanceXml(in[1], propertyList(params.get("propertylist"))));
		}
		else if ("Associators".equals(method)) {
			Element p = params.get("objectname");
			Element name = p == null ? null : child(p, "INSTANCENAME");
			if (name == null)
				throw new CimError(4, "ObjectName must name an instance");
			String source = key(name);
			if (lookup(ns, source) == null)
				throw new CimError(6, "no instance " + source);
			String assocClass = className(params.get("assocclass"));
			String resultClass = className(params.get("resultclass"));
			String role = text(params.get("role"));
			String resultRole = text(params.get("resultrole"));
			Set<String> props = propertyList(params.get("propertylist"));
			Set<String> seen = new LinkedHashSet<String>();
			for (Element[] assoc : ns.instances) {
				if (assocClass != null && !isA(ns, assoc[1].getAttribute("CLASSNAME"), assocClass))
					continue;
				List<Element> refs = children(assoc[1], "PROPERTY.REFERENCE");
				for (Element from : refs) {
					if (role != null && !from.getAttribute("NAME").equalsIgnoreCase(role))
						continue;
					if (!source.equals(refKey(from)))
						continue;
					for (Element to : refs) {
						if (to == from || (resultRole != null && !to.getAttribute("NAME").equalsIgnoreCase(resultRole)))
							continue;
						String target = refKey(to);
						Element[] in = target == null ? null : lookup(ns, target);
						if (in == null || seen.contains(target))
							continue;
						if (resultClass != null && !isA(ns, in[1].getAttribute("CLASSNAME"), resultClass))
							continue;
						seen.add(target);
						out.append("<VALUE.OBJECTWITHPATH><INSTANCEPATH><NAMESPACEPATH><HOST>").append(esc(host))
							.append("</HOST>").append(xml(lnsp)).append("</NAMESPACEPATH>").append(xml(in[0]))
							.append("</INSTANCEPATH>").append(instanceXml(in[1], props)).append("</VALUE.OBJECTWITHPATH>");
					}
				}
			}
		}
		else
			throw new CimError(7, method + " is not supported");
		return out.toString();
	}

	private static void checkClass(NameSpace ns, String cls) throws CimError {
		if (!ns.realName.containsKey(cls.toLowerCase()))
			throw new CimError(5, "class " + cls + " does not exist");
	}

	private static boolean isA(NameSpace ns, String cls, String ancestor) {
		String c = cls.toLowerCase();
		String a = ancestor.toLowerCase();
		for (int depth = 0; c != null && c.length() > 0 && depth < 64; depth++) {
			if (c.equals(a))
				return true;
			c = ns.superOf.get(c);
		}
		return false;
	}

	private Element[] lookup(NameSpace ns, String key) {
		for (Element[] in : ns.instances)
			if (key(in[0]).equals(key))
				return in;
		return null;
	}

	/** Canonical form of an INSTANCENAME: class and key bindings, names in lower case, sorted. */
	private static String key(Element instanceName) {
		List<String> kb = new ArrayList<String>();
		for (Element b : children(instanceName, "KEYBINDING")) {
			Element kv = child(b, "KEYVALUE");
			Element ref = child(b, "VALUE.REFERENCE");
			String v = kv != null ? kv.getTextContent() : ref != null ? refTarget(ref) : "";
			kb.add(b.getAttribute("NAME").toLowerCase() + "=" + v);
		}
		Collections.sort(kb);
		return instanceName.getAttribute("CLASSNAME").toLowerCase() + kb;
	}

	private static String refKey(Element propertyReference) {
		Element ref = child(propertyReference, "VALUE.REFERENCE");
		return ref == null ? null : refTarget(ref);
	}

	private static String refTarget(Element valueReference) {
		Element in = findFirst(valueReference, "INSTANCENAME");
		return in == null ? null : key(in);
	}

	private static Element findFirst(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				if (n.getNodeName().equals(name))
					return (Element) n;
				Element r = findFirst((Element) n, name);
				if (r != null)
					return r;
			}
		return null;
	}

	private static String className(Element param) {
		Element c = param == null ? null : child(param, "CLASSNAME");
		return c == null ? null : c.getAttribute("NAME");
	}

	private static String text(Element param) {
		Element v = param == null ? null : child(param, "VALUE");
		return v == null ? null : v.getTextContent().trim();
	}

	private static boolean bool(Element param, boolean dflt) {
		String t = text(param);
		return t == null ? dflt : t.equalsIgnoreCase("TRUE");
	}

	/** null = all properties */
	private static Set<String> propertyList(Element param) {
		Element arr = param == null ? null : child(param, "VALUE.ARRAY");
		if (arr == null)
			return null;
		Set<String> s = new HashSet<String>();
		for (Element v : children(arr, "VALUE"))
			s.add(v.getTextContent().trim().toLowerCase());
		return s;
	}

	private static String instanceXml(Element inst, Set<String> props) {
		if (props == null)
			return xml(inst);
		StringBuilder sb = new StringBuilder("<INSTANCE CLASSNAME=\"").append(esc(inst.getAttribute("CLASSNAME")))
			.append("\">");
		for (Node n = inst.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && props.contains(((Element) n).getAttribute("NAME").toLowerCase()))
				sb.append(xml(n));
		return sb.append("</INSTANCE>").toString();
	}

	/* ---- XML ---- */

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.setIgnoringComments(true);
		return f.newDocumentBuilder().parse(in);
	}

	private static Element child(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				return (Element) n;
		return null;
	}

	private static List<Element> children(Element e, String name) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				l.add((Element) n);
		return l;
	}

	private static String xml(Node n) {
		StringBuilder sb = new StringBuilder();
		write(n, sb);
		return sb.toString();
	}

	private static void write(Node n, StringBuilder sb) {
		if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
			// whitespace between elements of the data file is layout only
			if (n.getParentNode() != null && n.getTextContent().trim().length() == 0
				&& n.getParentNode().getChildNodes().getLength() > 1)
				return;
			sb.append(esc(n.getTextContent()));
			return;
		}
		if (n.getNodeType() != Node.ELEMENT_NODE)
			return;
		sb.append('<').append(n.getNodeName());
		NamedNodeMap a = n.getAttributes();
		for (int i = 0; i < a.getLength(); i++)
			sb.append(' ').append(a.item(i).getNodeName()).append("=\"").append(esc(a.item(i).getNodeValue())).append('"');
		if (!n.hasChildNodes()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			write(c, sb);
		sb.append("</").append(n.getNodeName()).append('>');
	}

	private static String esc(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String trimSlashes(String s) {
		s = s.trim();
		while (s.startsWith("/"))
			s = s.substring(1);
		while (s.endsWith("/"))
			s = s.substring(0, s.length() - 1);
		return s;
	}

	static InputStream open(String name) throws IOException {
		File f = new File(name);
		if (f.exists())
			return new FileInputStream(f);
		InputStream in = CimServer.class.getClassLoader().getResourceAsStream(name);
		if (in == null)
			throw new IOException("No data file " + name);
		return in;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: java standin.CimServer <port> <data file> <user> <password>");
			System.exit(2);
		}
		CimServer s;
		try (InputStream in = open(args[1])) {
			s = new CimServer(in, args[2], args[3]);
		}
		int port = s.start(Integer.parseInt(args[0]));
		System.out.println("CIM server stand-in on 127.0.0.1:" + port + "/cimom serving " + args[1]);
	}
}
