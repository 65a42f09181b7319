/*
 * Stands in for com.sun.net.ssl.HttpsURLConnection of JDK 8 (removed in JDK 9). The defaults are
 * handed on to javax.net.ssl.HttpsURLConnection (an old-API HostnameVerifier through
 * VerifierAdapter). Instances come from the "com.sun.net.ssl.internal.www.protocol" https
 * handler, which wraps a javax.net.ssl.HttpsURLConnection of the JDK.
 */
package com.sun.net.ssl;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

public abstract class HttpsURLConnection extends HttpURLConnection
{
	protected HttpsURLConnection(URL url)
	{
		super(url);
	}

	public static void setDefaultHostnameVerifier(HostnameVerifier v)
	{
		if (v == null) {
			throw new IllegalArgumentException("no default HostnameVerifier specified");
		}
		// Changes every javax.net.ssl connection's default; JDK 8 kept its own.
		javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(new VerifierAdapter(v));
	}

	public static void setDefaultSSLSocketFactory(SSLSocketFactory sf)
	{
		javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(sf);
	}

	public static SSLSocketFactory getDefaultSSLSocketFactory()
	{
		return javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();
	}

	public abstract void setSSLSocketFactory(SSLSocketFactory sf);

	public abstract void setHostnameVerifier(HostnameVerifier v);
}
