package com.eg.webservice.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Sends SOAP requests and formats XML text.
 */
public class EgSOAPUtil {

	/**
	 * Posts the SOAP request to the endpoint with the given SOAPAction and returns the answer as
	 * it came (a SOAP fault included). When the exchange fails, the answer is
	 * "&lt;Error&gt;ExceptionName: message".
	 */
	public static String invokeOperation(String request, String soapAction, String endpoint) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(endpoint).openConnection();
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// Always quoted; a null action is sent as a quoted empty string.
			conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			byte[] body = request.getBytes("UTF-8");
			// The length counts UTF-8 bytes, not characters.
			conn.setRequestProperty("Content-Length", String.valueOf(body.length));
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.flush();
			out.close();
			int code = conn.getResponseCode();
			// a SOAP fault comes with status 500 and its envelope in the error stream
			InputStream in = (code >= 400) ? conn.getErrorStream() : conn.getInputStream();
			// With no body to read, the status code and message stand in the answer.
			if (in == null)
				return "<Error>HTTP " + code + ": " + conn.getResponseMessage();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			in.close();
			// Always decoded as UTF-8, whatever charset the response names.
			return buf.toString("UTF-8");
		} catch (Exception e) {
			// A null message gives "...: null".
			return "<Error>" + e.getClass().getName() + ": " + e.getMessage();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * The XML text indented, one element per line; text that is not well-formed XML is returned
	 * as it is.
	 */
	public static String formatXML(String xml) {
		if (xml == null)
			return null;
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			// An empty list allows no external access. Input that refers to an external DTD fails
			// and is returned unchanged.
			factory.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			Transformer t = factory.newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			// Two spaces per level for a transformer that reads this property.
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter out = new StringWriter();
			// Trimmed because whitespace before an XML declaration makes the text not well-formed.
			t.transform(new StreamSource(new StringReader(xml.trim())), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			return xml;
		}
	}
}
