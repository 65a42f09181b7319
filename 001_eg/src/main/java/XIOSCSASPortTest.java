import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Reports two measures per SAS port, namely health and state, under the names "<controller>/sas1"
 * and "<controller>/sas2". This test keeps no drill-down data.
 */
public class XIOSCSASPortTest extends XtremIOBase {
	private static final int XTREM_IO_SC_SAS_PORT_MEASURE_COUNT = 2;

	public XIOSCSASPortTest(String[] args) {
		super(args);
		try {

			setMeasureCount(XTREM_IO_SC_SAS_PORT_MEASURE_COUNT);

		} catch (Exception e) {
			printOut("Error in constructor " + e.toString());
			putErrorMessageToLogfile("Error in constructor " + e.toString());
		}

	}

	/**
	 * Method name : debugComputeMeasures Description :
	 *
	 * @param params
	 *            Type : Hashtable
	 * @param debugMode
	 *            Type : boolean, when true no measures are added
	 *
	 */
	public void debugComputeMeasures(Hashtable params, boolean debugMode) {

		// Supported only for API version 2 and above
		if (xioAPIVersion <= 1.0) {

			printOut("This test supports EMC XtremIO API version 2 and above only ");
			putWarningMessageToLogfile("This test supports EMC XtremIO API version 2 and above only ");
			return;

		}

		// Get All Storage Controllers and their links
		Hashtable allSCNodeHashT = getStorageControllers();

		// Check and return the request , if Storage Controllers link is not
		// obtained
		if (allSCNodeHashT == null || allSCNodeHashT.isEmpty()
				|| allSCNodeHashT.size() == 0) {
			printOut("Could not collect the  data ,so test returing ");
			putWarningMessageToLogfile("Could not collect the  data ,so test returing ");
			return;
		}
		// Printing Storage Controller List
		printOut("SC SAS Ports   :" + allSCNodeHashT, debug);

		// Enumerating the storage controllers list
		Enumeration SCNodeEnumeration = allSCNodeHashT.keys();
		while ((SCNodeEnumeration != null)
				&& (SCNodeEnumeration.hasMoreElements())) {

			String storageControllerName = (String) SCNodeEnumeration
					.nextElement();
			String storageControllerHref = (String) allSCNodeHashT
					.get(storageControllerName);

			// Referring the proper href based on API version
			if (storageControllerHref.lastIndexOf("/") > -1
					&& xioAPIVersion > 1.0) {
				String tempHref = storageControllerHref;
				tempHref = tempHref.substring(0, tempHref.lastIndexOf("/"));
				printOut("Temp href :" + tempHref);
				storageControllerHref = tempHref + "?name="
						+ storageControllerName + "&cluster-name="
						+ monitoredCluster;
			}
			printOut("SC  Name  :" + storageControllerName + " href  :"
					+ storageControllerHref);

			// Collecting JSON data from URL and parsing it
			ArrayList allMeasureArrayList = scSASPortdata(storageControllerHref);

			// Getting SAS 1 values from above array list
			if ((allMeasureArrayList != null)
					&& (!allMeasureArrayList.isEmpty())
					&& (allMeasureArrayList.size() > 0)) {
				ArrayList measureArrayList = new ArrayList();

				// Indexes 0 and 1 hold the sas1 health and state, and indexes 2 and 3 hold sas2.
				// This layout is fixed by scSASPortdata.
				Double obj1 = (Double) allMeasureArrayList.get(0);
				Double obj2 = (Double) allMeasureArrayList.get(1);

				measureArrayList.add(obj1);

				measureArrayList.add(obj2);

				if (!debugMode) {
					this.addNewMeasure(
							(storageControllerName + "/" + "sas1"),
							measureArrayList);
				}

				printOut("SC  Name  :" + storageControllerName + "/" + "sas1"
						+ " measureArrayList  :" + measureArrayList, true);

				// Getting SAS 2 values from above array list

				measureArrayList = new ArrayList<Object>();

				Double obj21 = (Double) allMeasureArrayList.get(2);
				Double obj22 = (Double) allMeasureArrayList.get(3);

				measureArrayList.add(obj21);

				measureArrayList.add(obj22);

				if (!debugMode) {
					this.addNewMeasure(
							(storageControllerName + "/" + "sas2"),
							measureArrayList);
				}

				printOut("SC  Name  :" + storageControllerName + "/" + "sas2"
						+ " measureArrayList  :" + measureArrayList, true);

				continue;
			}

			// JSON data is not available or not obtained. So populate default
			// values
			ArrayList measureArrayList = new ArrayList();
			for (int measureCount = 0; measureCount < XTREM_IO_SC_SAS_PORT_MEASURE_COUNT; measureCount++) {
				measureArrayList
						.add(new Double(-5.0));
			}
			if (!debugMode) {
				this.addNewMeasure((storageControllerName + "/" + "sas1"),
						measureArrayList);
				this.addNewMeasure((storageControllerName + "/" + "sas2"),
						new ArrayList(measureArrayList));
			}
			printOut("SC  Name  :" + storageControllerName
					+ " measureArrayList(Passing defaultvalues) :"
					+ measureArrayList, true);

		}

	}

	/**
	 * Method name : computeMeasures Description :
	 *
	 * @param params
	 *            Type : Hashtable
	 *
	 */
	public void computeMeasures(Hashtable params) {
		debugComputeMeasures(params, false);
	}

	public static void main(String argv[]) {

		XIOSCSASPortTest test = new XIOSCSASPortTest(argv);
		test.debugComputeMeasures(new Hashtable(), true);
	}

	/**
	 * Method name : scSASPortdata Description :
	 *
	 * @param probeUrl
	 *            Type : String
	 *
	 */

	private ArrayList scSASPortdata(String probeUrl) {

		ArrayList SCSASPortMeasuresArrayList = new ArrayList();

		// Collect data from the xtremio API for SC SAS Ports
		String getDATAfromURLOutput = this.getJSONDataFromURL(probeUrl);

		// Check if the output is available from the API or not
		if ((getDATAfromURLOutput == null)
				|| (!(getDATAfromURLOutput.length() > 0))) {
			return SCSASPortMeasuresArrayList;

		}

		JSONParser jsonParser = new JSONParser();

		JSONObject jsonObject = null;

		// Parse the JSON output
		try {
			// If parsing fails, an empty list is returned so that default values are reported.
			jsonObject = (JSONObject) jsonParser.parse(getDATAfromURLOutput);
		} catch (ParseException exception) {
			exception.printStackTrace();
			return SCSASPortMeasuresArrayList;
		}

		/*
		 * "sas1-hba-port-health-level":"level_1_clear",
		 * "sas1-port-state":"up",
		 * "sas2-hba-port-health-level":"level_1_clear",
		 * "sas2-port-state":"up"}}
		 */
		// Parse the JSON
		JSONObject jsonObject2 = (JSONObject) jsonObject.get("content");

		// SAS 1 Port Health
		String sasPortHealthTemp = (String) jsonObject2
		.get("sas1-hba-port-health-level");
		// 0 clear , 1 unknown , 2 warning , 4 minor , 5 major , 6 critical , -1 error
		double sasPortHealthValue = sasHBAPortHealthState(sasPortHealthTemp);
		// Inserting by explicit index works only because the entries are appended in order 0 to 3.
		// Reordering these steps would throw IndexOutOfBoundsException.
		SCSASPortMeasuresArrayList.add(0, new Double(sasPortHealthValue));

		// SAS 1 port state
		sasPortHealthTemp = (String) jsonObject2.get("sas1-port-state");
		// 0 - up , 1 - down , -1 - unknown
		sasPortHealthValue = sasPortState(sasPortHealthTemp);
		SCSASPortMeasuresArrayList.add(1, new Double(sasPortHealthValue));

		// SAS 2 Port Health
		sasPortHealthTemp = (String) jsonObject2
		.get("sas2-hba-port-health-level");
		// 0 clear , 1 unknown , 2 warning , 4 minor , 5 major , 6 critical , -1 error
		sasPortHealthValue = sasHBAPortHealthState(sasPortHealthTemp);
		SCSASPortMeasuresArrayList.add(2, new Double(sasPortHealthValue));

		// SAS 2 port state
		sasPortHealthTemp = (String) jsonObject2.get("sas2-port-state");
		// 0 - up , 1 - down , -1 - unknown
		sasPortHealthValue = sasPortState(sasPortHealthTemp);
		SCSASPortMeasuresArrayList.add(3, new Double(sasPortHealthValue));

		return SCSASPortMeasuresArrayList;

	}

	/**
	 * Method name : sasHBAPortHealthState Description : Method to identify SAS
	 * health state.
	 *
	 * @param sasHBAPortHealthState
	 *            Type : String
	 *
	 */

	private double sasHBAPortHealthState(String sasHBAPortHealthState) {
		// Mapping: blank gives -5, levels 1 to 6 give 0, 1, 2, 4, 5 and 6 (no 3 is used), and
		// unmatched text gives -1.
		double measureValue = -5.0;

		if ((sasHBAPortHealthState == null)
				|| (sasHBAPortHealthState.trim().length() == 0)) {
			measureValue = -5.0;
		} else if (sasHBAPortHealthState.equalsIgnoreCase("level_1_clear")) {
			// Clear
			measureValue = 0;
		} else if (sasHBAPortHealthState.equalsIgnoreCase("level_2_unknown")) {
			// Unknown
			measureValue = 1;
		} else if (sasHBAPortHealthState.equalsIgnoreCase("level_3_warning")) {
			// Warning
			measureValue = 2;
		} else if (sasHBAPortHealthState.equalsIgnoreCase("level_4_minor")) {
			// Minor
			measureValue = 4;
		} else if (sasHBAPortHealthState.equalsIgnoreCase("level_5_major")) {
			// Major
			measureValue = 5;
		} else if (sasHBAPortHealthState.equalsIgnoreCase("level_6_critical")) {
			// Critical
			measureValue = 6;
		} else {
			// error
			measureValue = -1;
		}

		return measureValue;
	}

	/**
	 * Method name : sasPortState Description : Method to identify SAS port
	 * state.
	 *
	 * @param sasPortState
	 *            Type : String
	 *
	 */
	private double sasPortState(String sasPortState) {
		// Mapping: blank gives -5, "up" gives 0, "down" gives 1, and other text gives -1. Matching
		// ignores case.
		double measureValue = -5.0;

		if ((sasPortState == null) || (sasPortState.trim().length() == 0)) {
			measureValue = -5.0;
		} else if (sasPortState.equalsIgnoreCase("up")) {
			// Up
			measureValue = 0;
		} else if (sasPortState.equalsIgnoreCase("down")) {
			// down
			measureValue = 1;
		} else {
			// unknown
			measureValue = -1;
		}

		return measureValue;
	}

}
