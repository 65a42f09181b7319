// Device stand-in for a NetApp filer's ONTAPI interface (7-mode and cluster-mode): a JDK HttpServer that
// answers POSTs of ONTAPI XML to /servlets/netapp.servlets.admin.XMLrequest_filer from the state held in
// a data file (see resources/standin/netapp-7mode.xml and netapp-cluster.xml), checking basic
// authentication. Usage: java standin.NetAppFiler <port> <data file or classpath resource>
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class NetAppFiler {

	static final String PATH = "/servlets/netapp.servlets.admin.XMLrequest_filer";

	private final Element data;
	private final String user;
	private final String password;
	private final Map<String, List<Element>> openIterators = new HashMap<String, List<Element>>();
	private final AtomicInteger tags = new AtomicInteger();
	private HttpServer server;

	public NetAppFiler(InputStream dataFile) throws Exception {
		data = parse(dataFile).getDocumentElement();
		user = data.getAttribute("user");
		password = data.getAttribute("password");
	}

	public int start(int port) throws IOException {
		// Only plain HTTP on the loopback address is served here, whereas a real filer also serves
		// ONTAPI over HTTPS and on its network interfaces.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Administrator\"");
				send(ex, 401, "text/html", "<html><head><title>401 Unauthorized</title></head><body>Authorization failed</body></html>");
				return;
			}
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 405, "text/html", "<html><body>Method not allowed</body></html>");
				return;
			}
			Document req;
			try (InputStream in = ex.getRequestBody()) {
				req = parse(in);
			}
			Element root = req.getDocumentElement();
			Element call = firstChild(root);
			// Only the root tag and its first child element are checked; the version attribute of
			// <netapp> is ignored, whereas a real filer rejects a call asking for an ONTAPI
			// version it does not support.
			if (!"netapp".equals(root.getTagName()) || call == null) {
				send(ex, 200, "text/xml", reply("<results status=\"failed\" errno=\"13001\" reason=\"Invalid input: no API\"/>"));
				return;
			}
			send(ex, 200, "text/xml", reply(answer(call)));
		} catch (Exception e) {
			send(ex, 500, "text/html", "<html><body>" + e + "</body></html>");
		}
	}

	private boolean authorized(String header) {
		if (header == null || !header.startsWith("Basic ")) {
			return false;
		}
		String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		return pair.equals(user + ":" + password);
	}

	private static String reply(String results) {
		return "<?xml version='1.0' encoding='UTF-8' ?>\n<!DOCTYPE netapp SYSTEM 'file:/etc/netapp_filer.dtd'>\n"
				+ "<netapp version='1.1' xmlns='http://www.netapp.com/filer/admin'>" + results + "</netapp>";
	}

	private static String passed(String body) {
		return "<results status=\"passed\">" + body + "</results>";
	}

	private static String failed(int errno, String reason) {
		return "<results status=\"failed\" errno=\"" + errno + "\" reason=\"" + reason.replace("\"", "&quot;") + "\"/>";
	}

	/** The <results> element for one ONTAPI call, from the data file. */
	synchronized String answer(Element call) throws Exception {
		String api = call.getTagName();
		// a plain call: <api name="..."> holds the children of the answer
		Element plain = find("api", api, call);
		if (plain != null) {
			if (plain.hasAttribute("errno")) {
				return failed(Integer.parseInt(plain.getAttribute("errno")), plain.getAttribute("reason"));
			}
			return passed(children(plain));
		}
		// cluster-mode iterator: X-get-iter with max-records and tag (the offset of the next record)
		Element getIter = find("get-iter", api, call);
		if (getIter != null) {
			List<Element> items = elements(getIter);
			// The query and desired-attributes children of a get-iter call are ignored, so every
			// record comes back whole and unfiltered; ONTAPI applies both.
			int max = intChild(call, "max-records", 20);
			int from = intChild(call, "tag", 0);
			int to = Math.min(items.size(), from + max);
			StringBuilder sb = new StringBuilder();
			sb.append("<attributes-list>");
			for (int i = from; i < to; i++) {
				sb.append(xml(items.get(i)));
			}
			sb.append("</attributes-list>");
			if (to < items.size()) {
				// The next-tag here is the decimal offset of the next record. For example, 45
				// records with max-records 20 and tag 20 give records 20 to 39 and next-tag 40. A
				// real cluster returns an opaque string instead, so clients must pass it back
				// unchanged rather than compute it.
				sb.append("<next-tag>").append(to).append("</next-tag>");
			}
			sb.append("<num-records>").append(to - from).append("</num-records>");
			return passed(sb.toString());
		}
		// 7-mode iterator: X-iter-start opens a tag, X-iter-next pages through it, X-iter-end closes it
		if (api.endsWith("-iter-start")) {
			String base = api.substring(0, api.length() - "-iter-start".length());
			Element iter = find("iter", base, call);
			if (iter != null) {
				List<Element> items = new ArrayList<Element>();
				for (Element item : elements(iter)) {
					if (selected(item, call)) {
						items.add(item);
					}
				}
				String tag = base + "-" + tags.incrementAndGet();
				openIterators.put(tag, items);
				iterCalls.put(tag, call);
				return passed("<records>" + items.size() + "</records><tag>" + tag + "</tag><timestamp>"
						+ (System.currentTimeMillis() / 1000) + "</timestamp>");
			}
		}
		if (api.endsWith("-iter-next") || api.endsWith("-iter-end")) {
			String tag = textChild(call, "tag");
			List<Element> items = tag == null ? null : openIterators.get(tag);
			if (items == null) {
				return failed(13001, "Invalid tag: " + tag);
			}
			if (api.endsWith("-iter-end")) {
				openIterators.remove(tag);
				iterCalls.remove(tag);
				return passed("");
			}
			String base = api.substring(0, api.length() - "-iter-next".length());
			Element iter = find("iter", base, iterCalls.get(tag));
			int max = intChild(call, "maximum", 20);
			int n = Math.min(max, items.size());
			StringBuilder sb = new StringBuilder();
			sb.append("<records>").append(n).append("</records>");
			sb.append('<').append(iter.getAttribute("list")).append('>');
			Element start = iterCalls.get(tag);
			for (int i = 0; i < n; i++) {
				sb.append(xml(filterCounters(items.remove(0), start)));
			}
			sb.append("</").append(iter.getAttribute("list")).append('>');
			return passed(sb.toString());
		}
		return failed(13005, "Unable to find API: " + api);
	}

	private final Map<String, Element> iterCalls = new HashMap<String, Element>();

	/**
	 * The data element of that kind and name whose where-* attributes all equal the request's children
	 * of that name (e.g. where-objectname="volume").
	 */
	private Element find(String kind, String name, Element call) {
		for (Element e : elements(data)) {
			if (!e.getTagName().equals(kind) || !e.getAttribute("name").equals(name)) {
				continue;
			}
			boolean ok = true;
			for (int i = 0; i < e.getAttributes().getLength(); i++) {
				Node a = e.getAttributes().item(i);
				if (a.getNodeName().startsWith("where-")
						&& !a.getNodeValue().equals(textChild(call, a.getNodeName().substring(6)))) {
					ok = false;
				}
			}
			if (ok) {
				return e;
			}
		}
		return null;
	}

	/** A perf instance is returned only when the request lists no instances or lists its name. */
	private static boolean selected(Element item, Element call) {
		Element wanted = child(call, "instances");
		if (wanted == null || elements(wanted).isEmpty()) {
			return true;
		}
		String name = textChild(item, "name");
		for (Element w : elements(wanted)) {
			if (w.getTextContent().trim().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** Only the counters the request asks for (all when it names none). */
	private static Element filterCounters(Element item, Element call) {
		Element wanted = call == null ? null : child(call, "counters");
		Element counters = child(item, "counters");
		if (wanted == null || counters == null || elements(wanted).isEmpty()) {
			return item;
		}
		Set<String> names = new HashSet<String>();
		for (Element w : elements(wanted)) {
			names.add(w.getTextContent().trim());
		}
		Element copy = (Element) item.cloneNode(true);
		Element cc = child(copy, "counters");
		for (Element c : elements(cc)) {
			if (!names.contains(textChild(c, "name"))) {
				cc.removeChild(c);
			}
		}
		return copy;
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		f.setIgnoringComments(true);
		return f.newDocumentBuilder().parse(in);
	}

	private static List<Element> elements(Element parent) {
		List<Element> out = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				out.add((Element) n);
			}
		}
		return out;
	}

	private static Element firstChild(Element parent) {
		List<Element> l = elements(parent);
		return l.isEmpty() ? null : l.get(0);
	}

	private static Element child(Element parent, String name) {
		for (Element e : elements(parent)) {
			if (e.getTagName().equals(name)) {
				return e;
			}
		}
		return null;
	}

	private static String textChild(Element parent, String name) {
		Element c = parent == null ? null : child(parent, name);
		return c == null ? null : c.getTextContent().trim();
	}

	private static int intChild(Element parent, String name, int def) {
		try {
			return Integer.parseInt(textChild(parent, name));
		} catch (Exception e) {
			return def;
		}
	}

	private static String children(Element parent) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Element e : elements(parent)) {
			sb.append(xml(e));
		}
		return sb.toString();
	}

	private static String xml(Element e) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(e), new StreamResult(w));
		return w.toString();
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	/** The data file: a path, or else a resource on the class path (e.g. standin/netapp-7mode.xml). */
	static InputStream open(String name) throws IOException {
		File f = new File(name);
		if (f.exists()) {
			return new java.io.FileInputStream(f);
		}
		InputStream in = NetAppFiler.class.getClassLoader().getResourceAsStream(name);
		if (in == null) {
			throw new IOException("No data file " + name);
		}
		return in;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: java standin.NetAppFiler <port> <data file>");
			System.exit(2);
		}
		NetAppFiler filer;
		try (InputStream in = open(args[1])) {
			filer = new NetAppFiler(in);
		}
		int port = filer.start(Integer.parseInt(args[0]));
		System.out.println("NetApp filer stand-in on 127.0.0.1:" + port + PATH + " serving " + args[1]);
	}
}
