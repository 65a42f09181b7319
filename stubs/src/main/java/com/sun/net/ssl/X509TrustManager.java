/*
 * Stands in for com.sun.net.ssl.X509TrustManager of JDK 8 (removed in JDK 9). SSLContext adapts
 * it to javax.net.ssl.X509TrustManager (see TrustManagerAdapter).
 */
package com.sun.net.ssl;

import java.security.cert.X509Certificate;

public interface X509TrustManager extends TrustManager
{
	public boolean isClientTrusted(X509Certificate[] chain);

	public boolean isServerTrusted(X509Certificate[] chain);

	public X509Certificate[] getAcceptedIssuers();
}
