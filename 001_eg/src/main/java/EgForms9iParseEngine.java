import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the XML translations of the Forms runtime trace files (Forms_&lt;pid&gt;_temp.xml in the
 * trace directory, one per tracked session, made from the new part of each trace) and adds what
 * they hold to the metrics of EgOraForms9iPerfCollector.
 *
 * Each trace event is an element with the attributes "time" (when it happened, in milliseconds)
 * and "duration" (how long it took, in milliseconds); its "name" (or "type") says what it was. An
 * event whose name holds "error" is a failed request; one whose name holds "sql", "query" or "db"
 * is a request the runtime sent on to the database; every other timed event is a request of the
 * client that the runtime served.
 *
 * Results, by the slots of the collector's lists:
 * session (per pid): 3 time from its first to its last event (ms), 4 time since its last event
 * (ms), 6 response time of this run (ms);
 * user (per user name, from the sessions of that user): 0 time of the served requests, 1 time of
 * all requests, 2 time of the database requests, 3 served requests, 4 database requests, 5
 * sessions, 6 session time (ms), 7 CPU and 8 memory of the sessions' processes;
 * server: 9 time of the completed requests, 10 response time, 11 time of the failed requests, 12
 * completed requests, 13 failed requests (all for this run).
 */
public class EgForms9iParseEngine {

	public EgForms9iParseEngine(String traceDir, XMLReader xmlReader, ArrayList serverMetrics) {
		Hashtable sessionMetrics = (Hashtable) serverMetrics.get(0);
		Hashtable userMetrics = (Hashtable) serverMetrics.get(1);
		long connsTime = 0, respTime = 0, errorTime = 0, completed = 0, errors = 0;
		Hashtable users = new Hashtable();
		long now = System.currentTimeMillis();

		for (Enumeration e = sessionMetrics.keys(); e.hasMoreElements();) {
			String pid = (String) e.nextElement();
			ArrayList sessionParams = (ArrayList) sessionMetrics.get(pid);
			TraceHandler h = new TraceHandler();
			File xml = new File(traceDir + "/Forms_" + pid + "_temp.xml");
			if (xml.exists() && xmlReader != null) {
				try {
					xmlReader.setContentHandler(h);
					xmlReader.setErrorHandler(h);
					xmlReader.parse(new InputSource(xml.toURI().toString()));
				} catch (Exception ex) {
					System.out.println("Oracle Forms9i - cannot parse " + xml + ": " + ex);
				}
			}
			sessionParams.set(6, new Long(h.servedTime + h.dbTime + h.errorTime));
			if (h.firstTime >= 0) {
				sessionParams.set(3, new Long(h.lastTime - h.firstTime));
				sessionParams.set(4, new Long(Math.max(0, now - h.lastTime)));
			}
			connsTime += h.servedTime + h.dbTime;
			respTime += h.servedTime + h.dbTime + h.errorTime;
			errorTime += h.errorTime;
			completed += h.served + h.db;
			errors += h.errorCount;

			String user = (String) sessionParams.get(5);
			if (user == null || user.length() == 0)
				user = "unknown";
			long[] u = (long[]) users.get(user);
			double[] ud = (double[]) users.get(user + "\u0000");
			if (u == null) {
				u = new long[7];
				ud = new double[2];
				users.put(user, u);
				users.put(user + "\u0000", ud);
			}
			u[0] += h.servedTime;
			u[1] += h.servedTime + h.dbTime + h.errorTime;
			u[2] += h.dbTime;
			u[3] += h.served;
			u[4] += h.db;
			u[5] += 1;
			u[6] += ((Long) sessionParams.get(3)).longValue();
			ud[0] += ((Double) sessionParams.get(1)).doubleValue();
			ud[1] += ((Double) sessionParams.get(2)).doubleValue();
		}

		userMetrics.clear();
		for (Enumeration e = users.keys(); e.hasMoreElements();) {
			String user = (String) e.nextElement();
			if (user.endsWith("\u0000"))
				continue;
			long[] u = (long[]) users.get(user);
			double[] ud = (double[]) users.get(user + "\u0000");
			ArrayList values = new ArrayList(9);
			for (int i = 0; i < 7; i++)
				values.add(new Long(u[i]));
			values.add(new Double(ud[0]));
			values.add(new Double(ud[1]));
			userMetrics.put(user, values);
		}

		serverMetrics.set(9, new Long(connsTime));
		serverMetrics.set(10, new Long(respTime));
		serverMetrics.set(11, new Long(errorTime));
		serverMetrics.set(12, new Long(completed));
		serverMetrics.set(13, new Long(errors));
	}

	private static class TraceHandler extends DefaultHandler {
		long firstTime = -1, lastTime = -1;
		long served = 0, db = 0, errorCount = 0;
		long servedTime = 0, dbTime = 0, errorTime = 0;

		public void startElement(String uri, String localName, String qName, Attributes atts) {
			String time = value(atts, "time");
			String duration = value(atts, "duration");
			if (time == null && duration == null)
				return;
			long t = number(time);
			long d = Math.max(0, number(duration));
			if (t >= 0) {
				if (firstTime < 0 || t < firstTime)
					firstTime = t;
				if (t + d > lastTime)
					lastTime = t + d;
			}
			if (duration == null)
				return;
			String name = value(atts, "name");
			if (name == null)
				name = value(atts, "type");
			if (name == null)
				name = (localName != null && localName.length() > 0) ? localName : qName;
			name = name.toLowerCase();
			if (name.indexOf("error") >= 0) {
				errorCount++;
				errorTime += d;
			} else if (name.indexOf("sql") >= 0 || name.indexOf("query") >= 0 || name.indexOf("db") >= 0) {
				db++;
				dbTime += d;
			} else {
				served++;
				servedTime += d;
			}
		}

		private String value(Attributes atts, String name) {
			for (int i = 0; i < atts.getLength(); i++) {
				String n = atts.getLocalName(i);
				if (n == null || n.length() == 0)
					n = atts.getQName(i);
				if (n.equalsIgnoreCase(name))
					return atts.getValue(i);
			}
			return null;
		}

		private long number(String s) {
			if (s == null)
				return -1;
			try {
				return (long) Double.parseDouble(s.trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}
	}
}
