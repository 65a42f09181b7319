// Stand-in for com.vmware.vma.VmaBindingStub of the VMware VirtualCenter web service client (VMA,
// JAX-RPC style), which no registry serves: the client stub of the service port. Each operation is
// a SOAP 1.1 call (document style, namespace urn:vma1) POSTed to the endpoint URL over HTTP or HTTPS:
// the request is built and the reply parsed with the JDK's DOM. Reply values are read into the
// com.vmware.vma beans by element name, the bean class of a polymorphic value (a view body, a
// statistic's data) by its xsi:type. A SOAP fault, an HTTP error or an I/O failure raises
// java.rmi.RemoteException, as a JAX-RPC stub does. With SESSION_MAINTAIN_PROPERTY set the session
// cookie that login sets is sent back on later calls; USERNAME/PASSWORD_PROPERTY add HTTP basic
// authentication; ENDPOINT_ADDRESS_PROPERTY replaces the endpoint.
package com.vmware.vma;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.Stub;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VmaBindingStub implements VmaPortType, Stub {

	public static final String NS = "urn:vma1";
	static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 120000;

	private URL endpoint;
	private final VmaService service;
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private String sessionCookie;

	public VmaBindingStub(URL endpointURL, VmaService service) {
		this.endpoint = endpointURL;
		this.service = service;
	}

	// ---- javax.xml.rpc.Stub

	public void _setProperty(String name, Object value) {
		if (ENDPOINT_ADDRESS_PROPERTY.equals(name)) {
			try {
				// A value that is not a String fails here with ClassCastException, unlike the
				// JAX-RPC Stub contract, which throws JAXRPCException for an illegal property
				// value. The other three accepted properties are stored unchecked. For example,
				// SESSION_MAINTAIN_PROPERTY given as the String "true" is kept, but call only
				// sends cookies for Boolean.TRUE.
				endpoint = new URL((String) value);
			} catch (MalformedURLException e) {
				throw new JAXRPCException("Bad endpoint address: " + value, e);
			}
		} else if (!SESSION_MAINTAIN_PROPERTY.equals(name) && !USERNAME_PROPERTY.equals(name)
				&& !PASSWORD_PROPERTY.equals(name)) {
			throw new JAXRPCException("Unsupported stub property: " + name);
		}
		properties.put(name, value);
	}

	/**
	 * Any name other than the endpoint simply gives its stored value, or null if it was never set.
	 * The JAX-RPC Stub contract instead throws JAXRPCException for an unsupported or invalid
	 * property name.
	 */
	public Object _getProperty(String name) {
		if (ENDPOINT_ADDRESS_PROPERTY.equals(name))
			return endpoint.toString();
		return properties.get(name);
	}

	public Iterator _getPropertyNames() {
		// Only the names set so far through _setProperty are listed, so a fresh stub gives an
		// empty iterator, even though _getProperty always answers ENDPOINT_ADDRESS_PROPERTY. The
		// JAX-RPC Stub contract instead lists every property the stub can be configured with.
		return properties.keySet().iterator();
	}

	// ---- VmaPortType

	public void login(String userName, String password) throws RemoteException {
		call("login", new String[] { "userName", "password" }, new Object[] { userName, password });
	}

	public void logout() throws RemoteException {
		call("logout", new String[0], new Object[0]);
		sessionCookie = null;
	}

	public String resolvePath(String path) throws RemoteException {
		return (String) read(call("resolvePath", new String[] { "path" }, new Object[] { path }), String.class);
	}

	public ViewContents getContents(String handle) throws RemoteException {
		return (ViewContents) read(call("getContents", new String[] { "handle" }, new Object[] { handle }),
				ViewContents.class);
	}

	public UpdateList getUpdates(VHandleList vhandles, boolean wait) throws RemoteException {
		return (UpdateList) read(call("getUpdates", new String[] { "vhandles", "wait" },
				new Object[] { vhandles, Boolean.valueOf(wait) }), UpdateList.class);
	}

	// ---- SOAP

	/** Sends one operation and returns the returnval element of its reply (null when it has none). */
	private Element call(String operation, String[] names, Object[] values) throws RemoteException {
		byte[] request;
		try {
			Document doc = newDocument();
			Element env = doc.createElementNS(SOAP_ENV, "soapenv:Envelope");
			env.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", XSI);
			doc.appendChild(env);
			Element body = doc.createElementNS(SOAP_ENV, "soapenv:Body");
			env.appendChild(body);
			Element op = doc.createElementNS(NS, operation);
			op.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", NS);
			body.appendChild(op);
			for (int i = 0; i < names.length; i++)
				write(op, names[i], values[i]);
			request = toBytes(doc);
		} catch (Exception e) {
			throw new RemoteException("Cannot build the " + operation + " request", e);
		}

		Document reply;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) endpoint.openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.setRequestProperty("SOAPAction", "\"" + NS + "/" + operation + "\"");
			Object user = properties.get(USERNAME_PROPERTY);
			if (user != null) {
				Object pass = properties.get(PASSWORD_PROPERTY);
				String token = user + ":" + (pass == null ? "" : pass);
				con.setRequestProperty("Authorization",
						"Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
			}
			if (sessionCookie != null && Boolean.TRUE.equals(properties.get(SESSION_MAINTAIN_PROPERTY)))
				con.setRequestProperty("Cookie", sessionCookie);
			OutputStream out = con.getOutputStream();
			out.write(request);
			out.close();
			int code = con.getResponseCode();
			InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
			byte[] bytes = in == null ? new byte[0] : readAll(in);
			String type = con.getContentType();
			if (bytes.length == 0 || type == null || type.indexOf("xml") < 0)
				throw new RemoteException("HTTP " + code + " " + con.getResponseMessage() + " from " + endpoint);
			String cookie = con.getHeaderField("Set-Cookie");
			if (cookie != null && Boolean.TRUE.equals(properties.get(SESSION_MAINTAIN_PROPERTY))) {
				int semi = cookie.indexOf(';');
				sessionCookie = semi < 0 ? cookie : cookie.substring(0, semi);
			}
			reply = parse(bytes);
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new RemoteException("SOAP call " + operation + " to " + endpoint + " failed: " + e, e);
		} finally {
			if (con != null)
				con.disconnect();
		}

		Element body = child(reply.getDocumentElement(), "Body");
		if (body == null)
			throw new RemoteException("No SOAP Body in the reply to " + operation);
		Element first = firstChild(body);
		if (first == null)
			throw new RemoteException("Empty SOAP Body in the reply to " + operation);
		if ("Fault".equals(first.getLocalName())) {
			Element code = child(first, "faultcode");
			Element text = child(first, "faultstring");
			throw new RemoteException((code == null ? "" : code.getTextContent().trim() + ": ")
					+ (text == null ? "" : text.getTextContent().trim()));
		}
		return child(first, "returnval");
	}

	/** Writes a request parameter: a simple value as text, a bean field by field, an array as repeated elements. */
	private static void write(Element parent, String name, Object value) throws IllegalAccessException {
		if (value == null)
			return;
		if (value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++)
				write(parent, name, Array.get(value, i));
			return;
		}
		Element e = parent.getOwnerDocument().createElementNS(NS, name);
		parent.appendChild(e);
		if (value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof PerfStatType) {
			e.setTextContent(value.toString());
			return;
		}
		for (Field f : value.getClass().getDeclaredFields()) {
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers()))
				continue;
			f.setAccessible(true);
			write(e, f.getName(), f.get(value));
		}
	}

	/** Reads an element of a reply into the declared type, or into the bean its xsi:type names. */
	static Object read(Element e, Class<?> declared) throws RemoteException {
		if (e == null || "true".equals(e.getAttributeNS(XSI, "nil")))
			return null;
		Class<?> type = declared;
		String xsiType = e.getAttributeNS(XSI, "type");
		if (xsiType != null && xsiType.length() > 0) {
			String local = xsiType.substring(xsiType.indexOf(':') + 1);
			if (local.equals("string"))
				type = String.class;
			else if (local.equals("long"))
				type = Long.class;
			else if (local.equals("int"))
				type = Integer.class;
			else if (local.equals("boolean"))
				type = Boolean.class;
			else {
				try {
					type = Class.forName("com.vmware.vma." + local);
				} catch (ClassNotFoundException ex) {
					throw new RemoteException("Unknown type in reply: " + xsiType);
				}
			}
		}
		String text = e.getTextContent().trim();
		try {
			if (type == String.class || type == Object.class)
				return e.getTextContent();
			if (type == Long.class || type == long.class)
				return Long.valueOf(text);
			if (type == Integer.class || type == int.class)
				return Integer.valueOf(text);
			if (type == Boolean.class || type == boolean.class)
				return Boolean.valueOf(text);
			if (type == PerfStatType.class)
				return PerfStatType.fromString(text);
		} catch (IllegalArgumentException ex) {
			throw new RemoteException("Bad value in reply element " + e.getLocalName() + ": " + text);
		}
		try {
			Object bean = type.getDeclaredConstructor().newInstance();
			Map<String, List<Element>> byName = new HashMap<String, List<Element>>();
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() != Node.ELEMENT_NODE)
					continue;
				List<Element> list = byName.get(n.getLocalName());
				if (list == null)
					byName.put(n.getLocalName(), list = new ArrayList<Element>());
				list.add((Element) n);
			}
			for (Map.Entry<String, List<Element>> entry : byName.entrySet()) {
				Field f;
				try {
					f = type.getDeclaredField(entry.getKey());
				} catch (NoSuchFieldException ex) {
					continue; // an element this client does not read
				}
				f.setAccessible(true);
				List<Element> list = entry.getValue();
				if (f.getType().isArray()) {
					Object array = Array.newInstance(f.getType().getComponentType(), list.size());
					for (int i = 0; i < list.size(); i++)
						Array.set(array, i, read(list.get(i), f.getType().getComponentType()));
					f.set(bean, array);
				} else {
					f.set(bean, read(list.get(0), f.getType()));
				}
			}
			return bean;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new RemoteException("Cannot read reply element " + e.getLocalName() + " as " + type.getName(), ex);
		}
	}

	// ---- XML helpers

	static Document newDocument() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().newDocument();
	}

	static Document parse(byte[] bytes) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
	}

	static byte[] toBytes(Document doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.xml.transform.TransformerFactory.newInstance().newTransformer()
				.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(out));
		return out.toByteArray();
	}

	static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName()))
				return (Element) n;
		return null;
	}

	static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (Element) n;
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
