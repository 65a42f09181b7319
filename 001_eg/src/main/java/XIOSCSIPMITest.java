import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Reports the IPMI link and port states per storage controller. It keeps the connection error
 * reason as drill-down text, but only when the link is faulty.
 */
public class XIOSCSIPMITest extends XtremIOBase {
	private static final int XTREM_IO_SC_IPMI_MEASURE_COUNT = 2;
	public Hashtable xioSCIPMIDDHashtable = new Hashtable();
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	public XIOSCSIPMITest(String[] args) {
		super(args);
		try {

			setMeasureCount(XTREM_IO_SC_IPMI_MEASURE_COUNT);

			// Same one-time, double-checked separator load as in the PSU test. The separator is
			// held statically per class.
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
		printOut("SC IPMI  :" + allSCNodeHashT, debug);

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
			printOut("SC IPMI Name  :" + storageControllerName + " href  :"
					+ storageControllerHref);
			// Collect the SC IPMI JSON data
			ArrayList allMeasureArrayList = scIPMIdata(storageControllerHref);

			ArrayList measureArrayList = new ArrayList();
			ArrayList ddArrayList = new ArrayList();

			// Collect Measures and populate in Arraylist
			if ((allMeasureArrayList != null)
					&& (!allMeasureArrayList.isEmpty())
					&& (allMeasureArrayList.size() > 0)) {

				for (int measureCount = 0; measureCount < XTREM_IO_SC_IPMI_MEASURE_COUNT; measureCount++) {
					measureArrayList.add((Double) allMeasureArrayList
							.get(measureCount));
				}

				// Index 2 is "-" unless the link state is above 0, so healthy or unknown links
				// store no drill-down entry. Any entry from an earlier run stays until freeTest.
				String ddStr = (String) allMeasureArrayList.get(2);

				if (!(ddStr == null || ddStr.equalsIgnoreCase("-"))) {
					ddArrayList.add(ddStr);
					xioSCIPMIDDHashtable.put(storageControllerName,
							ddArrayList);

					printOut("SC IPMI Name  :" + storageControllerName
							+ " ddArrayList  :" + ddArrayList, true);
				}

				printOut("SC IPMI Name  :" + storageControllerName
						+ " measureArrayList  :" + measureArrayList, true);

				if (!debugMode) {
					addNewMeasure(storageControllerName, measureArrayList);
				}

				continue;
			}

			// JSON data is not available or not obtained. So populate default
			// values
			measureArrayList = new ArrayList();
			for (int measureCount = 0; measureCount < XTREM_IO_SC_IPMI_MEASURE_COUNT; measureCount++) {
				measureArrayList
						.add(new Double(-5.0));
			}
			if (!debugMode) {
				addNewMeasure(storageControllerName, measureArrayList);
			}
			printOut("SC IPMI Name  :" + storageControllerName
					+ " measureArrayList(Passing defaultvalues) :"
					+ measureArrayList, true);

		}
	}

	public void freeTest() {
		this.xioSCIPMIDDHashtable = new Hashtable();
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

		XIOSCSIPMITest test = new XIOSCSIPMITest(argv);
		test.debugComputeMeasures(new Hashtable(), true);
	}

	/**
	 * Method name : scIPMIdata Description :
	 *
	 * @param probeUrl
	 *            Type : String
	 *
	 */
	private ArrayList scIPMIdata(String probeUrl) {

		ArrayList allMeasureArrayList = new ArrayList(); // Arraylist to return

		// Collect data from the xtremio API for SC IPMI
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
			// If parsing fails, an empty list is returned so the caller reports default values.
			jsonObject = (JSONObject) jsonParser.parse(getDATAfromURLOutput);
		} catch (ParseException exception) {
			// use default values
			exception.printStackTrace();
			return allMeasureArrayList;
		}

		/*
		 * { "content" : { "ipmi-conn-error-reason" : "ipmi status check io
		 * failure exception",
		 * "dedicated-ipmi-link-conn-state":"ok?invalid_wiring/disconnected",
		 * "dedicated-ipmi-port-state" : "up?down" }}
		 */

		// Parse the JSON
		JSONObject jsonObject2 = (JSONObject) jsonObject.get("content");

		String ilmpiLinkStateTemp = (String) jsonObject2
				.get("dedicated-ipmi-link-conn-state");

		// 0 - ok , 1 - invalid_wiring, 2 - disconnected , -1 - unknown , -5 -
		// unavailable
		double ilmpiLinkState = this
				.ipmiLinkConnectionState(ilmpiLinkStateTemp);

		allMeasureArrayList.add(new Double(ilmpiLinkState));

		ilmpiLinkStateTemp = (String) jsonObject2.get("dedicated-ipmi-port-state");

		// 0 - up , 1- down , -1 - unknown , -5 unavailable
		double ipmiPortState = this.ipmiPortState(ilmpiLinkStateTemp);

		allMeasureArrayList.add(new Double(ipmiPortState));

		// Error reason
		String connErrorReason = (String) jsonObject2
				.get("ipmi-conn-error-reason");

		if (connErrorReason == null || connErrorReason.trim().length() == 0
				|| connErrorReason.equalsIgnoreCase("null")) {
			connErrorReason = "-";
		}

		printOut("IPMI connection error reason : " + connErrorReason);

		StringBuffer sBuffer = new StringBuffer();

		sBuffer.append(connErrorReason);
		String concatenatedStrFRU = "";

		String ddStr = sBuffer.toString();

		// if link state measure is above 0 , then report ddstr , else send "-"
		if (ilmpiLinkState > 0) {
			allMeasureArrayList.add(ddStr);
		} else {
			allMeasureArrayList.add("-");
		}

		return allMeasureArrayList;

	}

	/**
	 * Method name : ipmiLinkConnectionState
	 * Description : Method to identify IPMI link connection state
	 *
	 * @param ipmiLinkConnState Type : String
	 *
	 */
	private double ipmiLinkConnectionState(String ipmiLinkConnState) {
		// Mapping: blank gives -5, "ok" gives 0, "invalid_wiring" gives 1, "disconnected" gives 2,
		// and any other text gives -1.
		double measureValue = -5.0;

		if ((ipmiLinkConnState == null) || (ipmiLinkConnState.trim().length() == 0)) {
			measureValue = -5.0;
		} else if (ipmiLinkConnState.equalsIgnoreCase("ok")) {
			// Ok
			measureValue = 0;
		} else if (ipmiLinkConnState.equalsIgnoreCase("invalid_wiring")) {
			// invalid wiring
			measureValue = 1;
		} else if (ipmiLinkConnState.equalsIgnoreCase("disconnected")) {
			// disconnected
			measureValue = 2;
		} else {
			// unknown
			measureValue = -1;
		}

		return measureValue;
	}

	/**
	 * Method name : ipmiPortState
	 * Description : Method to identify IPMI port state
	 *
	 * @param ipmiPortState Type : String
	 *
	 */
	private double ipmiPortState(String ipmiPortState) {
		// Mapping: blank gives -5, "up" gives 0, "down" gives 1, and other text gives -1. Matching
		// ignores case.
		double measureValue = -5.0;

		if ((ipmiPortState == null) || (ipmiPortState.trim().length() == 0)) {
			measureValue = -5.0;
		} else if (ipmiPortState.equalsIgnoreCase("up")) {
			// Up
			measureValue = 0;
		} else if (ipmiPortState.equalsIgnoreCase("down")) {
			// down
			measureValue = 1;
		} else {
			// unknown
			measureValue = -1;
		}

		return measureValue;
	}

}
