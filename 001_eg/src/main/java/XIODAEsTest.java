/*
 * Reports one measure per XtremIO DAE, which is the FRU lifecycle state turned into a number, and
 * keeps a detail line for any DAE that reports a replace-failure reason. debugComputeMeasures
 * fetches the DAE name-to-href table and rewrites each href into a name and cluster query. It
 * passes that query to dAEsdata, which parses the JSON content and returns the number at index 0
 * and the detail string at index 1. Detail lines wait in xioDAEsDDHashtable for XIODAEsTest_DD to
 * read.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class XIODAEsTest extends XtremIOBase {
	private static final int XTREM_IO_DAE_MEASURE_COUNT = 1;
	/**
	 * Keyed by DAE name, each value a list with one detail string. A name is added only when its
	 * string is non-blank, and entries stay until freeTest replaces the table.
	 */
	public Hashtable xioDAEsDDHashtable = new Hashtable();
	/**
	 * Shared by all instances. The first constructor to find it empty reads it from EgTesterInfo
	 * while holding the sync0 lock, so later instances skip that lookup.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	public XIODAEsTest(String[] args) {
		super(args);
		try {
			setMeasureCount(XTREM_IO_DAE_MEASURE_COUNT);
			// get fieldSep in constructor:
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo testerInfo = new EgTesterInfo("agent");
					fieldSep = testerInfo.getDDSeparator1();
				} // end if (fieldSep.length() == 0)
			} // end synchronized
		} catch (Exception e) {
			printOut("Error in constructor " + e.toString());
			putErrorMessageToLogfile("Error in constructor " + e.toString());
		}
	}

	public void debugComputeMeasures(Hashtable params, boolean print) {
		String measureString;
		// Only supported on version 2 and above
		if (xioAPIVersion <= 1.0) {
			measureString = "This test supports EMC XtremIO API version 2 and above only ";
			printOut(measureString);
			putWarningMessageToLogfile(measureString);
			return;
		}
		
		Hashtable daeHashtable = getDAEs();
		if (daeHashtable == null || daeHashtable.isEmpty() || daeHashtable.size() == 0) {
			measureString = "Could not collect the  data ,so test returing ";
			printOut(measureString);
			putWarningMessageToLogfile(measureString);
			return;
		}
		printOut("" + "DAEs  :" + daeHashtable, debug);
		Enumeration enum1 = daeHashtable.keys();
		while (enum1 != null && enum1.hasMoreElements()) {
			String key = (String) enum1.nextElement();
			String value = (String) daeHashtable.get(key);
			// Drops the last path segment and queries by name and cluster instead. For example,
			// a/b/c for DAE d becomes a/b?name=d&cluster-name= followed by monitoredCluster.
			if (value.lastIndexOf("/") > -1 && xioAPIVersion > 1.0) {
				String temp = value;
				String temp1 = temp.substring(0, temp.lastIndexOf("/"));
				printOut("Temp href :" + temp1);
				value = temp1 + "?name=" + key + "&cluster-name=" + monitoredCluster;
			}
			printOut("DAE Name  :" + key + " href  :" + value);
			ArrayList measureArrayList = dAEsdata(value);
			// dAEsdata returns an empty list on an empty or unparsable response. That case sends
			// -5.0 for each measure and stores no detail line.
			if (measureArrayList == null || measureArrayList.isEmpty() || measureArrayList.size() <= 0) {
				ArrayList arrayList_1 = new ArrayList();
				for (int i = 0; i < XTREM_IO_DAE_MEASURE_COUNT; i++) {
					arrayList_1.add(new Double(-5.0));
				}
				if (!print) {
					addNewMeasure(key, arrayList_1);
				}
				printOut("DAE Name  :" + key + " measureArrayList(Passing defaultvalues) :" + arrayList_1, true);
				continue;

			}
			ArrayList arrayList_1 = new ArrayList();
			for (int i = 0; i < XTREM_IO_DAE_MEASURE_COUNT; i++) {
				arrayList_1.add((Double) measureArrayList.get(i));
			}
			// detailed diagnosis line is stored at index 1
			ArrayList arrayList_2 = new ArrayList();
			String strDD = "";
			// dAEsdata adds this entry whenever it adds the state, so a non-empty list always has
			// index 1. An empty string here means there is no failure reason, so nothing is
			// stored.
			String string = (String) measureArrayList.get(1);
			if (string != null && string.trim().length() > 0) {
				arrayList_2.add(string);
				xioDAEsDDHashtable.put(key, arrayList_2);
			} // endif

			printOut("DAE Name  :" + key + " measureArrayList  :" + arrayList_1, true);
			printOut("DAE Name  :" + key + " ddArrayList  :" + arrayList_2, true);
			if (!print) {
				addNewMeasure(key, arrayList_1); 
			}
		} // End while
	}

	public void freeTest() {
		xioDAEsDDHashtable = new Hashtable();
	}

	public static void main(String args[]) {
		(new XIODAEsTest(args)).debugComputeMeasures(new Hashtable(), true);
	}

	public void computeMeasures(Hashtable params) {
		debugComputeMeasures(params, false);
	}

	private ArrayList dAEsdata(String daeHref) {
		String response = "";
		ArrayList l2 = new ArrayList();
		response = getJSONDataFromURL(daeHref);
		JSONObject jsonObj = null;// Parsed JSON Object
		if (response != null && response.length() > 0) {

			// First Parse the JSON Object
			JSONParser parser = new JSONParser();
			try {
				jsonObj = (JSONObject) parser.parse(response);
			} catch (ParseException e) {
				e.printStackTrace();
				return l2;
			}
			// Second get content data
			JSONObject contentObj = (JSONObject) jsonObj.get("content");
			String strFruLifeCycle = (String) contentObj.get("fru-lifecycle-state");
			double fruLCStateDouble = this.fruLifeCycleState(strFruLifeCycle);
			printOut("FRU Lifecycle state in string  :" + strFruLifeCycle + "  in number:" + fruLCStateDouble);
			l2.add(new Double(fruLCStateDouble));
			String fruFailureReason = (String) contentObj.get("fru-replace-failure-reason");
			// A missing, blank or literal "null" reason becomes "-", which the check below reads
			// as no failure.
			if (fruFailureReason == null || (fruFailureReason != null && fruFailureReason.trim().length() == 0) || (fruFailureReason != null && fruFailureReason.equalsIgnoreCase("null"))) {
				fruFailureReason = "-";
			}
			printOut("FRU replace failure reason :" + fruFailureReason);
			String strStatusLed = (String) contentObj.get("status-led");
			if (strStatusLed == null || (strStatusLed != null && strStatusLed.trim().length() == 0) || (strStatusLed != null && strStatusLed.equalsIgnoreCase("null"))) {
				strStatusLed = "-";
			}
			printOut("Status LED  :" + strStatusLed);
			StringBuffer strB_1 = new StringBuffer();
			String strDD = "";
			// Only a real failure reason produces a detail line, joined as LED value, fieldSep,
			// reason: LED L and reason R give L, separator, R. Otherwise an empty string still
			// fills index 1.
			if (!fruFailureReason.equalsIgnoreCase("-")) {
				strB_1.append(strStatusLed + fieldSep + fruFailureReason);
				strDD = strB_1.toString();
				l2.add(strDD);
			} else {
				l2.add(strDD);
			}
		} // end main if
		return l2;
	}

}
