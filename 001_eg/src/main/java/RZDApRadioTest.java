/*
 * Polls a per-radio SNMP table column by column, joins the columns on their shared row index and
 * reports per-radio rates between two consecutive polls. computeMeasures calls getMeasure once per
 * OID and turns each raw string into a number with getValue. It stores a 13-value list per radio
 * in curHash, under a label built from the type and name columns. Each list is compared with the
 * one preHash kept under the same label from the previous call, 13 values per radio go to
 * addNewMeasure, and curHash then becomes preHash. So the first call reports only -5 values, and
 * rates start with the second call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class RZDApRadioTest extends EgSnmpGenericTest {

	/**
	 * Lists built by the current call, keyed by radio label; after reporting they are moved into
	 * preHash.
	 */
	Hashtable curHash = new Hashtable();
	/**
	 * Lists from the previous call that read at least one row, used as the baseline for the
	 * deltas; it starts empty, so no radio has a baseline on the first call.
	 */
	Hashtable preHash = new Hashtable();

	/**
	 * Divisor of 1048576 (1024 × 1024), applied to the deltas at list indexes 3 and 4 before they
	 * are turned into rates.
	 */
	protected static final double BYTES_TO_MB = 1024 * 1024;

	/**
	 * Number of values reported per radio; the normal path (11 rates plus rssi and performance)
	 * and the -5 fallback both produce exactly this many, and it is passed to setMeasureCount.
	 */
	private static final int RUCKUS_APRadio_MEASURE_COUNT = 13;

	/**
	 * After the superclass has processed the arguments, reads the SNMP port, version and community
	 * from the parameters named snmpPort, snmpversion and snmpCommunity.
	 */
	public RZDApRadioTest(String[] args) {
		super(args);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpversion");
		community = getValueForParam("snmpCommunity");
		setMeasureCount(RUCKUS_APRadio_MEASURE_COUNT);
		isNewDynamicInfoTest = true;
	}

	/**
	 * Runs one poll with a fixed argument set and an empty parameter table; since preHash starts
	 * empty, this single run reports -5 for every value.
	 */
	public static void main(String[] argv) {

		String cmdArgs[] = { "-host", "192.168.8.247", "-port", "NULL", "-snmpVersion",
				"v1", "-snmpPort", "161", "-snmpCommunity", "public", };
		RZDApRadioTest dsnmp = new RZDApRadioTest(cmdArgs);
		Hashtable measureHash = new Hashtable();
		dsnmp.computeMeasures(measureHash);

	}

	/**
	 * params is not read. Any exception in the polling or delta steps is logged and printed, and
	 * the call returns without moving curHash into preHash.
	 */
	public void computeMeasures(Hashtable params) {

		try {
			Hashtable radioTypeTable = null;
			Hashtable radioNameTable = null;
			Hashtable radioTxPktTable = null;
			Hashtable radioTxByteTable = null;
			Hashtable radioRxRetryTable = null;
			Hashtable radioRxByteTable = null;
			Hashtable radioRxTable = null;
			Hashtable radioRxDropTable = null;
			Hashtable radioTxDropTable = null;
			Hashtable radioRssiTable = null;
			Hashtable radioAliveTable = null;
			Hashtable radioPerfTable = null;
			Hashtable radioTXRetryTable = null;
			Hashtable radioCountersTable = null;
			Hashtable radioChannelTable = null;

			// RadioTypeTable

			radioTypeTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.3");
			// The name column is combined with the type column to form the label that keys each
			// radio in curHash and preHash.
			radioNameTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.1");

			// RadioTxFramesTable
			radioTxPktTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.40");

			// RadioTxBytesTable
			radioTxByteTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.13");

			// RadioRxRetriesTable
			radioRxRetryTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.10");

			// RadioRxBytesTable
			radioRxByteTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.14");

			// RadioRxFramesTable
			radioRxTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.11");

			// RadioRxDroppedTable
			radioRxDropTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.15");

			// RadioTxDroppedTable
			radioTxDropTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.12");

			// RadioRssiTable
			radioRssiTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.16");

			// RadioAliveTable
			radioAliveTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.17");

			// RadioPerfTable
			radioPerfTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.27");

			// RadioTxRetriesTable
			radioTXRetryTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.28");

			// wlan txallcounters table
			radioCountersTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.5");

			// ruckusWLanChannelTable
			radioChannelTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.18");

			// Rows are driven only by the keys of the type column. A key missing from another
			// column yields null there, which getValue turns into -5, and a missing name becomes
			// the text "null" in the label. Because getMeasure returns an empty table on failure,
			// a failed type query makes this loop do nothing.
			for (Enumeration e = radioTypeTable.keys(); e.hasMoreElements();) {

				String key = (String) e.nextElement();
				String type = (String) radioTypeTable.get(key);
				String name = (String) radioNameTable.get(key);
				String txPktsStr = (String) radioTxPktTable.get(key);
				String txByteStr = (String) radioTxByteTable.get(key);
				String retryRxStr = (String) radioRxRetryTable.get(key);
				String rxByteStr = (String) radioRxByteTable.get(key);
				String rxPktStr = (String) radioRxTable.get(key);
				String rxDropStr = (String) radioRxDropTable.get(key);
				String txDropStr = (String) radioTxDropTable.get(key);
				String rssiStr = (String) radioRssiTable.get(key);
				String aliveStr = (String) radioAliveTable.get(key);
				String perfStr = (String) radioPerfTable.get(key);
				String retryTxStr = (String) radioTXRetryTable.get(key);
				String countersStr = (String) radioCountersTable.get(key);
				String CurrentChannelStr = (String) radioChannelTable.get(key);
				

				// type is never null here, because its key came from the type table itself and a
				// Hashtable holds no null values, so trim cannot fail.
				type = type.trim();
				
				// Each value starts at -5, the marker used throughout for unavailable; getValue
				// also returns -5 for null, blank or unparseable input.
				double typeDbl = -5;
				double txPktsDbl = -5;
				double txByteDbl = -5;
				double retryRxDbl = -5;
				double rxByteDbl = -5;
				double rxPktDbl = -5;
				double rxDropDbl = -5;
				double txDropDbl = -5;
				double rssiDbl = -5;
				double aliveDbl = -5;
				double perfDbl = -5;
				double retryTxDbl = -5;
				double countersDbl = -5;
				double CurrentChannelDbl = -5;

				typeDbl = getValue(type);
				txPktsDbl = getValue(txPktsStr);
				txByteDbl = getValue(txByteStr);
				retryRxDbl = getValue(retryRxStr);
				rxByteDbl = getValue(rxByteStr);
				rxPktDbl = getValue(rxPktStr);
				rxDropDbl = getValue(rxDropStr);
				txDropDbl = getValue(txDropStr);
				rssiDbl = getValue(rssiStr);
				aliveDbl = getValue(aliveStr);
				perfDbl = getValue(perfStr);
				retryTxDbl = getValue(retryTxStr);
				countersDbl = getValue(countersStr);
				CurrentChannelDbl = getValue(CurrentChannelStr);


				// The list order fixes the indexes the delta loop reads: 0 to 6 come from the tx
				// packet, tx byte, rx retry, rx byte, rx frame, rx drop and tx drop columns; 7 is
				// rssi, 8 alive, 9 perf, 10 tx retry, 11 the counters column and 12 the channel
				// column.
				ArrayList metricList = new ArrayList();
				metricList.add(new Double(txPktsDbl));
				metricList.add(new Double(txByteDbl));
				metricList.add(new Double(retryRxDbl));
				metricList.add(new Double(rxByteDbl));
				metricList.add(new Double(rxPktDbl));
				metricList.add(new Double(rxDropDbl));
				metricList.add(new Double(txDropDbl));
				metricList.add(new Double(rssiDbl));
				metricList.add(new Double(aliveDbl));
				metricList.add(new Double(perfDbl));
				metricList.add(new Double(retryTxDbl));
				metricList.add(new Double(countersDbl));
				metricList.add(new Double(CurrentChannelDbl));

				/* retrieving the type of radio. All the metrics belong to the
				 * same AP have same type so no need to add typeDbl to metric
				 * List */
				String typeRadioStr = null;
				// Type codes 0 to 3 map to fixed prefixes. Any other code falls through to "Radio"
				// plus the double's text: code 7 gives "Radio7.0", and an unreadable type gives
				// "Radio-5.0".
				if (typeDbl == 0) {
					typeRadioStr = "Radio11bg";
				} else if (typeDbl == 1) {
					typeRadioStr = "Radio11a";

				} else if (typeDbl == 2) {
					typeRadioStr = "Radio11ng";
				} else if (typeDbl == 3) {
					typeRadioStr = "Radio11na";
				} else {
					typeRadioStr = "Radio" + typeDbl;
				}
				// With type 1 and name wifi0 the label is "Radio11a-wifi0". Two rows with the same
				// type and name share a label, and the later row overwrites the earlier one in
				// curHash.
				name = typeRadioStr + "-" + name;

				curHash.put(name, metricList);

			}

			 // The isEmpty and size checks test the same thing. When no rows were read, both state
			 // tables are left as they were, so the previous baseline survives an empty poll.
			 if (curHash != null && !(curHash.isEmpty())
			 && curHash.size() > 0) {

			 for (Enumeration e = curHash.keys(); e.hasMoreElements();) {

			 String radioname = e.nextElement().toString();

			 ArrayList curMetrics = (ArrayList) curHash.get(radioname);

			 // rssi is passed through unchanged as the twelfth output value, while the value at
			 // index 9 also goes through the delta step below.
			 double rssi = ((Double) curMetrics.get(7)).doubleValue();
			 double perf = ((Double) curMetrics.get(9)).doubleValue();
			 // Reported as 1 only when the raw value at index 9 is exactly 1, otherwise 0.
			 double performance = (perf == 1) ? 1 : 0;

			 /* these are current vales at the current moment */

			 double RuckusRxPktDbl			= ((Double) curMetrics.get(0)).doubleValue();
			 // Each index refers to the column placed at that position when metricList was built
			 // above.
			 double RuckusTxPktDbl			= ((Double) curMetrics.get(1)).doubleValue();
			 double RuckusRxByteDbl			= ((Double) curMetrics.get(2)).doubleValue();
			 double RuckusTxByteDbl			= ((Double) curMetrics.get(3)).doubleValue();
			 double RuckusRxDropPktDbl		= ((Double) curMetrics.get(4)).doubleValue();
			 double RuckusTxDropPktDbl		= ((Double) curMetrics.get(5)).doubleValue();
			 double RuckusRxQueueDropPktDbl = ((Double) curMetrics.get(6)).doubleValue();
			 double RuckusTxRetryPktDbl		= ((Double) curMetrics.get(7)).doubleValue();
			 double RuckusRxRetryPktDbl		= ((Double) curMetrics.get(8)).doubleValue();
			 double RuckusTxDataDbl			= ((Double) curMetrics.get(9)).doubleValue();
			 double RuckusRxDataDbl			= ((Double) curMetrics.get(10)).doubleValue();

				/* these are the previous vales at the previous moment */
				if (preHash != null && !(preHash.isEmpty()) && preHash.size() > 0
						&& preHash.get(radioname) != null) {

					ArrayList prevMetrics = (ArrayList) preHash.get(radioname);
					// The previous list holds Doubles, so converting through toString and parsing
					// again gives back the same number.
					double preRuckusRxPktDbl = (new Double((prevMetrics.get(0)).toString())).doubleValue();

					double preRuckusTxPktDbl = (new Double(	(prevMetrics.get(1)).toString())).doubleValue();
					double preRuckusRxByteDbl = (new Double((prevMetrics.get(2)).toString())).doubleValue();
					double preRuckusTxByteDbl = (new Double((prevMetrics.get(3)).toString())).doubleValue();
					double preRuckusRxDropPktDbl = (new Double((prevMetrics .get(4)).toString())).doubleValue();
					double preRuckusTxDropPktDbl = (new Double((prevMetrics .get(5)).toString())).doubleValue();
					double preRuckusRxQueueDropPktDbl = (new Double((prevMetrics .get(6)).toString())).doubleValue();
					double preRuckusTxRetryPktDbl = (new Double((prevMetrics .get(7)).toString())).doubleValue();
					double preRuckusRxRetryPktDbl = (new Double((prevMetrics .get(8)).toString())).doubleValue();
					double preRuckusTxDataDbl = (new Double((prevMetrics .get(9)).toString())).doubleValue();
					double preRuckusRxDataDbl = (new Double((prevMetrics .get(10)).toString())).doubleValue();

					// Raw deltas between the two polls for list indexes 0 to 10, taken as current
					// minus previous for the same label.
					double RuckusRxPktDif				= RuckusRxPktDbl 				- preRuckusRxPktDbl;
					double RuckusTxPktDif				= RuckusTxPktDbl 				- preRuckusTxPktDbl;
					double RuckusRxByteDif				= RuckusRxByteDbl 				- preRuckusRxByteDbl;
					double RuckusTxByteDif				= RuckusTxByteDbl 				- preRuckusTxByteDbl;
					
					double RuckusRxDropPktDif			= RuckusRxDropPktDbl 			- preRuckusRxDropPktDbl;
					double RuckusTxDropPktDif			= RuckusTxDropPktDbl 			- preRuckusTxDropPktDbl;
					double RuckusRxQueueDropPktDif		= RuckusRxQueueDropPktDbl 		- preRuckusRxQueueDropPktDbl;
					double RuckusTxRetryPktDif			= RuckusTxRetryPktDbl 			- preRuckusTxRetryPktDbl;
					
					double RuckusRxRetryPktDif			= RuckusRxRetryPktDbl 			- preRuckusRxRetryPktDbl;
					double RuckusTxDataPktDif			= RuckusTxDataDbl 				- preRuckusTxDataDbl;
					double RuckusRxDataPktDif			= RuckusRxDataDbl 				- preRuckusRxDataDbl;

					/* converting the delta bytes present to mb */

					RuckusTxByteDif = (RuckusTxByteDif < 0) ? -5 : RuckusTxByteDif	/ BYTES_TO_MB;
					// Together with the line above, this replaces a negative delta at index 3 or 4
					// with -5 and otherwise divides it by 1048576, e.g. 20971520 - 10485760 =
					// 10485760 becomes 10.0.
					RuckusRxDropPktDif = (RuckusRxDropPktDif < 0) ? -5 : RuckusRxDropPktDif	/ BYTES_TO_MB;

					// Both converted values are then divided by timeSinceLastTest; the example
					// 10.0 with a timeSinceLastTest of 5 reports 2.0.
					RuckusTxByteDif = RuckusTxByteDif / timeSinceLastTest;
					RuckusRxDropPktDif = RuckusRxDropPktDif / timeSinceLastTest;

					/* dividing delta Of the following measure by timeSinceLastTest */
					RuckusRxPktDif				= RuckusRxPktDif				/ timeSinceLastTest;
					// The remaining nine deltas are divided by timeSinceLastTest directly, with no
					// unit change, so a counter that went down gives a negative rate here.
					RuckusTxPktDif				= RuckusTxPktDif				/ timeSinceLastTest;
					RuckusRxByteDif				= RuckusRxByteDif 				/ timeSinceLastTest;

					RuckusTxDropPktDif			= RuckusTxDropPktDif 			/ timeSinceLastTest;
			
					RuckusRxQueueDropPktDif		= RuckusRxQueueDropPktDif 		/ timeSinceLastTest;
					RuckusTxRetryPktDif			= RuckusTxRetryPktDif 			/ timeSinceLastTest;

					RuckusRxRetryPktDif			= RuckusRxRetryPktDif 			/ timeSinceLastTest;
					RuckusTxDataPktDif			= RuckusTxDataPktDif 			/ timeSinceLastTest;
					RuckusRxDataPktDif			= RuckusRxDataPktDif 			/ timeSinceLastTest;


					/* to add values to newmetrics */

					ArrayList newmetrics = new ArrayList();
					// Output order is the eleven rates for indexes 0 to 10, then rssi and the 0/1
					// performance flag: 13 values, matching RUCKUS_APRadio_MEASURE_COUNT.
					newmetrics.add(new Double(RuckusRxPktDif	));
					newmetrics.add(new Double(RuckusTxPktDif	));
					newmetrics.add(new Double(RuckusRxByteDif	));
					newmetrics.add(new Double(RuckusTxByteDif	));
					newmetrics.add(new Double(RuckusRxDropPktDif));
					
					newmetrics.add(new Double(RuckusTxDropPktDif));
					newmetrics.add(new Double(RuckusRxQueueDropPktDif));
					
					newmetrics.add(new Double(RuckusTxRetryPktDif	));
					newmetrics.add(new Double(RuckusRxRetryPktDif	));
					newmetrics.add(new Double(RuckusTxDataPktDif	));
					newmetrics.add(new Double(RuckusRxDataPktDif	));
					
					newmetrics.add(new Double(rssi			));
					newmetrics.add(new Double(performance	));
					// Reported under the radio label, so a radio is tracked across polls only
					// while its type and name stay the same.
					addNewMeasure(radioname, newmetrics);

				} // end if of prevMetrics
				else {

					/* display NA */

					ArrayList defalutmetrics = new ArrayList();
					// When this label has no baseline (the first call, or a radio new since the
					// last poll), it gets 13 values of -5 instead of rates.
					for (int i = 0; i < RUCKUS_APRadio_MEASURE_COUNT; i++) 
					{
						defalutmetrics.add(new Double((-5)));
					}
					addNewMeasure(radioname, defalutmetrics);

				}// end else

			} // end radioname;
			// The whole table is replaced, not merged, so a radio missing from this poll has no
			// baseline and reports -5 on the poll where it returns.
			preHash = curHash;
			curHash = new Hashtable();

		} // end if curHash != null
		} catch (Exception ie) {
			logToErrorFile("Error :", entity	+ "error occured in computeMeasure", ie.toString());
			ie.printStackTrace();
		}
	}

	/**
	 * Returns the parsed number, or -5 for null, blank or unparseable text, printing the parse
	 * exception's stack trace in the last case. A real reading of -5 therefore looks the same as a
	 * missing one.
	 */
	private double getValue(String measureStr) {
		double measureDbl = -5;
		try {
			if (measureStr == null || measureStr.trim().length() <= 0) {
				measureDbl = -5;
			} else {
				measureDbl = Double.parseDouble(measureStr);
			}
		} catch (Exception ie) {
			measureDbl = -5;
			ie.printStackTrace();
		}
		return measureDbl;
	}

	/**
	 * Runs the SNMP query, then copies the inherited parallel arrays lhs and rhs into a table
	 * mapping each lhs entry to its rhs entry, skipping lhs entries that begin with "." A failed
	 * query or an exception leaves the table empty, and null is never returned.
	 */
	public Hashtable getMeasure(String query) {
		boolean isSuccess = false;
		String measureStr = "";
		String cStr = "";
		Hashtable map = new Hashtable();
		isSuccess = runSnmpCmdForOid(query);
		try {
			if (isSuccess) {
				for (int i = 0; i < lhs.length; i++) {
					if (!lhs[i].startsWith(".")) {
						map.put(lhs[i], rhs[i]);
					}
				}
			}
		} catch (Exception e) {
			logToErrorFile("Error :", entity + "error occured in getMeasure",
					e.toString());
			e.printStackTrace();
		}
		return map;

	}

}
