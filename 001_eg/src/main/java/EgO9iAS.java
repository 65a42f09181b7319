/*
 * Collects performance metrics for application-server homes by running command-line tools and
 * reading their XML output. getMetrics is the entry point: it regenerates a per-home XML file from
 * the dmstool dump when enough of the interval has passed, parses it into a DOM, and hands it to
 * getRequiredMetrics. getRequiredMetrics picks an extractor by component name and keys its results
 * by pdml id and server name. For JVM requests it also refreshes, at most every five minutes, a
 * per-home component status table from dcmctl, which is used to add entries for OC4J components
 * missing from the dump. State lives in static hashtables keyed by home and in files under the
 * install tmp directory, and getMetrics is static synchronized, so its calls run one at a time
 * over that state.
 */
import com.egurkha.util.EgStreamReaderThread;
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EgO9iAS extends GenericTest {
	/**
	 * Holds the home of the latest getMetrics call, which getMetrics reads back right away for the
	 * dump and parse steps.
	 */
	private static String s_oraHome = null;
	/**
	 * Maps each home to the time in milliseconds of its last successful dump, so createXMLDocument
	 * can skip rerunning dmstool within 90% of the interval; a home starts at 0, which forces a
	 * dump on first use.
	 */
	private static Hashtable ht_home_dmsmsr_time = new Hashtable();
	/**
	 * Maps each home to a table from "componentName:type" (type OC4J or ohs, as written by
	 * getCompsStatusUsingTool) to the status text dcmctl printed for that component.
	 */
	private static Hashtable ht_status_comp = new Hashtable();
	/**
	 * Per home, the time of the last successful dcmctl refresh, which getStatusInfo checks against
	 * its five-minute window.
	 */
	private static Hashtable ht_status_comp_time = new Hashtable();
	/**
	 * Working directory for the per-home dump files and for the metrics_out.xml copy made while
	 * parsing.
	 */
	private static String s_tmpDir = EgInstallInfo.getInstallDir() + "/tmp";
	/**
	 * Created lazily, once, by the constructor or by getMetrics, and shared by every instance and
	 * by the static methods that run commands.
	 */
	private static EgUtilities egutil = null;
	/**
	 * Prefix removed from JMSStoreStats noun names in getJmsStoreMetrics; its length, 18, is where
	 * the kept store name starts.
	 */
	private static final String jmsStoreDestination = "Store.destination=";

	public EgO9iAS(String str_args[]) {
		super(str_args);
		this.fixedTestPeriod = true;
		if (egutil == null)
			egutil = EgUtilities.createInstance();
	}

	/**
	 * Returns null when the dump cannot be produced or parsed, and otherwise the table from
	 * getRequiredMetrics, which is itself null when nothing matched. interval is in milliseconds
	 * because it is compared with differences of currentTimeMillis.
	 */
	protected static synchronized Hashtable getMetrics(String oraHome,
			String compName, String[] metricNames, long interval, String address) {
		if (egutil == null)
			egutil = EgUtilities.createInstance();
		Document xmlDoc = null;
		Hashtable ht_result = null;
		s_oraHome = oraHome;
		// Must run before parsing because it rewrites the home's XML file when a dump is due; when
		// none is due, the file from the earlier dump is parsed again.
		if (createXMLDocument(s_oraHome, interval, address) == false)
			return null;
		xmlDoc = parseXMLSource(s_oraHome);
		if (xmlDoc == null)
			return null;
		// Only JVM requests refresh the dcmctl status table. The boolean result is not used here;
		// the refresh matters because getRequiredMetrics reads ht_status_comp for JVM.
		if (compName.equalsIgnoreCase("JVM"))
			getStatusInfo(oraHome);
		ht_result = getRequiredMetrics(xmlDoc, oraHome, compName, metricNames);
		xmlDoc = null;
		return ht_result;
	}

	/**
	 * Refreshes the home's component status at most every five minutes, then returns false if any
	 * ohs component of this home reports "down" (trimmed, any case). It returns true otherwise,
	 * and false when no status table exists for the home or the due refresh fails.
	 */
	private static boolean getStatusInfo(String oraHome) {
		if (!ht_status_comp_time.containsKey(oraHome))
			ht_status_comp_time.put(oraHome, new Long(0));
		long cTime = System.currentTimeMillis();
		long s_status_time = ((Long) ht_status_comp_time.get(oraHome))
				.longValue();

		// 1000*5*60 = 300000 ms: with the last refresh at t, a call at t+299999 reuses the cached
		// table and a call at t+300000 runs dcmctl again. A failed refresh leaves the stored time
		// unchanged, so the next call retries.
		if (cTime - s_status_time >= 1000L * 5 * 60) {// every 5 min
			if (getCompsStatusUsingTool(oraHome) == false)
				return false;
			ht_status_comp_time.put(oraHome, new Long(cTime));
		}

		Enumeration e_status_comp = ht_status_comp.keys();
		Hashtable status_home_hash = null;
		// Homes are matched case-insensitively, so the map is scanned instead of read with get; if
		// several keys differ only in case, the last one enumerated wins.
		while (e_status_comp.hasMoreElements()) {
			String home = (String) e_status_comp.nextElement();
			if (home.equalsIgnoreCase(oraHome)) {
				status_home_hash = (Hashtable) ht_status_comp.get(home);
			}
		}
		if (status_home_hash == null)
			return false;
		Enumeration e = status_home_hash.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			int index = -1;
			// Keys are split at the last colon, so a component name that contains colons still
			// yields the type suffix written by getCompsStatusUsingTool.
			if ((index = key.lastIndexOf(":")) == -1) {
				continue;
			}
			String type = key.substring(index + 1);
			if (type.equalsIgnoreCase("ohs")) {
				if (((String) status_home_hash.get(key)).trim().equalsIgnoreCase(
						"down")) {
					return false;
				}
			}
		}
		status_home_hash = null;
		return true;
	}

	/**
	 * Runs dcmctl getState -v under the home and rebuilds that home's status table from the first
	 * output list. The new table replaces the old one only after every line has been parsed, so a
	 * failure keeps the previous table.
	 */
	private static boolean getCompsStatusUsingTool(String oraHome) {
		ArrayList status_al;
		Hashtable status_home_hash = new Hashtable();
		String dcmctl_cmd = "/dcm/bin/dcmctl getState -v";
		String name = null;
		String status = null;

		ArrayList output = egutil.getExecOutputLines(oraHome + dcmctl_cmd);
		// The command result is read as a list whose first element holds the output lines; fewer
		// than two elements, or an empty first list, means there is no usable output.
		if (output == null || output.size() < 2)
			return false;
		status_al = (ArrayList) output.get(0);
		dcmctl_cmd = null;
		if (status_al == null)
			return false;
		if (status_al.size() == 0)
			return false;
		try {
			boolean comp_def_seen = false;
			// Lines up to and including the first line with a run of '=' characters are header
			// text and are skipped; every later line is read as fixed columns.
			for (int i = 0; i < status_al.size(); i++) {
				String line = (String) status_al.get(i);
				if (comp_def_seen == true) {

					// Columns 4–27 hold the name, 28–41 the type and 42–55 the status, each
					// trimmed; a line with "OC4J" in the type column gives the key "name:OC4J".
					// Lines of other types are ignored, and a line shorter than the columns read
					// throws, which the catch below turns into false.
					if (line.substring(28, 42).trim().equalsIgnoreCase("oc4j")) {
						name = line.substring(4, 28).trim();
						status = line.substring(42, 56).trim();
						status_home_hash.put(name + ":OC4J", status);
						name = null;
						status = null;
					} else if (line.substring(28, 42).trim().equalsIgnoreCase(
							"ohs")) {
						name = line.substring(4, 28).trim();
						status = line.substring(42, 56).trim();
						status_home_hash.put(name + ":ohs", status);
						name = null;
						status = null;
					}
				}
				if (line.indexOf("===========") >= 0) {
					comp_def_seen = true;
				}
			}
		} catch (Exception e) {
			System.out.println("Error in dcmctl process" + e);
			return false;
		}
		ht_status_comp.put(oraHome, status_home_hash);
		status_home_hash = null;
		return true;
	}

	/**
	 * Reruns the dump only when at least 90% of interval has passed since this home's last
	 * success; with interval 300000 ms it reruns after 270000 ms. Returns false only when a due
	 * dump fails, and leaves the time unchanged so the next call retries.
	 */
	private static boolean createXMLDocument(String oraHome, long interval,
			String address) {
		if (!ht_home_dmsmsr_time.containsKey(oraHome))
			ht_home_dmsmsr_time.put(oraHome, new Long(0));

		long cTime = System.currentTimeMillis();
		long s_status_time = ((Long) ht_home_dmsmsr_time.get(oraHome))
				.longValue();

		if (cTime - s_status_time >= interval * 0.9) {
			if (createXMLSource(oraHome, address) == false)
				return false;
			ht_home_dmsmsr_time.put(oraHome, new Long(cTime));
		}
		return true;
	}

	/**
	 * Writes tmp/metrics_<home>.xml from the dmstool XML dump, keeping only the pdml blocks and
	 * wrapping them in one ora9iasOC4Jmetrics root so the file parses as a single document.
	 */
	private static boolean createXMLSource(String oraHome, String address) {
		PrintWriter source = null;
		BufferedWriter bw = null;
		try {
			// Turning ':', '\' and '/' into '_' makes the home usable in a file name, so
			// "C:\ora\home" becomes "C__ora_home". parseXMLSource builds the same name and must
			// stay in step with this.
			String str = oraHome.replace(':', '_').replace('\\', '_').replace(
					'/', '_');
			String metrics_file = s_tmpDir + "/metrics_" + str + ".xml";
			// The file is opened, and so emptied, before the tool runs; when the dump fails,
			// getMetrics returns null without parsing it.
			bw = new BufferedWriter(new FileWriter(new File(metrics_file)));

			source = new PrintWriter(bw);
			ArrayList result_al = null;
			boolean success = false;
			// With a non-blank address the dump is first asked of that address; if that result is
			// rejected by isValidData, the plain dump without an address is tried.
			if (address != null && address.trim().length() > 0) {
				result_al = egutil.getExecOutputLines(oraHome
						+ "/bin/dmstool -dump format=xml -address " + address);
				System.out.println("EgO9iAS createXMLSource oraHome:"
						+ oraHome + " result_al:" + result_al + " currentTime:"
						+ new Date());
				success = isValidData(result_al);
			}
			if (!success) {
				result_al = egutil.getExecOutputLines(oraHome
						+ "/bin/dmstool -dump format=xml");
				System.out.println("EgO9iAS createXMLSource oraHome1:"
						+ oraHome + " result_al:" + result_al + " currentTime:"
						+ new Date());
				success = isValidData(result_al);
			}
			if (!success) {
				source.close();
				return false;
			}
			ArrayList res_al = (ArrayList) result_al.get(0);
			source.println("<ora9iasOC4Jmetrics>");
			boolean append = false;
			String line = null;
			for (int i = 0; i < res_al.size(); i++) {
				line = (String) res_al.get(i);
				// A block starts at a line containing both "<pdml" and "name=" and runs to the
				// next line containing "</pdml>"; lines outside blocks are dropped.
				if (line.indexOf("<pdml") != -1 && line.indexOf("name=") != -1) {
					append = true;
					source.println(line);
				}
				if (append == true) {
					// The inner loop copies the block through its closing line, then sets i to
					// that line so the outer loop resumes after the block.
					for (int j = i + 1; j < res_al.size(); j++) {
						line = (String) res_al.get(j);
						if (line.indexOf("</pdml>") != -1) {
							source.println(line);
							append = false;
							line = null;
							i = j;
							break;
						}
						source.println(line);
					}
				}
			}
			res_al = null;
			result_al = null;
			source.println("</ora9iasOC4Jmetrics>");
			source.flush();
			source.close();
			source = null;
			bw.close();
			bw = null;
			System.out.println("XML Data is Created");
		} catch (Exception e) {
			// Errors while closing are ignored so the original exception is the one printed, and
			// the method reports false.
			try {
				if (source != null) {
					source.close();
					source = null;
				}
				if (bw != null) {
					bw.close();
					bw = null;
				}
			} catch (Exception e1) {
			}
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Runs a command and returns its standard output lines only when nothing appeared on standard
	 * error, and null otherwise. Both streams are read by separately started EgStreamReaderThread
	 * objects so the child does not stall on a full pipe, and the process is destroyed in finally.
	 * After an exception data_al is returned, which is null if exec itself failed.
	 */
	private static ArrayList executeWindowsCommand(String cmd) {
		Process process = null;
		Runtime runtime = Runtime.getRuntime();
		EgStreamReaderThread err = null, inp = null;
		ArrayList data_al = null;
		try {
			process = runtime.exec(cmd);
			inp = new EgStreamReaderThread(process.getInputStream());
			err = new EgStreamReaderThread(process.getErrorStream());

			inp.start();
			err.start();
			process.waitFor();
			data_al = inp.getData();
			if (err.getData().size() == 0) {
				return data_al;
			} else {
				return null;
			}

		} catch (Exception e) {
			System.out.println("Error in Executing Windows Command:" + e);
			e.printStackTrace();
		} finally {
			if (process != null)
				process.destroy();
		}
		return data_al;
	}

	/**
	 * Parses the home's dump file through parserXML; any exception is printed and turned into
	 * null, as is a null document.
	 */
	private static Document parseXMLSource(String oraHome) {
		Document doc = null;
		try {
			String str = oraHome.replace(':', '_').replace('\\', '_').replace(
					'/', '_');
			String xmlFile = s_tmpDir + "/metrics_" + str + ".xml";
			doc = parserXML(new File(xmlFile));
			if (doc != null) {
				return doc;
			}
			doc = null;
		} catch (Exception e) {
			System.out.println("Error in Parsing XML Source:" + e);
			e.printStackTrace();
			return null;
		}

		return null;
	}

	/**
	 * Copies the file line by line into tmp/metrics_out.xml, parses that copy read as ISO-8859-1,
	 * and on any Throwable parses the original file instead. Both parses turn off external general
	 * and parameter entities, so external entities named in the file are not fetched.
	 */
	public static Document parserXML(File xmlFile) throws SAXException,
			IOException, ParserConfigurationException {
		BufferedReader in=null;
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		Document d = null;
		StringBuffer sb = new StringBuffer();
		try {
			FileInputStream fin = new FileInputStream(xmlFile);
			InputStreamReader isr = new InputStreamReader(fin);

			 in = new BufferedReader(isr);
			String temp = null;
			// The copy has one fixed name for every home; because getMetrics is synchronized, its
			// own calls do not overlap on this file.
			String filename = s_tmpDir + "/metrics_out.xml";
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(
					new FileOutputStream(filename)));

			// lines holding characters that would be stripped are left out of the copy
			while ((temp = in.readLine()) != null) {
				String clean = stripNonValidXMLCharacters(temp);
				if (clean.equals(temp)) {
					pw.println(temp);
					sb.append(temp.trim());
				}
			}

			// The copy must be closed, which flushes the PrintWriter, before it is reopened for
			// parsing; otherwise the parser could read a truncated file.
			in.close();
			isr.close();
			fin.close();
			pw.close();

			dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			db = dbf.newDocumentBuilder();
			InputStreamReader isr1 = new InputStreamReader(
					new FileInputStream(filename), "ISO-8859-1");
			d = db.parse(new InputSource(isr1));
		} catch (Throwable e) {
			e.printStackTrace();
			dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			db = dbf.newDocumentBuilder();
			d = db.parse(xmlFile);
		}

		return d;
	}

	/**
	 * Removes the replacement character U+FFFD and the control character
	 * U+001C from the given String. This method will return an empty
	 * String if the input is null or empty.
	 *
	 * @param in The String whose characters we want to remove.
	 * @return The in String, stripped of those characters.
	 */
	public static String stripNonValidXMLCharacters(String in) {
	    StringBuffer out = new StringBuffer(); // Used to hold the output.
	    char current; // Used to reference the current character.
	
	    // A null line and an empty line both give "", so in parserXML a blank line compares equal
	    // to itself and is kept.
	    if (in == null || ("".equals(in))) return ""; // vacancy test.
	    // For "a" followed by U+001C and "b" the result is "ab", which parserXML sees as changed,
	    // so it leaves that line out of the copy.
	    for (int i = 0; i < in.length(); i++) {
	        current = in.charAt(i);
	        if ((current != 65533) && (current != 28)) {
	    			out.append(current);
	    	  }
	    }
	    return out.toString();
	}

	/**
	 * Walks each pdml element under the root, finds its statistics element, and passes each
	 * statistics child to the extractor chosen by compName (any case). List extractors give one
	 * entry keyed "id:server" and table extractors give one entry per item keyed "id:server:item".
	 * An exception stops the walk but keeps what was already collected.
	 */
	private static Hashtable getRequiredMetrics(Document xmlDoc, String home,
			String compName, String[] metricNames) {
		if (xmlDoc == null)
			return null;
		Hashtable ht_result = new Hashtable();
		Hashtable oc4j_ht_result = new Hashtable();
		Hashtable ht_result_2 = null;
		ArrayList al_result = null;
		try {
			Node root = xmlDoc.getElementsByTagName("ora9iasOC4Jmetrics")
					.item(0);
			DocumentTraversal traversal = (DocumentTraversal) xmlDoc;
			TreeWalker walker = traversal.createTreeWalker(root, NodeFilter.SHOW_ELEMENT, null, false);
			Node pdml = walker.firstChild();
			if (pdml != null) {
				while (true) {
					if (((Element) pdml).getTagName().equalsIgnoreCase("pdml")) {
						String id = ((Element) pdml).getAttribute("id");
						TreeWalker var_walker = traversal.createTreeWalker(pdml,
								NodeFilter.SHOW_ELEMENT, null, false);
						// Moves the walker's current node to the statistics element, so the
						// firstChild call below iterates the children of statistics instead of
						// those of the pdml.
						Node r_child = var_walker.firstChild();
						while (!((Element) r_child).getTagName().equalsIgnoreCase(
								"statistics")) {
							r_child = var_walker.nextSibling();
							if (r_child == null)
								break;
						}
						String name_server = null;
						// Each extractor runs only when compName and the child's name attribute
						// both match; a later matching child in the same pdml overwrites the
						// earlier result.
						Node child = var_walker.firstChild();
						do {
							if (compName.equalsIgnoreCase("JVM")) {
								if (((Element) child).getAttribute("name")
										.equalsIgnoreCase("JVM")) {
									al_result = getJVMMetrics(xmlDoc, child,
											metricNames);
								}
							}
							if (compName.equalsIgnoreCase("JDBC_Driver")) {
								if (((Element) child).getAttribute("name")
										.equalsIgnoreCase("JDBC")) {
									al_result = getJDBCDriverMetrics(xmlDoc,
											child, metricNames);
								}
							}
							if (compName.equalsIgnoreCase("JDBC_ConnectionSource")) {
								if (((Element) child).getAttribute("name")
										.equalsIgnoreCase("JDBC")) {
									ht_result_2 = getCacheMetrics(xmlDoc, child,
											metricNames);
								}
							}
							if (compName.equalsIgnoreCase("JMS")) {
								if (((Element) child).getAttribute("name")
										.equalsIgnoreCase("JMS")) {
									ht_result_2 = getJmsStoreMetrics(xmlDoc,
											child, metricNames);
								}
							}
							if (compName.equalsIgnoreCase("Transaction_Manager")) {
								if (((Element) child).getAttribute("name")
										.equalsIgnoreCase("oc4j")) {
									al_result = getOC4JTxMetrics(xmlDoc, child,
											metricNames);
								}
							}
							if (compName.equalsIgnoreCase("OC4J_WEB_MODULE")) {
								if (((Element) child).getAttribute("name").equals(
										"oc4j")) {
									ht_result_2 = getWEBModMetrics(xmlDoc, child,
											metricNames);
								}
							}
							if (compName.equalsIgnoreCase("OC4J_WEB_CONTEXT")) {
								if (((Element) child).getAttribute("name").equals(
										"oc4j")) {
									ht_result_2 = getWEBContextMetrics(xmlDoc,
											child, metricNames);
								}
							}
							// The server name is read from the child named "oc4j" whatever
							// compName is; keys are built after this loop, so the order of the
							// siblings does not matter.
							if (((Element) child).getAttribute("name").equals("oc4j")) {
								name_server = getOC4JName(xmlDoc, child);
							}
						} while ((child = var_walker.nextSibling()) != null);
						// Results are stored only after all statistics children have been seen,
						// and are reset after storing so one pdml's result does not carry into the
						// next. For JVM the server name is also recorded as seen, for the status
						// fill-in below.
						if (compName.equalsIgnoreCase("JVM")) {
							if (al_result != null) {
								ht_result.put(id + ":" + name_server, al_result);
								al_result = null;
								oc4j_ht_result.put(name_server, new String("y"));
							}
						} else if (compName.equalsIgnoreCase("JDBC_Driver")) {
							if (al_result != null) {
								ht_result.put(id + ":" + name_server, al_result);
								al_result = null;
							}
						} else if (compName
								.equalsIgnoreCase("Transaction_Manager")) {
							if (al_result != null) {
								ht_result.put(id + ":" + name_server, al_result);
								al_result = null;
							}
						} else if (compName.equalsIgnoreCase("JMS")) {
							Enumeration ppl_enum = null;
							if (ht_result_2 != null && ht_result_2.size() != 0) {
								ppl_enum = ht_result_2.keys();
								while (ppl_enum.hasMoreElements()) {
									String app_id = (String) ppl_enum
											.nextElement();
									Hashtable _ht_result = (Hashtable) ht_result_2
											.get(app_id);
									// JMS keys end in the store name, and the value is a table
									// from metric name to Double rather than a list.
									ht_result.put(id + ":" + name_server + ":"
											+ app_id, _ht_result);
								}
								ht_result_2 = null;
							}
						} else if (compName
								.equalsIgnoreCase("JDBC_ConnectionSource")) {
							Enumeration ppl_enum = null;
							if (ht_result_2 != null && ht_result_2.size() != 0) {
								ppl_enum = ht_result_2.keys();
								while (ppl_enum.hasMoreElements()) {
									String app_id = (String) ppl_enum
											.nextElement();
									ArrayList _al_result = (ArrayList) ht_result_2
											.get(app_id);
									ht_result.put(id + ":" + name_server + ":"
											+ app_id, _al_result);
								}
								ht_result_2 = null;
							}
						} else if (compName.equalsIgnoreCase("OC4J_WEB_MODULE")) {
							Enumeration ppl_enum = null;
							if (ht_result_2 != null && ht_result_2.size() != 0) {
								ppl_enum = ht_result_2.keys();
								while (ppl_enum.hasMoreElements()) {
									String app_id = (String) ppl_enum
											.nextElement();
									ArrayList _al_result = (ArrayList) ht_result_2
											.get(app_id);
									ht_result.put(id + ":" + name_server + ":"
											+ app_id, _al_result);
								}
								ht_result_2 = null;
							}
						} else if (compName.equalsIgnoreCase("OC4J_WEB_CONTEXT")) {
							Enumeration ppl_enum = null;
							if (ht_result_2 != null && ht_result_2.size() != 0) {
								ppl_enum = ht_result_2.keys();
								while (ppl_enum.hasMoreElements()) {
									String app_id = (String) ppl_enum
											.nextElement();
									ArrayList _al_result = (ArrayList) ht_result_2
											.get(app_id);
									ht_result.put(id + ":" + name_server + ":"
											+ app_id, _al_result);
								}
								ht_result_2 = null;
							}
						}

						child = null;
						var_walker = null;
						name_server = null;
						id = null;
					}
					if ((pdml = walker.nextSibling()) != null) {
						continue;
					} else {
						pdml = null;
						walker = null;
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// For JVM only, each OC4J component in this home's dcmctl table whose name was never seen
		// as a server gets an empty list under "0000:name". A status key "OC4J_A:OC4J" with no
		// pdml for OC4J_A adds "0000:OC4J_A" mapped to an empty list; ohs entries are skipped.
		Enumeration e_status_comp = ht_status_comp.keys();
		Hashtable status_home_hash = null;
		if (compName.equalsIgnoreCase("JVM")) {
			while (e_status_comp.hasMoreElements()) {
				String statusHome = (String) e_status_comp.nextElement();
				if (statusHome.equalsIgnoreCase(home)) {
					status_home_hash = (Hashtable) ht_status_comp.get(statusHome);
				}
			}
			if (status_home_hash != null) {
				Enumeration ppl_enum = status_home_hash.keys();
				String key = null, s_status = null;
				while (ppl_enum.hasMoreElements()) {
					key = (String) ppl_enum.nextElement();
					s_status = (String) status_home_hash.get(key);
					int index = -1;
					String type = null;
					if ((index = key.lastIndexOf(":")) != -1) {
						type = key.substring(index + 1);
						if (oc4j_ht_result.get(key.substring(0, index)) == null) {
							if (type.equalsIgnoreCase("oc4j")) {
								ht_result.put("0000:"
										+ key.substring(0, index),
										new ArrayList());
							}
						}
					}
					key = null;
					s_status = null;
				}
				ppl_enum = null;
				status_home_hash = null;
				oc4j_ht_result.clear();
			}
		}
		e_status_comp = null;
		// Callers get null rather than an empty table when nothing matched.
		if (ht_result.size() == 0)
			ht_result = null;
		return ht_result;
	}

	/**
	 * Finds, among the given node's element children, the noun named opmnInfo of type oc4j_opmn,
	 * then within its children the element named oc4j_instance.value. It returns the text of that
	 * element's second child node; errors are printed and give null.
	 */
	private static String getOC4JName(Document xmlDoc, Node pdml) {
		String name_server = null;
		Node strNodeName = null;
		try {
			DocumentTraversal traversal = (DocumentTraversal) xmlDoc;
			TreeWalker walker = traversal.createTreeWalker(pdml,
					NodeFilter.SHOW_ELEMENT, null, false);
			Node strNode = walker.firstChild();
			// move to the opmnInfo noun of type oc4j_opmn
			while ((!((Element) strNode).getAttribute("name").equals("opmnInfo")
					|| !((Element) strNode).getAttribute("type")
							.equalsIgnoreCase("oc4j_opmn"))
					&& (strNode = walker.nextSibling()) != null) {
			}

			strNode = walker.firstChild();
			do {
				if (((Element) strNode).getAttribute("name").equals(
						"oc4j_instance.value")) {
					// item(1) is used instead of item(0) because the dump file keeps its line
					// breaks, so the first child node is expected to be the whitespace text before
					// the value element.
					strNodeName = (Element) strNode.getChildNodes().item(1);
					name_server = strNodeName.getChildNodes().item(0).getNodeValue();
					break;
				}
			} while ((strNode = walker.nextSibling()) != null);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return name_server;
	}

	/**
	 * Collects the requested metric elements among the node's children into a name→Double table,
	 * then returns the values in metrics_list order with 0 for any missing name. metrics_list
	 * {"a","b"} with only b=5 gives [0.0, 5.0]; the result is null only when metrics_list is
	 * empty.
	 */
	private static ArrayList getJVMMetrics(Document xmlDoc, Node strNode,
			String[] metrics_list) {
		if (xmlDoc == null)
			return null;
		DocumentTraversal traversal = (DocumentTraversal) xmlDoc;
		TreeWalker walker = traversal.createTreeWalker(strNode,
				NodeFilter.SHOW_ELEMENT, null, false);
		Hashtable jvm_ht_result = new Hashtable();
		String str_chil = null;
		Node n_jvm_chil = walker.firstChild();
		Node strNodeName = null;
		String j_metric_attr = null;
		do {
			if (((Element) n_jvm_chil).getTagName().equals("metric")) {
				String j_metric = ((Element) n_jvm_chil).getAttribute("name");
				// A continue in a do-while jumps to its condition, which advances the walker, so
				// skipped metrics still move on to the next sibling.
				if (j_metric.equalsIgnoreCase("cpuTime.value"))
					continue;
				if (storeMetric(metrics_list, j_metric)) {
					strNodeName = (Element) n_jvm_chil.getChildNodes().item(1);
					str_chil = strNodeName.getChildNodes().item(0).getNodeValue();
					if (str_chil == null)
						continue;
					double value = Double.parseDouble(str_chil);
					j_metric_attr = ((Element) n_jvm_chil).getAttribute("units");
					// Values in kbytes are divided by 1024, so 2048 kbytes is stored as 2.0.
					if (j_metric_attr.equalsIgnoreCase("kbytes"))
						value /= 1024;
					jvm_ht_result.put(j_metric, new Double(value));
				}
			}
		} while ((n_jvm_chil = walker.nextSibling()) != null);
		ArrayList metricValues = new ArrayList();
		Double dvalue;
		for (int i = 0; i < metrics_list.length; i++) {
			dvalue = (Double) jvm_ht_result.get(metrics_list[i]);
			if (dvalue == null) {
				metricValues.add(new Double(0));
			} else {
				metricValues.add(dvalue);
			}
		}
		str_chil = null;
		strNodeName = null;
		n_jvm_chil = null;
		if (metricValues.size() == 0)
			metricValues = null;
		return metricValues;
	}

	/**
	 * Exact, case-sensitive membership test; a name listed twice in metrics_list still returns
	 * true at its first match.
	 */
	private static boolean storeMetric(String[] metrics_list, String j_metric) {
		for (int i = 0; i < metrics_list.length; i++) {
			if (metrics_list[i].equals(j_metric))
				return true;
		}
		return false;
	}

	/**
	 * Finds the child named Transaction_Manager of type oc4j_txnMgr and reads its metric children,
	 * with no unit conversion, into a list in metrics_list order with 0 for missing names. Returns
	 * null when no such child exists, when it has no metric elements, or when an exception occurs
	 * before the list is built.
	 */
	private static ArrayList getOC4JTxMetrics(Document xmlDoc, Node strNode,
			String[] metrics_list) {
		Node strNodeName = null;
		ArrayList metricValues = null;
		String str_chil = "";
		try {
			DocumentTraversal traversal = (DocumentTraversal) xmlDoc;
			TreeWalker walker = traversal.createTreeWalker(strNode,
					NodeFilter.SHOW_ELEMENT, null, false);
			Node n_tx_chil = null;
			boolean tx_chil = false;
			n_tx_chil = walker.firstChild();
			do {
				if (((Element) n_tx_chil).getAttribute("name").equals(
						"Transaction_Manager")) {
					if (((Element) n_tx_chil).getAttribute("type")
							.equalsIgnoreCase("oc4j_txnMgr")) {
						tx_chil = true;
						break;
					}
				}
			} while (tx_chil == false && ((n_tx_chil = walker.nextSibling()) != null));
			if (tx_chil == false)
				return metricValues;

			Hashtable txmgr_ht_result = new Hashtable();
			// The break left the walker on the Transaction_Manager element, so firstChild here
			// reads that element's children.
			n_tx_chil = walker.firstChild();
			boolean check_list = false;
			do {
				if (((Element) n_tx_chil).getTagName().equals("metric")) {
					String j_attr = ((Element) n_tx_chil).getAttribute("name");
					check_list = true;
					if (storeMetric(metrics_list, j_attr)) {
						strNodeName = (Element) n_tx_chil.getChildNodes().item(1);
						str_chil = strNodeName.getChildNodes().item(0).getNodeValue();
						if (str_chil == null)
							continue;
						double value = Double.parseDouble(str_chil);
						txmgr_ht_result.put(j_attr, new Double(value));
					}
				}
			} while ((n_tx_chil = walker.nextSibling()) != null);

			if (check_list == true) {
				metricValues = new ArrayList();
				Double dvalue;
				for (int i = 0; i < metrics_list.length; i++) {
					dvalue = (Double) txmgr_ht_result.get(metrics_list[i]);
					if (dvalue == null) {
						metricValues.add(new Double(0));
					} else {
						metricValues.add(dvalue);
					}
				}
				txmgr_ht_result = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		strNodeName = null;
		str_chil = null;
		return metricValues;
	}

	/**
	 * Reads the metric elements under each child typed JDBC_ConnectionSource or JDBC_Driver,
	 * converting msecs to seconds, into a list in metrics_list order with 0 for missing names.
	 * Returns null when the node has no element children or no child of these types.
	 */
	private static ArrayList getJDBCDriverMetrics(Document xmlDoc, Node strNode,
			String[] metrics_list) {
		if (xmlDoc == null)
			return null;
		String str_chil = "";
		Node strNodeName = null;
		ArrayList metricValues = null;
		DocumentTraversal traversal = (DocumentTraversal) xmlDoc;
		TreeWalker walker = traversal.createTreeWalker(strNode,
				NodeFilter.SHOW_ELEMENT, null, false);
		Node n_jdbc_chil = walker.firstChild();
		System.out
				.println("getJDBCDriverMetrics   n_jdbc_chil ==========********>"
						+ n_jdbc_chil);
		// firstChild returns null when there are no element children, and casting null to Element
		// keeps it null, so this check guards the loop below.
		if (((Element) n_jdbc_chil) == null) {
			System.out
					.println("inside getJDBCDriverMetrics  element is null ,so returning  ");
			return null;
		}
		String jdbc_type = "";
		// only the values of the last matching driver or source are returned
		do {
			jdbc_type = ((Element) n_jdbc_chil).getAttribute("type");
			if (jdbc_type.equals("JDBC_ConnectionSource")
					|| jdbc_type.equals("JDBC_Driver")) {
				TreeWalker walker_ds = traversal.createTreeWalker(n_jdbc_chil,
						NodeFilter.SHOW_ELEMENT, null, false);
				Node ds_chil = walker_ds.firstChild();
				String j_metric = null;
				String j_metric_attr = null;
				Hashtable ds_ht_result = new Hashtable();
				do {
					if (((Element) ds_chil).getTagName().equals("metric")) {
						j_metric = ((Element) ds_chil).getAttribute("name");
						if (!storeMetric(metrics_list, j_metric)) {
							continue;
						}
						strNodeName = (Element) ds_chil.getChildNodes().item(1);
						str_chil = strNodeName.getChildNodes().item(0)
								.getNodeValue();
						if (str_chil == null)
							continue;
						double value = Double.parseDouble(str_chil);
						j_metric_attr = ((Element) ds_chil).getAttribute("units");
						// Dividing by 1000 turns 2500 msecs into 2.5.
						if (j_metric_attr.equalsIgnoreCase("msecs"))
							value /= 1000;
						ds_ht_result.put(j_metric, new Double(value));
					}
				} while ((ds_chil = walker_ds.nextSibling()) != null);
				ds_chil = null;
				j_metric = null;
				j_metric_attr = null;
				metricValues = new ArrayList();
				Double dvalue;
				for (int i = 0; i < metrics_list.length; i++) {
					dvalue = (Double) ds_ht_result.get(metrics_list[i]);
					if (dvalue == null) {
						metricValues.add(new Double(0));
					} else {
						metricValues.add(dvalue);
					}
				}
				ds_ht_result = null;
			}
		} while ((n_jdbc_chil = walker.nextSibling()) != null);

		strNodeName = null;
		strNodeName = null;
		return metricValues;
	}

	/**
	 * Looks at nouns of type JMSDestinationStats and, under each, nouns of type JMSStoreStats.
	 * Each store's requested metrics go into a name→Double table keyed by the store name without
	 * the jmsStoreDestination prefix, so "Store.destination=q1" gives "q1". Stores with no
	 * requested values are left out, and a later store with the same name replaces an earlier one.
	 */
	private static Hashtable getJmsStoreMetrics(Document xmlDoc, Node strNode,
			String[] metrics_list) {
		if (xmlDoc == null)
			return null;
		Hashtable jmsStoreMetricsHash = new Hashtable();
		DocumentTraversal traversal = (DocumentTraversal) xmlDoc;
		TreeWalker walker = traversal.createTreeWalker(strNode,
				NodeFilter.SHOW_ELEMENT, null, false);
		Node n_child = walker.firstChild();
		int startIndex = jmsStoreDestination.length();

		do {
			if (((Element) n_child).getTagName().equals("noun")
					&& ((Element) n_child).getAttribute("type")
							.equalsIgnoreCase("JMSDestinationStats")) {
				// look for JMSStoreStats nouns below JMSDestinationStats
				TreeWalker store_walker = traversal.createTreeWalker(n_child,
						NodeFilter.SHOW_ELEMENT, null, false);
				Node storeChild = store_walker.firstChild();
				do {
					if (((Element) storeChild).getTagName().equals("noun")
							&& ((Element) storeChild).getAttribute("type")
									.equalsIgnoreCase("JMSStoreStats")) {
						String j_metric = null;
						String str_chil = null;
						Node strNodeName = null;
						String str_temp_chil = null;
						str_temp_chil = ((Element) storeChild).getAttribute("name");
						str_temp_chil = str_temp_chil.substring(startIndex);
						TreeWalker store_stats_walker = traversal
								.createTreeWalker(storeChild,
										NodeFilter.SHOW_ELEMENT, null, false);
						Node store_stats_child = store_stats_walker.firstChild();
						Hashtable jmsStoreStatsHt = new Hashtable();
						do {
							if (((Element) store_stats_child).getTagName().equals(
									"metric")) {
								j_metric = ((Element) store_stats_child)
										.getAttribute("name");
								if (!storeMetric(metrics_list, j_metric))
									continue;
								strNodeName = (Element) store_stats_child.getChildNodes()
										.item(1);
								str_chil = strNodeName.getChildNodes().item(0)
										.getNodeValue();
								if (str_chil == null)
									continue;
								double value = Double.parseDouble(str_chil);
								jmsStoreStatsHt.put(j_metric, new Double(value));
							}
						} while ((store_stats_child = store_stats_walker
								.nextSibling()) != null);
						if (jmsStoreStatsHt != null && jmsStoreStatsHt.size() > 0) {
							jmsStoreMetricsHash.put(str_temp_chil, jmsStoreStatsHt);
							strNodeName = null;
							store_stats_child = null;
							store_stats_walker = null;
							strNodeName = null;
							str_temp_chil = null;
							store_stats_walker = null;
							jmsStoreStatsHt = null;
							str_chil = null;
						}
					}
				} while ((storeChild = store_walker.nextSibling()) != null);
			}
		} while ((n_child = walker.nextSibling()) != null);
		n_child = null;
		return jmsStoreMetricsHash;
	}

	/**
	 * Builds one list per JDBC_ConnectionSource child, keyed by its name attribute, in
	 * metrics_list order with msecs converted to seconds and 0 for missing names. A source with no
	 * metric elements gets no entry, while one whose metrics are all unrequested gets a list of
	 * zeros. Returns null if the node has no element children.
	 */
	private static Hashtable getCacheMetrics(Document xmlDoc, Node strNode,
			String[] metrics_list) {
		if (xmlDoc == null)
			return null;
		TreeWalker walker = null;
		Node strNodeName = null;
		Node n_ic_chil = null;
		String str_chil = "";
		String j_metric_attr = null;
		String jdbc_type = "";
		DocumentTraversal traversal = (DocumentTraversal) xmlDoc;
		walker = traversal.createTreeWalker(strNode, NodeFilter.SHOW_ELEMENT, null,
				false);
		Hashtable ic_ht_result = new Hashtable();
		n_ic_chil = walker.firstChild();
		do {
			System.out
					.println("inside getCacheMetrics  type =============>  :"
							+ ((Element) n_ic_chil));
			if (((Element) n_ic_chil) == null) {
				System.out
						.println("inside getCacheMetrics  Element  is null ,so returning ");
				return null;
			}
			jdbc_type = ((Element) n_ic_chil).getAttribute("type");
			if (jdbc_type.equals("JDBC_ConnectionSource")) {
				String id = ((Element) n_ic_chil).getAttribute("name");
				TreeWalker ds_walker = traversal.createTreeWalker(n_ic_chil,
						NodeFilter.SHOW_ELEMENT, null, false);
				Node ds_chil = ds_walker.firstChild();
				boolean metric_list = false;
				String j_metric = null;
				Hashtable ds_ht_result = new Hashtable();
				do {
					if (((Element) ds_chil).getTagName().equals("metric")) {
						metric_list = true;
						j_metric = ((Element) ds_chil).getAttribute("name");
						if (!storeMetric(metrics_list, j_metric))
							continue;
						strNodeName = (Element) ds_chil.getChildNodes().item(1);
						str_chil = strNodeName.getChildNodes().item(0)
								.getNodeValue();
						if (str_chil == null)
							continue;
						double value = Double.parseDouble(str_chil);
						j_metric_attr = ((Element) ds_chil).getAttribute("units");
						if (j_metric_attr.equalsIgnoreCase("msecs"))
							value /= 1000;
						ds_ht_result.put(j_metric, new Double(value));
					}
				} while ((ds_chil = ds_walker.nextSibling()) != null);
				ds_chil = null;

				j_metric = null;
				j_metric_attr = null;
				if (metric_list == true) {
					ArrayList metricValues = new ArrayList();
					Double dvalue;
					for (int i = 0; i < metrics_list.length; i++) {
						dvalue = (Double) ds_ht_result.get(metrics_list[i]);
						if (dvalue == null) {
							metricValues.add(new Double(0));
						} else {
							metricValues.add(dvalue);
						}
					}
					ds_ht_result = null;
					ic_ht_result.put(id, metricValues);
				}
				ds_walker = null;
			}
		} while ((n_ic_chil = walker.nextSibling()) != null);
		walker = null;
		strNodeName = null;
		n_ic_chil = null;
		jdbc_type = null;
		return ic_ht_result;
	}

	/**
	 * For each child of type oc4j_ear, keyed by its name, finds the child named WEBs of type
	 * oc4j_web_module and reads the metric elements directly under it into a list in metrics_list
	 * order, with msecs converted to seconds. Applications with no such WEBs child, or with no
	 * metric elements under it, are left out.
	 */
	private static Hashtable getWEBModMetrics(Document xmlDoc, Node strNode,
			String[] metrics_list) {
		if (xmlDoc == null)
			return null;
		TreeWalker walker = null;
		Node strNodeName = null;
		Node n_wc_chil = null;
		String str_chil = "";
		String j_metric_attr = null;
		DocumentTraversal traversal = (DocumentTraversal) xmlDoc;
		walker = traversal.createTreeWalker(strNode, NodeFilter.SHOW_ELEMENT, null,
				false);
		Hashtable wc_ht_result = new Hashtable();
		n_wc_chil = walker.firstChild();
		do {
			if (((Element) n_wc_chil).getAttribute("type").equals("oc4j_ear")) {
				String id = ((Element) n_wc_chil).getAttribute("name");
				TreeWalker wc_walker = traversal.createTreeWalker(n_wc_chil,
						NodeFilter.SHOW_ELEMENT, null, false);
				Node wc_chil = wc_walker.firstChild();
				boolean WEBs_chil = false;
				do {
					if (((Element) wc_chil).getAttribute("name").equals("WEBs")) {
						if (((Element) wc_chil).getAttribute("type").equals(
								"oc4j_web_module")) {
							WEBs_chil = true;
							break;
						}
					}
				} while (WEBs_chil == false && ((wc_chil = wc_walker.nextSibling()) != null));
				// continue goes to the outer loop's condition, so the walker moves on to the next
				// application.
				if (WEBs_chil == false)
					continue;

				// The break left wc_walker on the WEBs element, so firstChild reads the children
				// of WEBs.
				wc_chil = wc_walker.firstChild();
				String j_metric = null;
				Hashtable ds_ht_result = new Hashtable();
				boolean metric_list = false;
				do {
					if (((Element) wc_chil).getTagName().equals("metric")) {
						metric_list = true;
						j_metric = ((Element) wc_chil).getAttribute("name");
						if (!storeMetric(metrics_list, j_metric))
							continue;
						strNodeName = (Element) wc_chil.getChildNodes().item(1);
						str_chil = strNodeName.getChildNodes().item(0).getNodeValue();
						if (str_chil == null)
							continue;
						double value = Double.parseDouble(str_chil);
						j_metric_attr = ((Element) wc_chil).getAttribute("units");
						if (j_metric_attr.equalsIgnoreCase("msecs"))
							value /= 1000;
						ds_ht_result.put(j_metric, new Double(value));
					}
				} while ((wc_chil = wc_walker.nextSibling()) != null);
				wc_chil = null;

				j_metric = null;
				j_metric_attr = null;
				if (metric_list == true) {
					ArrayList metricValues = new ArrayList();
					Double dvalue;
					for (int i = 0; i < metrics_list.length; i++) {
						dvalue = (Double) ds_ht_result.get(metrics_list[i]);
						if (dvalue == null) {
							metricValues.add(new Double(0));
						} else {
							metricValues.add(dvalue);
						}
					}
					ds_ht_result = null;
					wc_ht_result.put(id, metricValues);
				}
				wc_walker = null;
			}
		} while ((n_wc_chil = walker.nextSibling()) != null);
		walker = null;
		strNodeName = null;
		n_wc_chil = null;
		return wc_ht_result;
	}

	/**
	 * Follows the same path as getWEBModMetrics to each application's WEBs element, but reads each
	 * noun of type oc4j_context below WEBs and stores its list under "application:context".
	 */
	private static Hashtable getWEBContextMetrics(Document xmlDoc, Node strNode,
			String[] metrics_list) {
		if (xmlDoc == null)
			return null;
		TreeWalker walker = null;
		Node strNodeName = null;
		Node n_wc_chil = null;
		String str_chil = "";
		String j_metric_attr = null;
		DocumentTraversal traversal = (DocumentTraversal) xmlDoc;
		walker = traversal.createTreeWalker(strNode, NodeFilter.SHOW_ELEMENT, null,
				false);
		Hashtable wc_ht_result = new Hashtable();
		n_wc_chil = walker.firstChild();
		do {
			if (((Element) n_wc_chil).getAttribute("type").equals("oc4j_ear")) {
				String id = ((Element) n_wc_chil).getAttribute("name");
				TreeWalker wc_walker = traversal.createTreeWalker(n_wc_chil,
						NodeFilter.SHOW_ELEMENT, null, false);
				Node wc_chil = wc_walker.firstChild();
				boolean WEBs_chil = false;
				do {
					if (((Element) wc_chil).getAttribute("name").equals("WEBs")) {
						if (((Element) wc_chil).getAttribute("type").equals(
								"oc4j_web_module")) {
							WEBs_chil = true;
							break;
						}
					}
				} while (WEBs_chil == false && ((wc_chil = wc_walker.nextSibling()) != null));
				if (WEBs_chil == false)
					continue;

				Node WEBContext_chil = wc_walker.firstChild();
				String j_metric = null;
				boolean metric_list = false;
				do {
					if (((Element) WEBContext_chil).getTagName().equals("noun")) {
						if (((Element) WEBContext_chil).getAttribute("type")
								.equalsIgnoreCase("oc4j_context")) {
							String temp_key = ((Element) WEBContext_chil)
									.getAttribute("name");
							TreeWalker ds_walker = traversal.createTreeWalker(
									WEBContext_chil, NodeFilter.SHOW_ELEMENT, null, false);
							Node ds_chil = ds_walker.firstChild();
							Hashtable ds_ht_result = new Hashtable();
							// Reset for each context, so metric elements found in one context do
							// not give a list of zeros to a later context that has none.
							metric_list = false;
							do {
								if (((Element) ds_chil).getTagName().equals("metric")) {
									metric_list = true;
									j_metric = ((Element) ds_chil)
											.getAttribute("name");
									if (!storeMetric(metrics_list, j_metric))
										continue;
									strNodeName = (Element) ds_chil.getChildNodes().item(1);
									str_chil = strNodeName.getChildNodes().item(0)
											.getNodeValue();
									if (str_chil == null)
										continue;
									double value = Double.parseDouble(str_chil);
									j_metric_attr = ((Element) ds_chil)
											.getAttribute("units");
									if (j_metric_attr.equalsIgnoreCase("msecs"))
										value /= 1000;
									ds_ht_result.put(j_metric, new Double(value));
								}
							} while ((ds_chil = ds_walker.nextSibling()) != null);
							ds_walker = null;
							ds_chil = null;

							j_metric = null;
							j_metric_attr = null;
							if (metric_list == true) {
								ArrayList metricValues = new ArrayList();
								Double dvalue;
								for (int i = 0; i < metrics_list.length; i++) {
									dvalue = (Double) ds_ht_result
											.get(metrics_list[i]);
									if (dvalue == null) {
										metricValues.add(new Double(0));
									} else {
										metricValues.add(dvalue);
									}
								}
								ds_ht_result = null;
								wc_ht_result
										.put(id + ":" + temp_key, metricValues);
							}

						}
					}
				} while ((WEBContext_chil = wc_walker.nextSibling()) != null);
			}
		} while ((n_wc_chil = walker.nextSibling()) != null);
		walker = null;
		strNodeName = null;
		n_wc_chil = null;
		return wc_ht_result;
	}

	/**
	 * Accepts a command result only if it has at least two elements, the second (error lines) is
	 * null or empty, and the first (output lines) is non-null and non-empty.
	 */
	private static boolean isValidData(ArrayList result_al) {
		if (result_al == null || result_al.size() < 2)
			return false;
		ArrayList serverOutput_al = (ArrayList) result_al.get(0);
		ArrayList errorOutput_al = (ArrayList) result_al.get(1);
		if (errorOutput_al != null && errorOutput_al.size() > 0)
			return false;
		else if (serverOutput_al == null)
			return false;
		else if (serverOutput_al.size() == 0)
			return false;
		return true;
	}

}
