/*
 * Part of the stand-in for com.sun.net.ssl of JDK 8: hands an old-API X509TrustManager on to
 * javax.net.ssl, as JDK 8's SSLContext did internally.
 */
package com.sun.net.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

final class TrustManagerAdapter implements javax.net.ssl.X509TrustManager
{
	private final X509TrustManager trustManager;

	TrustManagerAdapter(X509TrustManager trustManager)
	{
		this.trustManager = trustManager;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		if (!trustManager.isClientTrusted(chain)) {
			throw new CertificateException("Untrusted Client Certificate Chain");
		}
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		if (!trustManager.isServerTrusted(chain)) {
			throw new CertificateException("Untrusted Server Certificate Chain");
		}
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		return trustManager.getAcceptedIssuers();
	}
}
