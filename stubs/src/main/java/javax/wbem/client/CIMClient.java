// Stand-in for javax.wbem.client.CIMClient of the WBEM Services client API (no registry serves it):
// a client of a CIM server (CIMOM) speaking CIM operations over HTTP (DMTF DSP0200/DSP0201): each call
// is a CIM-XML IMETHODCALL POSTed to /cimom with the CIMOperation/CIMMethod/CIMObject headers and HTTP
// basic authentication; the IMETHODRESPONSE is parsed into CIMInstance/CIMObjectPath objects, and an
// ERROR element into a CIMException. HTTP 401 gives CIM_ERR_ACCESS_DENIED.
package javax.wbem.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMProperty;
import javax.wbem.cim.CIMValue;
import javax.wbem.cim.UnsignedInt64;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Every public operation builds its IPARAMVALUE XML in a buffer and hands it to call. call numbers
 * the message from the shared messageId counter and POSTs it. It maps HTTP 403 like 401, and other
 * non-200 codes or I/O failures to CIM_ERR_FAILED, and turns an ERROR element into a CIMException
 * by its code. answered is set as soon as an IMETHODRESPONSE is parsed, before the ERROR check, so
 * the constructor's probe treats an error answer as an accepted login. toInstances gives an
 * instance with no name or path a key-less path in the request namespace. After close, every call
 * fails.
 */
public class CIMClient {

	private final CIMNameSpace nameSpace;
	private final String authorization;
	private int messageId = 1000;
	private boolean closed;
	private boolean answered;

	/**
	 * Connects to the CIM server named by ns and checks the login with a first request
	 * (EnumerateClassNames); throws CIM_ERR_ACCESS_DENIED when the server refuses the user, CIM_ERR_FAILED
	 * when it cannot be reached.
	 */
	public CIMClient(CIMNameSpace ns, Principal principal, Object credential) throws CIMException {
		this.nameSpace = ns;
		String user = principal == null ? "" : principal.getName();
		String password = credential instanceof PasswordCredential
			? new String(((PasswordCredential) credential).getUserPassword())
			: credential == null ? "" : credential.toString();
		authorization = "Basic "
			+ Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		StringBuffer p = new StringBuffer();
		boolParam(p, "DeepInheritance", false);
		try {
			call("EnumerateClassNames", wireNameSpace(null), p.toString());
		}
		catch (CIMException e) {
			// a CIM-XML error answer shows that the server took the login; a refused login or no answer fails
			if (CIMException.CIM_ERR_ACCESS_DENIED.equals(e.getID()) || !answered)
				throw e;
		}
	}

	public Enumeration enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly) throws CIMException {
		return enumerateInstances(path, deep, localOnly, false, false, null);
	}

	public Enumeration enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
		boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
		StringBuffer p = new StringBuffer();
		p.append("<IPARAMVALUE NAME=\"ClassName\"><CLASSNAME NAME=\"").append(esc(path.getObjectName()))
			.append("\"/></IPARAMVALUE>");
		boolParam(p, "DeepInheritance", deep);
		boolParam(p, "LocalOnly", localOnly);
		boolParam(p, "IncludeQualifiers", includeQualifiers);
		boolParam(p, "IncludeClassOrigin", includeClassOrigin);
		listParam(p, "PropertyList", propertyList);
		String ns = wireNameSpace(path);
		return toInstances(call("EnumerateInstances", ns, p.toString()), ns).elements();
	}

	public Enumeration enumerateInstanceNames(CIMObjectPath path) throws CIMException {
		StringBuffer p = new StringBuffer();
		p.append("<IPARAMVALUE NAME=\"ClassName\"><CLASSNAME NAME=\"").append(esc(path.getObjectName()))
			.append("\"/></IPARAMVALUE>");
		String ns = wireNameSpace(path);
		Element ret = call("EnumerateInstanceNames", ns, p.toString());
		Vector names = new Vector();
		for (Node n = ret == null ? null : ret.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && "INSTANCENAME".equals(n.getNodeName()))
				names.add(parseInstanceName((Element) n, ns, null));
		return names.elements();
	}

	public Enumeration associators(CIMObjectPath path, String assocClass, String resultClass, String role,
		String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
		throws CIMException {
		StringBuffer p = new StringBuffer();
		p.append("<IPARAMVALUE NAME=\"ObjectName\">");
		if (path.getKeys().isEmpty())
			p.append("<CLASSNAME NAME=\"").append(esc(path.getObjectName())).append("\"/>");
		else
			instanceName(p, path);
		p.append("</IPARAMVALUE>");
		if (assocClass != null)
			p.append("<IPARAMVALUE NAME=\"AssocClass\"><CLASSNAME NAME=\"").append(esc(assocClass))
				.append("\"/></IPARAMVALUE>");
		if (resultClass != null)
			p.append("<IPARAMVALUE NAME=\"ResultClass\"><CLASSNAME NAME=\"").append(esc(resultClass))
				.append("\"/></IPARAMVALUE>");
		if (role != null)
			p.append("<IPARAMVALUE NAME=\"Role\"><VALUE>").append(esc(role)).append("</VALUE></IPARAMVALUE>");
		if (resultRole != null)
			p.append("<IPARAMVALUE NAME=\"ResultRole\"><VALUE>").append(esc(resultRole))
				.append("</VALUE></IPARAMVALUE>");
		boolParam(p, "IncludeQualifiers", includeQualifiers);
		boolParam(p, "IncludeClassOrigin", includeClassOrigin);
		listParam(p, "PropertyList", propertyList);
		String ns = wireNameSpace(path);
		return toInstances(call("Associators", ns, p.toString()), ns).elements();
	}

	/** Ends the session; HTTP connections are per request, so nothing stays open. */
	public void close() {
		closed = true;
	}

	/* ---- request ---- */

	private String wireNameSpace(CIMObjectPath path) {
		String ns = path != null && path.getNameSpace() != null && path.getNameSpace().trim().length() > 0
			? path.getNameSpace() : nameSpace.getNameSpace();
		ns = ns == null ? "" : ns.trim();
		while (ns.startsWith("/"))
			ns = ns.substring(1);
		while (ns.endsWith("/"))
			ns = ns.substring(0, ns.length() - 1);
		return ns;
	}

	private static void boolParam(StringBuffer p, String name, boolean v) {
		p.append("<IPARAMVALUE NAME=\"").append(name).append("\"><VALUE>").append(v ? "TRUE" : "FALSE")
			.append("</VALUE></IPARAMVALUE>");
	}

	private static void listParam(StringBuffer p, String name, String[] list) {
		if (list == null)
			return;
		p.append("<IPARAMVALUE NAME=\"").append(name).append("\"><VALUE.ARRAY>");
		for (int i = 0; i < list.length; i++)
			p.append("<VALUE>").append(esc(list[i])).append("</VALUE>");
		p.append("</VALUE.ARRAY></IPARAMVALUE>");
	}

	private static void localNameSpacePath(StringBuffer p, String ns) {
		p.append("<LOCALNAMESPACEPATH>");
		String[] parts = ns.split("/");
		for (int i = 0; i < parts.length; i++)
			if (parts[i].length() > 0)
				p.append("<NAMESPACE NAME=\"").append(esc(parts[i])).append("\"/>");
		p.append("</LOCALNAMESPACEPATH>");
	}

	private static void instanceName(StringBuffer p, CIMObjectPath path) {
		p.append("<INSTANCENAME CLASSNAME=\"").append(esc(path.getObjectName())).append("\">");
		Vector keys = path.getKeys();
		for (int i = 0; i < keys.size(); i++) {
			CIMProperty k = (CIMProperty) keys.get(i);
			Object v = k.getValue() == null ? null : k.getValue().getValue();
			p.append("<KEYBINDING NAME=\"").append(esc(k.getName())).append("\">");
			if (v instanceof CIMObjectPath) {
				CIMObjectPath ref = (CIMObjectPath) v;
				p.append("<VALUE.REFERENCE>");
				if (ref.getNameSpace() != null && ref.getNameSpace().length() > 0) {
					p.append("<LOCALINSTANCEPATH>");
					localNameSpacePath(p, ref.getNameSpace());
					instanceName(p, ref);
					p.append("</LOCALINSTANCEPATH>");
				}
				else
					instanceName(p, ref);
				p.append("</VALUE.REFERENCE>");
			}
			else {
				String vt = v instanceof Boolean ? "boolean" : v instanceof Number ? "numeric" : "string";
				p.append("<KEYVALUE VALUETYPE=\"").append(vt).append("\">").append(esc(v == null ? "" : v.toString()))
					.append("</KEYVALUE>");
			}
			p.append("</KEYBINDING>");
		}
		p.append("</INSTANCENAME>");
	}

	static String esc(String s) {
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** POSTs one intrinsic method call and returns its IRETURNVALUE element (null when it has none). */
	private Element call(String method, String ns, String params) throws CIMException {
		if (closed)
			throw new CIMException(CIMException.CIM_ERR_FAILED, "client is closed");
		int id;
		synchronized (this) {
			id = ++messageId;
		}
		StringBuffer body = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		body.append("<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"").append(id)
			.append("\" PROTOCOLVERSION=\"1.0\"><SIMPLEREQ><IMETHODCALL NAME=\"").append(method).append("\">");
		localNameSpacePath(body, ns);
		body.append(params).append("</IMETHODCALL></SIMPLEREQ></MESSAGE></CIM>\n");
		byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);

		byte[] answer;
		HttpURLConnection con = null;
		try {
			String host = nameSpace.getHost();
			if (host.indexOf(':') >= 0)
				host = "[" + host + "]";
			URL url = new URL(nameSpace.getScheme() + "://" + host + ":" + nameSpace.getPort() + "/cimom");
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(120000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/xml; charset=\"utf-8\"");
			con.setRequestProperty("CIMOperation", "MethodCall");
			con.setRequestProperty("CIMMethod", method);
			con.setRequestProperty("CIMObject", ns);
			con.setRequestProperty("Authorization", authorization);
			OutputStream os = con.getOutputStream();
			os.write(out);
			os.close();
			int code = con.getResponseCode();
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN)
				throw new CIMException(CIMException.CIM_ERR_ACCESS_DENIED, "HTTP " + code + " from "
					+ nameSpace.getHost() + ":" + nameSpace.getPort());
			if (code != HttpURLConnection.HTTP_OK) {
				String cimError = con.getHeaderField("CIMError");
				throw new CIMException(CIMException.CIM_ERR_FAILED, "HTTP " + code
					+ (cimError == null ? "" : " CIMError: " + cimError));
			}
			answer = readAll(con.getInputStream());
		}
		catch (IOException e) {
			throw new CIMException(CIMException.CIM_ERR_FAILED, "I/O error talking to " + nameSpace.getHost() + ":"
				+ nameSpace.getPort() + ": " + e);
		}
		finally {
			if (con != null)
				con.disconnect();
		}

		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(answer));
		}
		catch (Exception e) {
			throw new CIMException(CIMException.CIM_ERR_FAILED, "unreadable CIM-XML answer: " + e);
		}
		Element rsp = find(doc.getDocumentElement(), "IMETHODRESPONSE");
		if (rsp == null)
			throw new CIMException(CIMException.CIM_ERR_FAILED, "answer has no IMETHODRESPONSE");
		answered = true;
		Element err = child(rsp, "ERROR");
		if (err != null) {
			int c;
			try {
				c = Integer.parseInt(err.getAttribute("CODE").trim());
			}
			catch (NumberFormatException e) {
				c = 1;
			}
			throw CIMException.fromCode(c, err.getAttribute("DESCRIPTION"));
		}
		return child(rsp, "IRETURNVALUE");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			b.write(buf, 0, n);
		in.close();
		return b.toByteArray();
	}

	/* ---- answer ---- */

	private static Element find(Element e, String name) {
		if (e.getNodeName().equals(name))
			return e;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				Element r = find((Element) n, name);
				if (r != null)
					return r;
			}
		return null;
	}

	private static Element child(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				return (Element) n;
		return null;
	}

	private static List children(Element e, String name) {
		List l = new ArrayList();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || n.getNodeName().equals(name)))
				l.add(n);
		return l;
	}

	private Vector toInstances(Element ret, String ns) {
		Vector v = new Vector();
		if (ret == null)
			return v;
		List l = children(ret, null);
		for (int i = 0; i < l.size(); i++) {
			Element e = (Element) l.get(i);
			String n = e.getNodeName();
			CIMObjectPath path = null;
			Element inst = child(e, "INSTANCE");
			if ("VALUE.NAMEDINSTANCE".equals(n)) {
				Element name = child(e, "INSTANCENAME");
				if (name != null)
					path = parseInstanceName(name, ns, null);
			}
			else if ("VALUE.OBJECTWITHPATH".equals(n) || "VALUE.INSTANCEWITHPATH".equals(n)) {
				Element ip = child(e, "INSTANCEPATH");
				if (ip != null)
					path = parsePath(ip, ns);
			}
			else if ("INSTANCE".equals(n))
				inst = e;
			if (inst == null)
				continue;
			CIMInstance ci = parseInstance(inst, ns);
			if (path == null) {
				path = new CIMObjectPath(ci.getClassName(), ns);
			}
			ci.setObjectPath(path);
			v.add(ci);
		}
		return v;
	}

	private static CIMObjectPath parsePath(Element e, String defaultNs) {
		// INSTANCEPATH (NAMESPACEPATH + INSTANCENAME), LOCALINSTANCEPATH or INSTANCENAME
		String host = null;
		String ns = defaultNs;
		Element nsp = child(e, "NAMESPACEPATH");
		Element lnsp = nsp != null ? child(nsp, "LOCALNAMESPACEPATH") : child(e, "LOCALNAMESPACEPATH");
		if (nsp != null && child(nsp, "HOST") != null)
			host = child(nsp, "HOST").getTextContent().trim();
		if (lnsp != null) {
			StringBuffer sb = new StringBuffer();
			List parts = children(lnsp, "NAMESPACE");
			for (int i = 0; i < parts.size(); i++)
				sb.append(i == 0 ? "" : "/").append(((Element) parts.get(i)).getAttribute("NAME"));
			ns = sb.toString();
		}
		Element in = "INSTANCENAME".equals(e.getNodeName()) ? e : child(e, "INSTANCENAME");
		if (in == null)
			return null;
		return parseInstanceName(in, ns, host);
	}

	private static CIMObjectPath parseInstanceName(Element e, String ns, String host) {
		CIMObjectPath p = new CIMObjectPath(e.getAttribute("CLASSNAME"), ns);
		p.setHost(host);
		Vector keys = new Vector();
		List kbs = children(e, "KEYBINDING");
		for (int i = 0; i < kbs.size(); i++) {
			Element kb = (Element) kbs.get(i);
			Element kv = child(kb, "KEYVALUE");
			Element ref = child(kb, "VALUE.REFERENCE");
			if (kv != null) {
				String type = kv.getAttribute("TYPE");
				String vt = kv.getAttribute("VALUETYPE");
				String text = kv.getTextContent();
				Object val;
				if (type.length() > 0)
					val = convert(type, text);
				else if ("boolean".equalsIgnoreCase(vt))
					val = Boolean.valueOf(text.trim());
				else if ("numeric".equalsIgnoreCase(vt))
					val = convert("sint64", text);
				else
					val = text;
				keys.add(new CIMProperty(kb.getAttribute("NAME"), type.length() > 0 ? type
					: vt.length() > 0 ? vt : "string", new CIMValue(val)));
			}
			else if (ref != null)
				keys.add(new CIMProperty(kb.getAttribute("NAME"), "reference", new CIMValue(parseReference(ref, ns))));
		}
		p.setKeys(keys);
		return p;
	}

	private static CIMObjectPath parseReference(Element valueReference, String ns) {
		for (Node n = valueReference.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				Element c = (Element) n;
				if ("CLASSNAME".equals(c.getNodeName()))
					return new CIMObjectPath(c.getAttribute("NAME"), ns);
				CIMObjectPath p = parsePath(c, ns);
				if (p != null)
					return p;
			}
		return null;
	}

	private static CIMInstance parseInstance(Element e, String ns) {
		CIMInstance ci = new CIMInstance(e.getAttribute("CLASSNAME"));
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element p = (Element) n;
			String name = p.getAttribute("NAME");
			String type = p.getAttribute("TYPE");
			if ("PROPERTY".equals(p.getNodeName())) {
				Element val = child(p, "VALUE");
				ci.addProperty(new CIMProperty(name, type, val == null ? null : new CIMValue(convert(type,
					val.getTextContent()))));
			}
			else if ("PROPERTY.ARRAY".equals(p.getNodeName())) {
				Element arr = child(p, "VALUE.ARRAY");
				CIMValue cv = null;
				if (arr != null) {
					Vector items = new Vector();
					for (Node m = arr.getFirstChild(); m != null; m = m.getNextSibling())
						if (m instanceof Element)
							items.add("VALUE".equals(m.getNodeName()) ? convert(type, m.getTextContent()) : null);
					cv = new CIMValue(items);
				}
				ci.addProperty(new CIMProperty(name, type + "[]", cv));
			}
			else if ("PROPERTY.REFERENCE".equals(p.getNodeName())) {
				Element ref = child(p, "VALUE.REFERENCE");
				ci.addProperty(new CIMProperty(name, "reference", ref == null ? null : new CIMValue(parseReference(ref,
					ns))));
			}
		}
		return ci;
	}

	private static Object convert(String type, String text) {
		String t = text.trim();
		try {
			if ("boolean".equals(type))
				return Boolean.valueOf(t);
			if ("uint8".equals(type) || "sint16".equals(type))
				return Short.valueOf(t);
			if ("uint16".equals(type) || "sint32".equals(type))
				return Integer.valueOf(t);
			if ("uint32".equals(type) || "sint64".equals(type))
				return Long.valueOf(t);
			if ("sint8".equals(type))
				return Byte.valueOf(t);
			if ("uint64".equals(type))
				return new UnsignedInt64(new BigInteger(t));
			if ("real32".equals(type))
				return Float.valueOf(t);
			if ("real64".equals(type))
				return Double.valueOf(t);
		}
		catch (NumberFormatException e) {
			return text;
		}
		return text;
	}
}
