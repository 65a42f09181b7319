import com.egurkha.util.EgUtilities;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Base of the tests of the Oracle HTTP Server (OHS, mod_plsql) of an Oracle home. getMetrics runs
 * the home's dmstool ("dmstool -dump format=xml") and reads, from the DMS nouns of one type (the
 * DMS table, e.g. ohs_server, ohs_responses, modplsql_HTTPResponseCodes, SessionCache,
 * ContentCache), the values of the named metrics, each summed over the nouns of that type. One
 * dump serves all the tests of a home for 90% of their measure period.
 */
public class EgO9iASHttpServerTest extends GenericTest {
	/**
	 * Oracle home to "true" when its dmstool could not be run or read last time, else "false".
	 */
	public static Hashtable ht_errors = new Hashtable();
	/**
	 * Oracle home to the Document of its last dump, and to the time (Long, msecs) it was taken.
	 */
	private static Hashtable ht_dumps = new Hashtable();
	private static Hashtable ht_dump_times = new Hashtable();
	private static EgUtilities egutil = EgUtilities.createInstance();

	public EgO9iASHttpServerTest(String[] args) {
		super(args);
		this.fixedTestPeriod = true;
	}

	/**
	 * Returns the values (Double) of metricNames in their order, each summed over the nouns of
	 * type table, a metric no noun has counting 0; null when dmstool failed (ht_errors "true") or
	 * no noun has that type (ht_errors "false").
	 */
	protected ArrayList getMetrics(String oraHome, String table, String[] metricNames, long interval) {
		Document doc = getDump(oraHome, interval);
		if (doc == null) {
			// This is kept per home so that tests can tell a dmstool failure ("true") from a table
			// with no nouns ("false", also with null).
			ht_errors.put(oraHome, "true");
			return null;
		}
		ht_errors.put(oraHome, "false");
		double[] sums = new double[metricNames.length];
		boolean found = false;
		NodeList nouns = doc.getElementsByTagName("noun");
		for (int i = 0; i < nouns.getLength(); i++) {
			Element noun = (Element) nouns.item(i);
			if (!table.equals(noun.getAttribute("type")))
				continue;
			found = true;
			NodeList metrics = noun.getElementsByTagName("metric");
			for (int j = 0; j < metrics.getLength(); j++) {
				Element metric = (Element) metrics.item(j);
				// only the noun's own metrics, not those of nouns nested in it
				if (metric.getParentNode() != noun)
					continue;
				String name = metric.getAttribute("name");
				for (int k = 0; k < metricNames.length; k++) {
					if (!metricNames[k].equals(name))
						continue;
					// Only the first value element counts. A metric with none, or with a value
					// that is not a number, adds nothing.
					NodeList values = metric.getElementsByTagName("value");
					if (values.getLength() == 0)
						continue;
					try {
						sums[k] += Double.parseDouble(values.item(0).getTextContent().trim());
					} catch (NumberFormatException e) {}
				}
			}
		}
		// When no noun has the type, the result is null rather than a row of zeros.
		if (!found)
			return null;
		ArrayList result = new ArrayList();
		for (int k = 0; k < sums.length; k++)
			result.add(new Double(sums[k]));
		return result;
	}

	/**
	 * The dump of the home, taken again when the last one is older than 90% of the interval.
	 */
	private static synchronized Document getDump(String oraHome, long interval) {
		if (oraHome == null)
			return null;
		Long taken = (Long) ht_dump_times.get(oraHome);
		long now = System.currentTimeMillis();
		// A dump is reused while it is younger than 90% of the interval. With 300000 msecs, a dump
		// taken within the last 270000 serves all tests, and the next pass, a full period later,
		// takes a new one.
		if (taken != null && now - taken.longValue() < interval * 0.9 && ht_dumps.get(oraHome) != null)
			return (Document) ht_dumps.get(oraHome);
		// The old dump is dropped first, so a failed run leaves nothing to reuse and the next call
		// runs dmstool again.
		ht_dumps.remove(oraHome);
		ArrayList output = egutil.getExecOutputLines(new String[] { oraHome + "/bin/dmstool", "-dump", "format=xml" });
		if (output == null || output.size() == 0)
			return null;
		ArrayList lines = (ArrayList) output.get(0);
		// the dump may hold several pdml documents: they are read as children of one root
		StringBuffer xml = new StringBuffer("<dmsdump>");
		boolean inPdml = false;
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			// Lines outside a pdml element, such as banners or messages, are left out. A line that
			// opens and closes one is kept.
			if (line.indexOf("<pdml") >= 0)
				inPdml = true;
			if (inPdml)
				xml.append(line).append('\n');
			if (line.indexOf("</pdml>") >= 0)
				inPdml = false;
		}
		xml.append("</dmsdump>");
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Doctype declarations are refused and entity references are not expanded, so the dump
			// cannot bring in content from elsewhere.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(xml.toString())));
			// Output with no pdml element is not kept, so a dump of messages only counts as a
			// failure.
			if (doc.getElementsByTagName("pdml").getLength() == 0)
				return null;
			ht_dumps.put(oraHome, doc);
			// The time stored is the start of this call, from before dmstool ran.
			ht_dump_times.put(oraHome, new Long(now));
			return doc;
		} catch (Exception e) {
			System.out.println("EgO9iASHttpServerTest: cannot read the dmstool dump of " + oraHome + ": " + e);
			return null;
		}
	}
}
