import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Reports two PSU measures per storage controller. It also keeps a drill-down string per
 * controller, keyed by controller name, for XIOSCPSUSTest_DD to read.
 */
public class XIOSCPSUSTest extends XtremIOBase {
	private static final int XTREM_IO_SC_PSUS_MEASURE_COUNT = 2;
	public Hashtable xioSCPSUSDDHashtable = new Hashtable();
	/**
	 * fieldSep is shared by all instances and set once, on first construction, from the agent's
	 * drill-down separator. An empty value means it is not loaded yet.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	public XIOSCPSUSTest(String[] args) {
		super(args);
		try {

			setMeasureCount(XTREM_IO_SC_PSUS_MEASURE_COUNT);

			// Double-checked load, so concurrent constructors fetch the separator only once. If
			// the fetch throws, fieldSep stays empty and the next construction retries.
			if (fieldSep.length() == 0) {
				synchronized (sync0) {
					if (fieldSep.length() == 0)
						fieldSep = new EgTesterInfo("agent")
								.getDDSeparator1();
				}
			}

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
		printOut("SC PSUS  : " + allSCNodeHashT, debug);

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
			printOut("SC PSUS Name  :" + storageControllerName + " href  :"
					+ storageControllerHref);
			// Collect the SC PSUS JSON data
			ArrayList allMeasureArrayList = scPSUSdata(storageControllerHref);

			ArrayList measureArrayList = new ArrayList();
			ArrayList ddArrayList = new ArrayList();

			// Collect Measures and populate in Arraylist
			if ((allMeasureArrayList != null)
					&& (!allMeasureArrayList.isEmpty())
					&& (allMeasureArrayList.size() > 0)) {

				// scPSUSdata returns either an empty list or exactly three entries: two Doubles
				// followed by the drill-down String at index 2.
				for (int measureCount = 0; measureCount < XTREM_IO_SC_PSUS_MEASURE_COUNT; measureCount++) {
					measureArrayList.add((Double) allMeasureArrayList
							.get(measureCount));
				}

				// The entry is stored even when every field is "-". An older entry for this
				// controller is overwritten, never merged.
				ddArrayList.add(allMeasureArrayList.get(2));
				xioSCPSUSDDHashtable.put(storageControllerName, ddArrayList);
				printOut("SC PSUS Name  :" + storageControllerName
						+ " measureArrayList  :" + measureArrayList, true);

				printOut("SC PSUS Name  :" + storageControllerName
						+ " ddArrayList  :" + ddArrayList, true);
				if (!debugMode) {
					addNewMeasure(storageControllerName, measureArrayList);
				}

				continue;
			}

			// JSON data is not available or not obtained. So populate default
			// values
			measureArrayList = new ArrayList();
			for (int measureCount = 0; measureCount < XTREM_IO_SC_PSUS_MEASURE_COUNT; measureCount++) {
				measureArrayList
						.add(new Double(-5.0));
			}
			if (!debugMode) {
				addNewMeasure(storageControllerName, measureArrayList);
			}
			printOut("SC PSUS Name  :" + storageControllerName
					+ " measureArrayList(Passing defaultvalues) :"
					+ measureArrayList, true);

		}
	}

	/**
	 * Resets the drill-down table between runs so controllers that are no longer reported do not
	 * keep stale entries.
	 */
	public void freeTest() {
		this.xioSCPSUSDDHashtable = new Hashtable();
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

		XIOSCPSUSTest test = new XIOSCPSUSTest(argv);
		test.debugComputeMeasures(new Hashtable(), true);
	}

	/**
	 * Method name : scPSUSdata Description :
	 *
	 * @param probeUrl
	 *            Type : String
	 *
	 */
	private ArrayList scPSUSdata(String probeUrl) {

		ArrayList allMeasureArrayList = new ArrayList(); // Arraylist to return

		// Collect data from the xtremio API for SC PSUS
		String getDATAfromURLOutput = this.getJSONDataFromURL(probeUrl);

		// Check if the output is available from the API or not
		if ((getDATAfromURLOutput == null)
				|| (!(getDATAfromURLOutput.length() > 0))) {
			return allMeasureArrayList;

		}

		JSONParser jsonParser = new JSONParser();

		JSONObject jsonObject = null;

		// Parse the JSON output
		try {
			// If parsing fails, jsonObject stays null and the empty list is
			// returned, so the caller reports default values.
			jsonObject = (JSONObject) jsonParser.parse(getDATAfromURLOutput);
		} catch (ParseException exception) {
			// use default jsonObject = null
			exception.printStackTrace();
		}

		if (jsonObject == null) {
			return allMeasureArrayList;
		}

		// Parse the JSON
		JSONObject jsonObject2 = (JSONObject) jsonObject.get("content");

		// Enabled state
		String scPSUSTemp = (String) jsonObject2.get("enabled-state");
		// 0 - enabled , 1- disabled , -1 - unknown , -5 unavailable
		double scPSUSValue = this.scPSUState(scPSUSTemp);

		allMeasureArrayList.add(new Double(scPSUSValue));

		// FRU lifecycle state
		scPSUSTemp = (String) jsonObject2.get("fru-lifecycle-state");
		scPSUSValue = fruLifeCycleState(scPSUSTemp);
		printOut("FRU Lifecycle state in string  :" + scPSUSTemp
				+ "   in number:" + scPSUSValue);

		allMeasureArrayList.add(new Double(scPSUSValue));

		// FRU replace failure
		scPSUSTemp = (String) jsonObject2.get("fru-replace-failure-reason");
		// A missing reason, or the literal text "null", becomes "-" so the separator-joined string
		// always has four fields.
		if (scPSUSTemp == null || scPSUSTemp.equalsIgnoreCase("null")) {
			scPSUSTemp = "-";
		}
		printOut("FRU replace failure reason :" + scPSUSTemp);

		// StatusLED
		String statusLED = (String) jsonObject2.get("status-led");
		if (statusLED == null || statusLED.trim().length() == 0
				|| statusLED.equalsIgnoreCase("null"))
			statusLED = "-";
		printOut("Status LED  :" + statusLED);

		// FW version error
		String fwVersionError = (String) jsonObject2.get("fw-version-error");
		if (fwVersionError == null || fwVersionError.trim().length() == 0
				|| fwVersionError.equalsIgnoreCase("null"))
			fwVersionError = "-";
		printOut("Firmware version error  :" + fwVersionError);

		// Power failure
		String powerFailure = (String) jsonObject2.get("power-failure");
		if (powerFailure == null || powerFailure.trim().length() == 0
				|| powerFailure.equalsIgnoreCase("null"))
			powerFailure = "-";
		printOut("Power failure reason   :" + powerFailure);

		// Buffer for the combined value of all dd related elements, using
		// delimiter to separate
		StringBuffer sBuffer = new StringBuffer();

		// Combining the strings using the field separator
		String concatenatedStr = sBuffer.append(
				statusLED + fieldSep + scPSUSTemp + fieldSep + fwVersionError
						+ fieldSep + powerFailure).toString();

		sBuffer = new StringBuffer();
		String concatenatedStrFRU = "";
		sBuffer.append(concatenatedStr);

		allMeasureArrayList.add(sBuffer.toString());

		return allMeasureArrayList;

	}

	/**
	 * Method name : scPSUState
	 * Description : Returns numeric representation of the PSU enabled state
	 *
	 * @param scPSUState Type : String
	 *
	 */

	private double scPSUState(String scPSUState) {
		// Mapping: blank or null gives -5, "enabled" gives 0, "disabled" gives 1, and any other
		// text gives -1. Matching ignores case.
		double measureValue = -5.0;

		if ((scPSUState == null) || (scPSUState.trim().length() == 0)) {
			measureValue = -5.0;
		} else if (scPSUState.equalsIgnoreCase("enabled")) {
			// Enabled
			measureValue = 0;
		} else if (scPSUState.equalsIgnoreCase("disabled")) {
			// Disabled
			measureValue = 1;
		} else {
			// unknown
			measureValue = -1;
		}

		return measureValue;
	}

}
