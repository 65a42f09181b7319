import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.SSLSocketFactory;

/**
 * Arguments are the host, an optional port (default 443) and an optional timeout in milliseconds
 * (default 60000). It opens an HTTPS connection through HttpHelper and polls until the helper is
 * done or the timeout passes.
 */
public class checkSSLCert {

	/**
	 * Sleeps until millis have passed since the call, sleeping again after an early wakeup. Each
	 * sleep lasts at least 25 ms, so the wait can overrun by up to 25 ms. A millis of 0 or less
	 * returns at once.
	 */
	private static void suspendForPeriod(long millis) {

		long endTime = System.currentTimeMillis() + millis;

		long nowTime = millis;

		while (nowTime > 0) {

			if (nowTime < 25) {

				// Minimum delay is 25 milliseconds.
				nowTime = 25;

			}

			try {

				Thread.sleep(nowTime);

			}

			catch (Exception iex) {

				// do nothing

			}

			nowTime = endTime - System.currentTimeMillis();

		} // while(nowTime > 0)

	}

	public static void main(String[] connectTarget) {

		HttpURLConnection c = null;

		try {

			int port = 443;
			int urlTimeout = 60 * 1000;

			// A missing or non-numeric argument keeps the default. A missing host instead throws
			// inside the inner try, which prints the trace and returns.
			try {
				port = Integer.parseInt(connectTarget[1]);
			} catch (Exception ex) {
				// Use default
			}

			try {
				urlTimeout = Integer.parseInt(connectTarget[2]);
			} catch (Exception ex) {
				// Use default
			}
			String javaVersion = System.getProperty("java.version");
			if (javaVersion != null && javaVersion != "") {
				// This is a string comparison: "1.7.0_80", "1.8.0" and "11" all compare greater
				// than "1.7".
				if (javaVersion.compareTo("1.7") > 0) {
					// no SSLv2Hello: a JDK 11+ client that may send it completes no handshake
					System.setProperty("https.protocols",
							"SSLv3,TLSv1,TLSv1.1,TLSv1.2");
				}
			}
			Security
					.addProvider(new Provider());
			// Specify the content handler to let java know the SSL content
			System.setProperty("java.protocol.handler.pkgs",
					"com.sun.net.ssl.internal.www.protocol");
			// Start : Code segment to show us whether the SSL works or not
			System.setProperty("javax.net.debug",
					"ssl,handshake,data,trustmanager");
			// End : Code segment to show us whether the SSL works or not
			SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory
					.getDefault();

			javax.net.ssl.SSLSocket sslSocket = null;
			try {
				// SSLCertTest reads the server's chain from standard output, so each certificate
				// is printed here
				MyX509TrustManager xtm = new MyX509TrustManager() {
					public boolean isServerTrusted(java.security.cert.X509Certificate[] chain) {
						for (int i = 0; i < chain.length; i++)
							System.out.println("chain [" + i + "] = " + chain[i]);
						return true;
					}
				};
				KeyManager[] km = null;
				TrustManager[] tm = { xtm };
				SSLContext ctx = SSLContext.getInstance("SSL");
				ctx.init(km, tm, new SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(ctx
						.getSocketFactory());
				HttpsURLConnection
						.setDefaultHostnameVerifier(new MyHostnameVerifier());

				c = (HttpURLConnection) (new URL("https://" + connectTarget[0]
						+ ":" + port)).openConnection();
				HttpHelper helper = new HttpHelper(c, null);

				long startTime = 0; // Initialization to avoid compiler error or
				// warning...do not remove..
				long urlWait = urlTimeout; // amount of time to wait for a response
				// (in milliseconds)

				long delay = 250; // amount of time to wait while polling the
				// helper for a response.

				int repeatCount = 0;

				// Note the actual start time is after spawning the thread.
				startTime = System.currentTimeMillis();
				// Checks every 250 ms and returns as soon as the helper is done. It gives up once
				// more than urlTimeout has elapsed, so the wait may run up to one delay past it.
				while (true) {
					suspendForPeriod(delay);
					if (helper.done) {
						return;
					} else {
						long now = System.currentTimeMillis();
						if ((now - startTime) > urlTimeout) {
							break;
						}
					}
				}
				// The helper has not responded in time; interrupt and stop it.
				helper.interrupt();
				Thread.currentThread().yield();
				helper.stop();
				helper = null;
			} catch (Exception pex) {
				pex.printStackTrace();
				return;
			}

		} catch (Exception ex) {

			// Errors are ignored.

		}

	}// end of main

}
