/*
 * Reports one health measure per XtremIO slot and keeps detail lines for later upload. getSlots
 * supplies slot names mapped to hrefs. Each href is rewritten to query by name and cluster, and
 * getSlotData turns the JSON reply into a name, a numeric state and a reason string. The state
 * becomes the measure, and the reason string is stored in xioSlotsDDHashtable, which
 * XIOSlotsTest_DD reads. freeTest resets that table between polls. The shared field separator is
 * loaded once by the first constructor and used both to build and to split the reason strings.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * This class is responsible to get the Healthy Metric data of the slots
 * configurations
 */
public class XIOSlotsTest extends XtremIOBase {

	/**
	 * Sets the measure count and the length of the default list built for slots that return no
	 * data.
	 */
	private static final int XTREM_IO_SLOTS_MEASURE_COUNT = 1;

	// DD lines per slot, read by XIOSlotsTest_DD
	public Hashtable xioSlotsDDHashtable = new Hashtable();

	/**
	 * Static and shared by all instances, this stays empty until a constructor loads it. The
	 * separator joins the two reasons in getSlotData and splits them again in
	 * debugComputeMeasures.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	public XIOSlotsTest(String[] args) {
		super(args);

		try {

			this.setMeasureCount(XTREM_IO_SLOTS_MEASURE_COUNT);
			// The length is checked again inside the lock, so a second thread that waited on sync0
			// finds the separator already set and does not load it again.
			if (fieldSep.length() == 0) {
				synchronized (sync0) {
					if (fieldSep.length() == 0) {
						EgTesterInfo tstrInfo = new EgTesterInfo("agent");
						fieldSep = tstrInfo.getDDSeparator1();
					}
				}
			}

		} catch (Exception e) {
			printOut("Error in constructor " + e.toString());
			putErrorMessageToLogfile("Error in constructor " + e.toString());
		}
	}

	/**
	 * This has to be implemented if there is any data collection that needs to
	 * be cleaned up on each poll.
	 */
	public void freeTest() {
		/* This is being cleared because new data collected in the computeMeasures() */
		xioSlotsDDHashtable = new Hashtable();
	}

	/**
	 * With isDebug true, as in main, slots are parsed and printed but no measures are added.
	 */
	public void debugComputeMeasures(Hashtable args, boolean isDebug) {
		/* Check API version for this test: Supported Versions:2.0+ */
		if (xioAPIVersion > 1.0) {
		} else {
			printOut("This test supports EMC XtremIO API version " + 2
					+ " and above only ");
			putWarningMessageToLogfile("This test supports EMC XtremIO API version " + 2
					+ " and above only ");
			return;
		}

		Hashtable slotsHashTable = getSlots();

		if (slotsHashTable == null || slotsHashTable.isEmpty()
				|| slotsHashTable.size() == 0) {
			printOut("Could not collect the  data ,so test returing ");
			putWarningMessageToLogfile("Could not collect the  data ,so test returing ");
			return;
		}
		printOut("Slots  :" + slotsHashTable, debug);
		Enumeration en = slotsHashTable.keys();
		while (en != null && en.hasMoreElements()) {
			String slotName = (String) en.nextElement();
			String ssdHref = (String) slotsHashTable.get(slotName);
			/* Building DD URL */
			/* Query by name within the monitored cluster */
			if ((ssdHref.lastIndexOf("/") > -1) && xioAPIVersion > 1.0) {
				String hrefTemp = ssdHref;
				hrefTemp = hrefTemp.substring(0, hrefTemp.lastIndexOf("/"));
				printOut("Temp href :" + hrefTemp);
				ssdHref = hrefTemp + "?name=" + slotName + "&cluster-name="
						+ monitoredCluster;
			}
			printOut("Slots Name  :" + slotName + " href  :" + ssdHref);

			// Get the slot data
			ArrayList ssdsAttributeList = getSlotData(ssdHref);

			// An empty list, for instance after a JSON parse failure, gives one -5 measure under
			// the slot's key name.
			if (ssdsAttributeList == null || ssdsAttributeList.isEmpty()
					|| ssdsAttributeList.size() <= 0) {
				// list set to default values if there is no data collected
				ArrayList ssdsAttributeDefaultList = new ArrayList();
				for (int index = 0; index < XTREM_IO_SLOTS_MEASURE_COUNT; index++) {
					ssdsAttributeDefaultList.add(new Double(-5));
				}

				// adding measures to the list
				if (!isDebug)
					this.addNewMeasure(slotName, ssdsAttributeDefaultList);

				printOut("Slot number  :" + slotName
						+ " measureArrayList(Passing defaultvalues) :"
						+ ssdsAttributeDefaultList, true);
				continue;
			}
			String name = null;
			String srial_number = null;
			ArrayList measureList = new ArrayList();
			ArrayList ddArrayList = new ArrayList();
			String value = null;

			// name of the slot.
			name = (String) ssdsAttributeList.get(0);

			// Adding to the measures List
			measureList.add(ssdsAttributeList.get(1));
			// Adding to the DD list

			ddArrayList.add(ssdsAttributeList.get(2));

			value = (String) ddArrayList.get(0);
			// For "-" + fieldSep + "none" the tokens are "-" and "none". nextToken throws if the
			// string has fewer than two tokens.
			StringTokenizer st = new StringTokenizer(value, fieldSep);
			String first = st.nextToken();
			String second = st.nextToken();

			printOut("!st.nextToken().equalsIgnoreCase "+second);	
			
			
			// A failure reason of "none", in any case, stores no detail lines, so the DD class
			// finds nothing to add for that slot.
			if (!second.equalsIgnoreCase("none")) {
				xioSlotsDDHashtable.put(name, ddArrayList);
			}

			// adding the measures

			if (!isDebug)
				this.addNewMeasure(name, measureList);

			printOut("Slot Name  :" + name + " measureArrayList  :"
					+ measureList, true);
			printOut("Slot Name  :" + name + " ddArrayList  :" + ddArrayList,
					true);

		}
	}

	public void computeMeasures(Hashtable args) {
		debugComputeMeasures(args, false);
	}

	public static void main(String[] args) {
		XIOSlotsTest test = new XIOSlotsTest(args);
		test.debugComputeMeasures(new Hashtable(), true);
	}

	/**
	 * On success, returns three entries: "brick/slot" text, the state as a Double, and the error
	 * reason and failure reason joined by fieldSep. Returns an empty list when no data comes back
	 * or it does not parse.
	 */
	private ArrayList getSlotData(String href) {

		ArrayList ssdList = new ArrayList();
		String ssdData = this.getJSONDataFromURL(href);
		JSONObject jsonObj = null;
		if (ssdData != null && ssdData.length() > 0) {

			JSONParser parser = new JSONParser();
			try {
				jsonObj = (JSONObject) parser.parse(ssdData);

			} catch (ParseException e1) {
				e1.printStackTrace();
				return ssdList;
			}
			// A parse failure returns the empty list above, so the caller reports default values
			// for this slot.
			JSONObject content = ((JSONObject) jsonObj.get("content"));

			JSONArray brickId = (JSONArray) content.get("brick-id");

			// The slot's display value is taken from the second element of brick-id.
			String slotVal = (String) brickId.get(1);

			String slotNum = (((JSONObject) jsonObj.get("content")).get("slot-num") + "");

			if (slotVal == null || slotVal == "" || slotVal.trim().length() == 0) {
				slotVal = "-";
			}

			if (slotNum == null || slotNum == "" || slotNum.trim().length() == 0) {
				slotNum = "-";
			}

			// For example, brick value "X1" and slot-num 3 give "X1/3". This text, not the map
			// key, names the measure.
			String value = slotVal + "/" + slotNum;
			ssdList.add(value);

			double healthState = slotState((String) content.get("slot-state"));
			printOut("slots state:" + healthState);
			ssdList.add(new Double(healthState));

			String slot_error_reason = (String) content
					.get("slot-error-reason");
			if (slot_error_reason == null
					|| slot_error_reason.trim().length() == 0)
				slot_error_reason = "-";
			printOut("Slot error reason:" + slot_error_reason);

			// Concatenating with "" turns an absent failure-reason into the text "null", not "-".
			String failure_reason = ((JSONObject) jsonObj.get("content")).get(
					"failure-reason") + "";

			if (failure_reason == null || failure_reason.trim().length() == 0) {
				failure_reason = "-";
			}

			printOut("Slot FRU failure reason :" + failure_reason);

			StringBuffer field = new StringBuffer();

			field.append(slot_error_reason + fieldSep + failure_reason);

			String lastFailureTime = "";

			ssdList.add(field.toString());
		}

		return ssdList;
	}

	/**
	 * The match ignores case, so "OK" gives 1. A missing or blank state gives -5 and an
	 * unrecognised one gives -1.
	 */
	private double slotState(String string) {

		double value = -5;
		if (string == null || string.trim().length() == 0) {
			value = -5;
		} else if (string.equalsIgnoreCase("resident_ssd")) {
			value = 0;
		} else if (string.equalsIgnoreCase("ok")) {
			value = 1;
		} else if (string.equalsIgnoreCase("empty")) {
			value = 2;
		} else if (string.equalsIgnoreCase("unanticipated_disk")) {
			value = 3;
		} else if (string.equalsIgnoreCase("error")) {
			value = 4;
		} else if (string.equalsIgnoreCase("unsupported_disk")) {
			value = 5;
		} else if (string.equalsIgnoreCase("uninitialized_disk")) {
			value = 6;
		} else {
			value = -1;
		}

		return value;
	}

}
