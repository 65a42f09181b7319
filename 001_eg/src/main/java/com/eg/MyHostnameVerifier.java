package com.eg;

import com.sun.net.ssl.HostnameVerifier;

/**
 * The com.eg copy of the default package's MyHostnameVerifier (a class in a named package cannot
 * name one in the default package), with the member its com.eg callers need.
 */
public class MyHostnameVerifier implements HostnameVerifier
{
	/**
	 * Holds no state, so one instance can serve every connection.
	 */
	public MyHostnameVerifier()
	{}
	/**
	 * Exact match ignoring case. A null on either side fails, and wildcard names are not expanded.
	 */
	public boolean verify(String urlHostname, String certHostname)
	{
		/* The host name of the URL has to match the host name of the certificate */
		return urlHostname != null && certHostname != null
			&& urlHostname.equalsIgnoreCase(certHostname);
	}
}
