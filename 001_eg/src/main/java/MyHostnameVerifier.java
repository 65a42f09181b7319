import com.sun.net.ssl.HostnameVerifier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Implements both the older com.sun.net.ssl interface and the javax.net.ssl signature.
 */
public class MyHostnameVerifier implements HostnameVerifier
{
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
	/**
	 * Defers the session check to the platform's default verifier.
	 */
	public boolean verify(String s, SSLSession sSSLSession)
	{
		/* The check is left to the platform's default verifier */
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sSSLSession);
	}
}
