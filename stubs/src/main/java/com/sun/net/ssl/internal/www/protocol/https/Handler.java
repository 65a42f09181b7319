/*
 * Stands in for com.sun.net.ssl.internal.www.protocol.https.Handler of JDK 8 (removed in JDK 9):
 * the https handler that callers select with
 * System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol"),
 * so that url.openConnection() gives a com.sun.net.ssl.HttpsURLConnection. The connection made is
 * the JDK's own javax.net.ssl.HttpsURLConnection, wrapped (HttpsURLConnectionOldImpl).
 */
package com.sun.net.ssl.internal.www.protocol.https;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler
{
	private static URLStreamHandler jdkHandler;

	public Handler()
	{}

	protected int getDefaultPort()
	{
		return 443;
	}

	protected URLConnection openConnection(URL u) throws IOException
	{
		return openConnection(u, null);
	}

	protected URLConnection openConnection(URL u, Proxy p) throws IOException
	{
		URL jdkUrl = new URL(null, u.toExternalForm(), jdkHandler());
		URLConnection conn = p == null ? jdkUrl.openConnection() : jdkUrl.openConnection(p);
		return new HttpsURLConnectionOldImpl(u, (javax.net.ssl.HttpsURLConnection) conn);
	}

	/*
	 * The JDK's https handler. Once this handler is chosen for "https", java.net.URL hands out no
	 * other, and the JDK's class (sun.net.www.protocol.https.Handler) sits in a package that
	 * java.base does not export, so its constructor cannot be called from here. Its constructor only
	 * sets two fields that nothing reads, so an instance is made without it, through
	 * sun.misc.Unsafe (module jdk.unsupported).
	 */
	private static synchronized URLStreamHandler jdkHandler() throws IOException
	{
		if (jdkHandler == null) {
			try {
				Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
				f.setAccessible(true);
				sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
				jdkHandler = (URLStreamHandler) unsafe.allocateInstance(
					Class.forName("sun.net.www.protocol.https.Handler"));
			} catch (Exception e) {
				throw new IOException("cannot reach the JDK's https handler: " + e);
			}
		}
		return jdkHandler;
	}
}
