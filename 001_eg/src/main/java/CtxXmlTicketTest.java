/*
 * Measures one ticket request against the XML service and reports the same five values as the
 * access test: connect flag, credentials flag, result flag, connect seconds and return seconds.
 * The constructor reads the parameters and builds the request body once, and each computeMeasures
 * call makes a single attempt with no retries. It posts the body through a CtxXmlHelper thread,
 * polls every 250 ms up to the timeout, and scans the reply for the protocol tags, an error id and
 * a ticket element. Every path ends by adding one measure list.
 */
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

public class CtxXmlTicketTest extends GenericTest {
    private static int numMeasures = 5;
    private String user;
    private String pass;
    private String domain;
    private int timeout = 60000;
    private String data;
    private String header;
    private String nfuseHost;
    /**
     * The xmlPort value is parsed into port for the URL; a missing or non-numeric value leaves 80.
     */
    private String nfusePort;
    private int port;
    private int contentLen = 0;
	private boolean isSsl = false;
	private String dctype = "NT";

	public static void main(String[] args) {
        new CtxXmlTicketTest(args).executeTest();
    }

	public CtxXmlTicketTest (String[] args) {
        super (args);
        setMeasureCount(numMeasures);

		user = this.getValueForParam("user");
		pass = this.getValueForParam("password");
		domain = this.getValueForParam("domain");
		nfuseHost = this.getValueForParam("xmlHost");
		nfusePort= this.getValueForParam("xmlPort");

		// The domain parameter must be present, since a null throws here; the word none sends an
		// empty domain.
		if (domain.equalsIgnoreCase("none"))
			domain="";

		String ssl = this.getValueForParam("ssl");
		// Only true or yes, in any case, selects HTTPS.
		if ((ssl != null) && ((ssl.equalsIgnoreCase("true")) || (ssl.equalsIgnoreCase("yes")))) {
			isSsl = true;
		}

        if (domain.equalsIgnoreCase("none"))
            domain = "";

        dctype = this.getValueForParam("domainType");

        if (dctype == null)
            dctype = "NT";

		String t = this.getValueForParam("timeout");
		if (t != null) {
			try {
				// Seconds to milliseconds, e.g. 30 gives 30000; a value that does not parse
				// silently keeps 60000.
				timeout = Integer.parseInt(t) * 1000;
			} catch (Exception ig) {}
		}

		port = 80;
		try {
			port = Integer.parseInt(nfusePort);
		} catch (Exception ig) {}

        // Credentials and domain type are escaped; the ticket tag is the target host inserted as
        // given, and the requested time to live is 2.
        data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE NFuseProtocol SYSTEM \"NFuse.dtd\">\n"
                + "<NFuseProtocol version=\"4.1\">\n"
                + "<RequestTicket>\n"
                + "<Credentials>\n"
                + "<UserName>" + escapeXml(user) + "</UserName>\n"
                + "<Password encoding=\"cleartext\">" + escapeXml(pass) + "</Password>\n"
                + "<Domain type=\"" + escapeXml(dctype) + "\">" + escapeXml(domain) + "</Domain>\n"
                + "</Credentials>\n"
                + "<TicketType>CtxLogon</TicketType>\n"
                + "<TicketTag>" + this.targetHost + "</TicketTag>\n"
                + "<TimetoLive>2</TimetoLive>\n"
                + "</RequestTicket>\n"
                + "</NFuseProtocol>\n";

		contentLen = data.length();
    }

	/**
	 * Makes one attempt and adds one five-value measure list, reporting failures as 0 flags and
	 * -5.0 timings.
	 */
	public void computeMeasures(Hashtable params) {
		HttpURLConnection uc = null;
		// All results default to failure
		int CONNECT_OK = 0;
		int RESULT_OK = 0;
		int CREDENTIALS_OK = 0;
		double CONNECT_TIME = -5.0; // result or -5.0 if failed
		double RETURN_TIME = -5.0; // result or -5.0 if failed
		if (isSsl == true) {
            try {
                // Sets static HTTPS defaults on each call while SSL is on; setup errors are only
                // printed and the request still goes ahead.
                Security.addProvider(new Provider());
                System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
                SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                TrustManager[] trustManagers = null;
                KeyManager[] keyManagers = null;
                try {
                    MyX509TrustManager tm = new MyX509TrustManager();
                    keyManagers = null;
                    trustManagers = new TrustManager[]{tm};
                    SSLContext sslContext = SSLContext.getInstance("SSL");
                    sslContext.init(keyManagers, trustManagers, new SecureRandom());
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                    HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
		}

        // Start time for when the complete process started
		long el_time = System.currentTimeMillis();

        try {
			String xmlString = "";
			String u = "";
			if (isSsl) {
				// The URL is built from targetHost and the port parsed from xmlPort.
				u = "https://" + targetHost + ":" + port + "/scripts/wpnbr.dll";
			} else {
				u = "http://" + targetHost + ":" + port + "/scripts/wpnbr.dll";
			}
			URL url = new URL(u);
			uc = (HttpURLConnection) url.openConnection();
			uc.setRequestMethod ("POST");
			// This is static: redirects stay off for later connections too, and a 3xx reply fails
			// inside the helper.
			HttpURLConnection.setFollowRedirects(false);
			uc.setDoOutput(true);
			uc.setDoInput(true);
			uc.setRequestProperty("Content-Type", "text/xml");
			uc.setRequestProperty("Content-Length", ""+contentLen);
			CtxXmlHelper ch = new CtxXmlHelper(uc,data);
			int i;
			long iv;
			i = 0;
			iv = 250;
 			long pauseTime = System.currentTimeMillis();
			// Polls every 250 ms; with a 30-second timeout the helper gets about 120 checks before
			// the run is failed.
			do {
				this.suspendForPeriod(250);
				if (ch.done) break;
				long eTime = System.currentTimeMillis();
				if ((eTime - pauseTime) < this.timeout)
					continue;
				break;
			} while (true);

			if (ch.done) {
				// A finished request with a failed status or no lines is reported as a full
				// failure.
				if ((ch.status == false)  || (ch.output == null) || (ch.output.size() == 0)) {
					ArrayList t_al = new ArrayList();
					t_al.add(new Double(CONNECT_OK));
					t_al.add(new Double(CREDENTIALS_OK));
					t_al.add(new Double(RESULT_OK));
					t_al.add(new Double(CONNECT_TIME));
					t_al.add(new Double(RETURN_TIME));
					this.addNewMeasure(t_al);
					return;
				}
			} else {
				// Interrupt the thread
				ch.interrupt();
				// Only the helper thread is interrupted and yielded to here, and the run is then
				// reported as failed.
				Thread.yield();
				uc = null;
				ArrayList t_al = new ArrayList();
				t_al.add(new Double(CONNECT_OK));
				t_al.add(new Double(CREDENTIALS_OK));
				t_al.add(new Double(RESULT_OK));
				t_al.add(new Double(CONNECT_TIME));
				t_al.add(new Double(RETURN_TIME));
				this.addNewMeasure(t_al);
				return;
			}

			if (ch.connectTime > 0) {
				CONNECT_OK = 100;
				// Seconds from the start to the arrival of the response code; e.g. a stamp 2300 ms
				// later gives 2.3.
				CONNECT_TIME = (double) (ch.connectTime - el_time) / 1000.0;
			} else {
				CONNECT_TIME = -5.0;
			}
			if (ch.finishTime > 0) {
				RETURN_TIME = (double) (ch.finishTime - el_time) / 1000.0;
			} else {
				RETURN_TIME = -5.0;
			}
			boolean endFound = false;
			boolean xml = false;
			boolean ok = true;
			boolean app_set_url_false = false;
			boolean credentialsOk = true;
			String out = null;
			if (ch.output != null) {
				// Lines are lower-cased; the scan ends at the closing tag line or on
				// failed-credentials, and each line is tested only for the first match among
				// opening tag, error id and ticket element.
				for (i = 0; i < ch.output.size(); i++) {
					out = (String) (ch.output.get(i));
					out = out.toLowerCase();
					if (out.indexOf("</nfuseprotocol>") >= 0) {
						endFound = true;
						break;
					}
					if (out.indexOf("<nfuseprotocol") >= 0) {
						xml = true;
					} else if ((out.indexOf("<errorid>") >= 0) || (out.indexOf("<error-id") >= 0)) {
						ok = false;
					} else if (out.indexOf("ticket>") >= 0)
						app_set_url_false = true;
					if (out.indexOf("failed-credentials") >= 0) {
						credentialsOk = false;
						break;
					}
				}
			}

			if (credentialsOk)
				CREDENTIALS_OK = 100;

			boolean test1 = true;
			// The result passes only when the closing tag, the opening tag and a ticket element
			// were seen, with no error id and no credentials failure.
			if (!(endFound && xml && ok && app_set_url_false && credentialsOk))
				test1 = false;
			if (test1)
				RESULT_OK = 100;
			else
				RESULT_OK = 0;
			ArrayList t_al = new ArrayList();
			t_al.add(new Double(CONNECT_OK));
			t_al.add(new Double(CREDENTIALS_OK));
			t_al.add(new Double(RESULT_OK));
			t_al.add(new Double(CONNECT_TIME));
			t_al.add(new Double(RETURN_TIME));
			addNewMeasure(t_al);
			return;
        } catch (Exception exp) {
			// An exception reports the values reached so far, normally all failures.
			exp.printStackTrace();
			ArrayList t_al = new ArrayList();
			t_al.add(new Double(CONNECT_OK));
			t_al.add(new Double(CREDENTIALS_OK));
			t_al.add(new Double(RESULT_OK));
			t_al.add(new Double(CONNECT_TIME));
			t_al.add(new Double(RETURN_TIME));
			addNewMeasure(t_al);
			return;
        }
    }

	/**
	 * Sleeps until now plus period, sleeping again for any remainder and at least 25 ms each time.
	 */
	private void suspendForPeriod(long period) {
		long eTime = System.currentTimeMillis() + period;
		long sTime = period;
		while (sTime > 0) {
			if (sTime < 25) sTime = 25;
			try { Thread.sleep(sTime); } catch (Exception ei) {}
			sTime = eTime - System.currentTimeMillis();
		}
	}

	/**
	 * Escapes the five XML special characters, e.g. it's becomes it&apos;s; null returns null.
	 */
	private static String escapeXml(String s) {
		if (s == null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
/* End of Citrix Ticket test Class */
