package com.eg;

import com.sun.net.ssl.X509TrustManager;

import java.security.cert.X509Certificate;

/**
 * Trusts every certificate chain: the monitored servers and devices commonly present
 * self-signed certificates. Callers install it only where high security is not requested.
 */
public class MyX509TrustManager implements X509TrustManager
{
	public MyX509TrustManager()
	{}
	public boolean isClientTrusted(X509Certificate[] chain)
	{
		// The chain is not looked at, whatever it holds.
		return true;
	}
	public boolean isServerTrusted(X509Certificate[] chain)
	{
		return true;
	}
	public X509Certificate[] getAcceptedIssuers()
	{
		// An empty array, not null: no issuer is named as accepted.
		return new X509Certificate[0];
	}
}
