/*
 * Fetches the statistics XML from a URL and keeps its figures in fields that the getters return.
 * Each parse call first resets every value to -5, so a fetch that fails leaves all of them at -5,
 * and stats missing from the page stay at -5. The getters return the object's own arrays, so the
 * next parse call overwrites values a caller still holds.
 */
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the statistics page of an Endeca MDEX engine (admin?op=stats, XML): the request
 * throughput (attribute avg_1min of the first throughput_stat element) and, for the first eight
 * stat elements of perf_summary, their running total (attribute "total") and their number of
 * samples (attribute "n"). A value the page does not hold is -5.
 */
public class EndecaStatsParser {
	private static final int PERF_STATS = 8;
	/**
	 * -5.0 marks a value that was not read, here, in reset and in number.
	 */
	private double throughput = -5.0;
	private double[] perfSummaryStatsTotal = new double[PERF_STATS];
	private double[] perfSummarySamplesCount = new double[PERF_STATS];

	public EndecaStatsParser() {
		reset();
	}

	private void reset() {
		throughput = -5.0;
		for (int i = 0; i < PERF_STATS; i++) {
			perfSummaryStatsTotal[i] = -5.0;
			perfSummarySamplesCount[i] = -5.0;
		}
	}

	public void parse(String statsUrl) {
		// Without this reset, values from an earlier call would survive a failed fetch and look
		// current.
		reset();
		InputStream in = null;
		try {
			URLConnection conn = new URL(statsUrl).openConnection();
			// The connection attempt and each read are each bounded by 30 seconds; a timeout is
			// caught below, and all values stay at -5.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			in = conn.getInputStream();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			// A page with a DOCTYPE makes builder.parse throw; the catch below prints it, and all
			// values stay -5.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(in);

			NodeList tp = doc.getElementsByTagName("throughput_stat");
			if (tp.getLength() > 0)
				throughput = number(((Element) tp.item(0)).getAttribute("avg_1min"));

			NodeList summaries = doc.getElementsByTagName("perf_summary");
			if (summaries.getLength() > 0) {
				NodeList children = summaries.item(0).getChildNodes();
				int idx = 0;
				// idx counts only stat elements, because whitespace text nodes and other elements
				// are skipped. With ten stats only the first eight are read; with three, slots 3
				// to 7 keep -5.
				for (int i = 0; i < children.getLength() && idx < PERF_STATS; i++) {
					Node n = children.item(i);
					if (n.getNodeType() != Node.ELEMENT_NODE || !n.getNodeName().equals("stat"))
						continue;
					Element e = (Element) n;
					perfSummaryStatsTotal[idx] = number(e.getAttribute("total"));
					perfSummarySamplesCount[idx] = number(e.getAttribute("n"));
					idx++;
				}
			}
		} catch (Exception e) {
			// Any failure, whether network, parse or timeout, is only printed, and parse returns
			// normally.
			System.out.println("EndecaStatsParser: cannot read " + statsUrl + ": " + e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * getAttribute gives "" for a missing attribute, which maps to -5, as does text like "abc"; "
	 * 12.5 " gives 12.5.
	 */
	private double number(String s) {
		if (s == null || s.trim().length() == 0)
			return -5.0;
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return -5.0;
		}
	}

	public double getThroughputValue() {
		return throughput;
	}

	public double[] getPerfSummaryStatsTotal() {
		return perfSummaryStatsTotal;
	}

	public double[] getPerfSummarySamplesCount() {
		return perfSummarySamplesCount;
	}
}
