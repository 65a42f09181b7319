/*
 * Stands in for com.sun.net.ssl.SSLContext of JDK 8 (removed in JDK 9). Hands on to
 * javax.net.ssl.SSLContext; old-API trust managers are adapted to javax.net.ssl.X509TrustManager.
 */
package com.sun.net.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public class SSLContext
{
	private final javax.net.ssl.SSLContext context;

	private SSLContext(javax.net.ssl.SSLContext context)
	{
		this.context = context;
	}

	public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException
	{
		return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
	}

	public final void init(KeyManager[] km, TrustManager[] tm, SecureRandom random)
		throws KeyManagementException
	{
		javax.net.ssl.KeyManager[] kms = null;
		// Unlike JDK 8, which also wrapped an old-API X509KeyManager for javax.net.ssl, this stub
		// keeps only entries that already implement javax.net.ssl.KeyManager and drops the rest
		// without error.
		if (km != null) {
			List list = new ArrayList();
			for (int i = 0; i < km.length; i++) {
				if (km[i] instanceof javax.net.ssl.KeyManager) {
					list.add(km[i]);
				}
			}
			kms = (javax.net.ssl.KeyManager[]) list.toArray(new javax.net.ssl.KeyManager[0]);
		}
		javax.net.ssl.TrustManager[] tms = null;
		if (tm != null) {
			List list = new ArrayList();
			for (int i = 0; i < tm.length; i++) {
				if (tm[i] instanceof X509TrustManager) {
					list.add(new TrustManagerAdapter((X509TrustManager) tm[i]));
				} else if (tm[i] instanceof javax.net.ssl.TrustManager) {
					list.add(tm[i]);
				}
			}
			tms = (javax.net.ssl.TrustManager[]) list.toArray(new javax.net.ssl.TrustManager[0]);
		}
		context.init(kms, tms, random);
	}

	public final SSLSocketFactory getSocketFactory()
	{
		return context.getSocketFactory();
	}
}
