package com.eg.webservice;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a WSDL document (fetched with basic authentication when a user is given) and lists what
 * a web service test needs from it: its operations with their SOAP actions, and its services
 * with the SOAP addresses of their ports.
 */
public class EgWebServiceBase {
	private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
	private Document wsdl = null;

	/**
	 * Any failure (connect, HTTP status, parse) leaves wsdl null. The getters then return null,
	 * not an empty result, so callers can tell an unreadable WSDL from an empty one.
	 */
	public EgWebServiceBase(String wsdlUrl, String user, String password) {
		InputStream in = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(wsdlUrl).openConnection();
			// 60 seconds to connect and 60 seconds for each read.
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			// Credentials are sent only for a user that is set and not "none". A null password
			// sends "user:". The pair is encoded as UTF-8.
			if (user != null && user.length() > 0 && !user.equalsIgnoreCase("none")) {
				String cred = user + ":" + (password != null ? password : "");
				conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(cred.getBytes("UTF-8")));
			}
			in = conn.getInputStream();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Needed for getElementsByTagNameNS and getLocalName below to match anything.
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			// A document with a DOCTYPE declaration fails to parse and counts as unreadable.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			wsdl = builder.parse(in);
		} catch (Exception e) {
			System.out.println("EgWebServiceBase: cannot read the WSDL " + wsdlUrl + ": " + e);
			wsdl = null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * One HashMap per operation of the WSDL's bindings: "OperationName" and "SOAPAction" (""
	 * when the binding gives none). Null when the WSDL could not be read.
	 */
	public ArrayList getWsdlOperations() {
		if (wsdl == null)
			return null;
		ArrayList operations = new ArrayList();
		// Searches the whole document. An operation present in two bindings, such as SOAP 1.1 and
		// 1.2, is listed twice.
		NodeList bindings = wsdl.getElementsByTagNameNS(WSDL_NS, "binding");
		for (int b = 0; b < bindings.getLength(); b++) {
			NodeList children = bindings.item(b).getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node n = children.item(i);
				// Only direct wsdl:operation children of a binding count, so portType operations
				// are not listed.
				if (n.getNodeType() != Node.ELEMENT_NODE || !"operation".equals(n.getLocalName()) || !WSDL_NS.equals(n.getNamespaceURI()))
					continue;
				String soapAction = "";
				NodeList opChildren = n.getChildNodes();
				for (int j = 0; j < opChildren.getLength(); j++) {
					Node c = opChildren.item(j);
					// soap:operation or soap12:operation
					if (c.getNodeType() == Node.ELEMENT_NODE && "operation".equals(c.getLocalName()) && !WSDL_NS.equals(c.getNamespaceURI())) {
						soapAction = ((Element) c).getAttribute("soapAction");
					}
				}
				HashMap entry = new HashMap();
				entry.put("OperationName", ((Element) n).getAttribute("name"));
				entry.put("SOAPAction", soapAction);
				operations.add(entry);
			}
		}
		return operations;
	}

	/**
	 * Service name to a HashMap that maps the same name to the list of its ports, one HashMap per
	 * port: "PortName", "Binding" and "SOAP URI" (the port's SOAP address). Null when the WSDL
	 * could not be read.
	 */
	public HashMap getWsdlServices() {
		if (wsdl == null)
			return null;
		HashMap services = new HashMap();
		NodeList serviceNodes = wsdl.getElementsByTagNameNS(WSDL_NS, "service");
		for (int s = 0; s < serviceNodes.getLength(); s++) {
			Element service = (Element) serviceNodes.item(s);
			String name = service.getAttribute("name");
			ArrayList ports = new ArrayList();
			// Matches ports anywhere below the service, not only direct children.
			NodeList portNodes = service.getElementsByTagNameNS(WSDL_NS, "port");
			for (int p = 0; p < portNodes.getLength(); p++) {
				Element port = (Element) portNodes.item(p);
				HashMap portInfo = new HashMap();
				portInfo.put("PortName", port.getAttribute("name"));
				portInfo.put("Binding", port.getAttribute("binding"));
				NodeList children = port.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					Node c = children.item(i);
					// An address in any namespace counts and the last one wins. A port without one
					// has no "SOAP URI" key.
					if (c.getNodeType() == Node.ELEMENT_NODE && "address".equals(c.getLocalName())) {
						portInfo.put("SOAP URI", ((Element) c).getAttribute("location"));
					}
				}
				ports.add(portInfo);
			}
			HashMap inner = new HashMap();
			inner.put(name, ports);
			// A later service with the same name replaces an earlier one.
			services.put(name, inner);
		}
		return services;
	}
}
