/*
 * Part of the stand-in for com.sun.net.ssl of JDK 8: hands an old-API HostnameVerifier on to
 * javax.net.ssl, as JDK 8 did: the verifier is given the URL's host and the server name of the
 * peer certificate (its first DNS subjectAltName, else the most specific CN of its subject).
 */
package com.sun.net.ssl;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public final class VerifierAdapter implements javax.net.ssl.HostnameVerifier
{
	private final HostnameVerifier verifier;

	public VerifierAdapter(HostnameVerifier verifier)
	{
		this.verifier = verifier;
	}

	public boolean verify(String hostname, SSLSession session)
	{
		try {
			Certificate[] chain = session.getPeerCertificates();
			if (chain == null || chain.length == 0 || !(chain[0] instanceof X509Certificate)) {
				return false;
			}
			String serverName = getServerName((X509Certificate) chain[0]);
			if (serverName == null) {
				return false;
			}
			return verifier.verify(hostname, serverName);
		} catch (SSLPeerUnverifiedException e) {
			return false;
		}
	}

	private static String getServerName(X509Certificate cert)
	{
		try {
			Collection altNames = cert.getSubjectAlternativeNames();
			if (altNames != null) {
				for (Iterator it = altNames.iterator(); it.hasNext();) {
					List entry = (List) it.next();
					if (((Integer) entry.get(0)).intValue() == 2) {
						return (String) entry.get(1);
					}
				}
			}
			// LdapName lists the RDNs from least to most specific
			List rdns = new LdapName(cert.getSubjectX500Principal().getName()).getRdns();
			for (int i = rdns.size() - 1; i >= 0; i--) {
				Rdn rdn = (Rdn) rdns.get(i);
				if ("CN".equalsIgnoreCase(rdn.getType()) && rdn.getValue() instanceof String) {
					return (String) rdn.getValue();
				}
			}
		} catch (CertificateParsingException e) {
		} catch (InvalidNameException e) {
		}
		return null;
	}
}
