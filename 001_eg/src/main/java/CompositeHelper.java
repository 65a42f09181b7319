import com.eg.ConnectionThread;

import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Asks the manager for the data a composite test needs (the component picked for the test, the
 * database columns of its measures, the stored measure values): the request Hashtable is posted
 * as a serialized object to the manager's composite helper servlet, which answers with one
 * serialized Hashtable.
 */
public class CompositeHelper {
	private static final String SERVLET = "com.eg.CompositeHelperServlet";

	/**
	 * Returns the manager's answer, or null when the manager cannot be reached, answers with an
	 * error, or does not answer within the agent's response timeout (one to five minutes).
	 */
	public Hashtable getData(Hashtable request) {
		Hashtable result = null;
		try {
			String urlString = EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port
					+ "/final/servlet/" + SERVLET;
			URL url = new URL(urlString);
			HttpURLConnection conn;
			if (EgMainAgent.isProxySet) {
				// A proxy port that is missing or not a number leaves 0, and the request still
				// goes through the proxy host.
				int pPort = 0;
				try {
					pPort = Integer.parseInt(EgMainAgent.proxyPort.trim());
				} catch (Exception e) {
				}
				conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(EgMainAgent.proxyHost, pPort)));
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "text/html");
			conn.connect();

			// The whole request body is written and closed before ConnectionThread is started to
			// read the answer.
			ObjectOutputStream oos = new ObjectOutputStream(conn.getOutputStream());
			oos.writeObject(request);
			oos.flush();
			oos.close();

			ConnectionThread wt = new ConnectionThread(conn, true);
			// Twice the response-code timeout, kept between one and five minutes: a four-minute
			// timeout gives eight, cut to five.
			long waitTime = EgConfigInfo.getResponseCodeTimeout * 2L;
			if (waitTime > EgConfigInfo.msecPerMin * 5L)
				waitTime = EgConfigInfo.msecPerMin * 5L;
			if (waitTime < EgConfigInfo.msecPerMin)
				waitTime = EgConfigInfo.msecPerMin;
			wt.join(waitTime);
			// After the wait runs out, the reader is interrupted and the connection dropped, and
			// null is returned.
			if (!wt.done) {
				wt.interrupt();
				conn.disconnect();
				return null;
			}
			if (wt.code == HttpURLConnection.HTTP_OK) {
				ArrayList list = wt.data;
				// Only the first element of the answer counts, and only if it is a Hashtable;
				// anything else leaves null.
				if (list != null && list.size() > 0 && list.get(0) instanceof Hashtable)
					result = (Hashtable) list.get(0);
			}
		} catch (Exception e) {
			System.out.println("CompositeHelper: request to the manager failed: " + e);
		}
		return result;
	}
}
