/*
 * Stands in for com.sun.net.ssl.HostnameVerifier of JDK 8 (removed in JDK 9): decides whether the
 * host name of a URL may connect to a server whose certificate names certHostname.
 * HttpsURLConnection adapts it to javax.net.ssl.HostnameVerifier (see VerifierAdapter).
 */
package com.sun.net.ssl;

public interface HostnameVerifier
{
	public boolean verify(String urlHostname, String certHostname);
}
