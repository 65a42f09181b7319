/*
 * Polls a set of access-point rows over SNMP on each computeMeasures call and reports 15 measures
 * per AP, keyed by AP name. Each poll reads one SNMP column per metric through getMeasure into
 * tables keyed by row index, joins the columns by that index into a 16-value list per AP in
 * curHash, and for APs with clients builds radio detail lines in ddHash for RZDApInfoTest_DD to
 * print. Counter-like values become rates by comparing with the previous poll's list in preHash
 * and dividing by timeSinceLastTest. The first poll, or any AP absent from the last one, reports
 * -5 for every measure, and curHash replaces preHash only after a poll that found APs.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class RZDApInfoTest extends EgSnmpGenericTest {

	/**
	 * Current poll's raw values keyed by AP name, each a 16-entry list in the order built inside
	 * computeMeasures; preHash holds the previous poll's table with the same layout.
	 */
	private Hashtable curHash = new Hashtable();
	private Hashtable preHash = new Hashtable();

	/**
	 * 1024 × 1024 = 1,048,576 bytes per megabyte, used to scale the received-byte delta.
	 */
	protected final static double BYTES_TO_MB = 1024 * 1024;

	/**
	 * Must match the length of every list passed to addNewMeasure: both the rate list and the all
	 * -5 fallback hold 15 values.
	 */
	private static final int RUCKUS_AP_MEASURE_COUNT = 15;

	/**
	 * Public so RZDApInfoTest_DD can read it: maps an AP name to its radio detail lines, each
	 * ending in fieldSep.
	 */
	public Hashtable ddHash = new Hashtable();
	public ArrayList ddList = new ArrayList();

	/**
	 * Shared by all instances and filled once through EgTesterInfo on first construction; sync0
	 * serves only as the lock object.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	
		
	/**
	 * Reads the SNMP port, version and community from the test parameters into inherited fields
	 * before any poll runs.
	 */
	public RZDApInfoTest(String args[]) {
		super(args);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpversion");
		community = getValueForParam("snmpCommunity");
		setMeasureCount(RUCKUS_AP_MEASURE_COUNT);
		isNewDynamicInfoTest = true;
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				// Checked again inside the lock so two constructors racing here load the separator
				// only once.
				if (fieldSep.length() == 0) {
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}

	}

	/**
	 * Runs a single poll with hand-built arguments and an empty parameter table; since preHash
	 * starts empty, every AP found gets the all -5 fallback.
	 */
	public static void main(String args[]) {
		String startParams[] = new String[10];
		startParams[0] = "-host";
		startParams[1] = "192.168.8.247";
		startParams[2] = "-port";
		startParams[3] = "NULL";
		startParams[4] = "-SnmpPort";
		startParams[5] = "161";
		startParams[6] = "-SnmpVersion";
		startParams[7] = "v1";
		startParams[8] = "-snmpCommunity";
		startParams[9] = "public";
		RZDApInfoTest obj = new RZDApInfoTest(startParams);
		obj.computeMeasures(new Hashtable());

	}

	/**
	 * Any exception in here ends the whole poll after logging; preHash then stays as it was,
	 * because its assignment is the last step.
	 */
	public void computeMeasures(Hashtable hash) {
		Hashtable APNameTab = new Hashtable();
		Hashtable NumOfClientsTable = new Hashtable();
		Hashtable RadioLoadingTable = new Hashtable();
		Hashtable CpuUsageTable = new Hashtable();
		Hashtable MemUsageTable = new Hashtable();
		Hashtable UplinkRateTable = new Hashtable();
		Hashtable TxDataBytesTable = new Hashtable();
		Hashtable RxDataBytesTable = new Hashtable();
		Hashtable NumOfRegisteredClientsTable = new Hashtable();
		Hashtable NumOfAssociatedClientsTable = new Hashtable();
		Hashtable RadioTxRateTable = new Hashtable();
		Hashtable RadioRxRateTable = new Hashtable();
		Hashtable RxFcsTable = new Hashtable();
		Hashtable TxNoRetryTable = new Hashtable();
		Hashtable countTable = new Hashtable();
		Hashtable powerTable = new Hashtable();
		Hashtable TxNoRetryDeltaTable = new Hashtable();

		Hashtable ddNameTable = new Hashtable();
		Hashtable ddRadioTypeTable = new Hashtable();

	
		try {

			// Each call returns a table from row index to value text; if the SNMP command fails
			// the table is empty, every lookup in that column gives null, and getValue turns that
			// into -5.
			APNameTab = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.1");
			NumOfClientsTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.13");
			RadioLoadingTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.15");
			CpuUsageTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.3");
			MemUsageTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.29");
			UplinkRateTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.27");
			TxDataBytesTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.28");
			RxDataBytesTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.25");
			NumOfRegisteredClientsTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.21");
			NumOfAssociatedClientsTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.26");
			RadioTxRateTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.22");
			RadioRxRateTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.52");
			RxFcsTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.49");
			TxNoRetryTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.51");
			countTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.48");
			powerTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.61");
			TxNoRetryDeltaTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.62");

			// These two columns are indexed separately from the AP rows and are matched to an AP
			// later by name, not by index.
			ddNameTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.1");
			ddRadioTypeTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.2.1.3"); 
			
			// a fresh table per poll keeps preHash holding the previous poll's values
			curHash = new Hashtable();

			Enumeration e1 = APNameTab.keys();

			String nKey = "";
			String apName = "";
			String apNumofClientsOutput = "";
			String RadioLoadingOutput = "";
			String CpuUsageOutput = "";
			String MemUsageOutput = "";

			String UplinkRateOutput = "";
			String TxDataBytesOutput = "";
			String RxDataBytesOutput = "";
			String NumOfRegisteredClientsOutput = "";
			String NumofAssociatedClients = "";
			String RadioTxRateOutput = "";
			String RadioRxRateOutput = "";
			String RxFcsOutput = "";
			String TxNoRetryOutput = "";
			String countOutput = "";
			String powerOutput = "";
			String TxNoRetryDetaOutput = "";

			String ddName = "";
			String ddRadio = "";
			
			double noOfClients = -5;

			double cpuUsage = -5;
			double memUsage = -5;
			double radioLoading = -5;

			double uplinkRate = -5;

			double txDataBytes = -5;
			double rxDataBytes = -5;
			double numOfRegisteredClients = -5;
			double numofAssociatedClients = -5;
			double radioTxRate = -5;
			double radioRxRate = -5;
			double rxFcs = -5;
			double txNoRetry = -5;

			double ifmIfUp = -5;
			double power = -5;
			double TxNoRetryDeta = -5;

			while (e1.hasMoreElements()) {

				// The same row index picks this AP's cell from every column table.
				nKey = (String) e1.nextElement();
				apName = (String) APNameTab.get(nKey);
				apNumofClientsOutput = (String) NumOfClientsTable.get(nKey);
				RadioLoadingOutput = (String) RadioLoadingTable.get(nKey);
				CpuUsageOutput = (String) CpuUsageTable.get(nKey);
				MemUsageOutput = (String) MemUsageTable.get(nKey);

				UplinkRateOutput = (String) UplinkRateTable.get(nKey);
				TxDataBytesOutput = (String) TxDataBytesTable.get(nKey);
				RxDataBytesOutput = (String) RxDataBytesTable.get(nKey);
				NumOfRegisteredClientsOutput = (String) NumOfRegisteredClientsTable.get(nKey);
				NumofAssociatedClients = (String) NumOfAssociatedClientsTable.get(nKey);
				RadioTxRateOutput = (String) RadioTxRateTable.get(nKey);
				RadioRxRateOutput = (String) RadioRxRateTable.get(nKey);
				RxFcsOutput = (String) RxFcsTable.get(nKey);
				TxNoRetryOutput = (String) TxNoRetryTable.get(nKey);
				countOutput = (String) countTable.get(nKey);
				powerOutput = (String) powerTable.get(nKey);
				TxNoRetryDetaOutput = (String) TxNoRetryDeltaTable.get(nKey);

				// Missing, blank or unparsable cells become -5 here.
				noOfClients = getValue(apNumofClientsOutput);
				cpuUsage = getValue(CpuUsageOutput);
				memUsage = getValue(MemUsageOutput);
				radioLoading = getValue(RadioLoadingOutput);

				uplinkRate = getValue(UplinkRateOutput);

				txDataBytes = getValue(TxDataBytesOutput);
				rxDataBytes = getValue(RxDataBytesOutput);
				numOfRegisteredClients = getValue(NumOfRegisteredClientsOutput);
				numofAssociatedClients = getValue(NumofAssociatedClients);
				radioTxRate = getValue(RadioTxRateOutput);
				radioRxRate = getValue(RadioRxRateOutput);

				rxFcs = getValue(RxFcsOutput);		
				txNoRetry = getValue(TxNoRetryOutput);

				ifmIfUp = getValue(countOutput);
				power = getValue(powerOutput);
				TxNoRetryDeta = getValue(TxNoRetryDetaOutput);
				
				// Positions 0 to 15 are fixed; the second pass and the next poll read them by
				// index, so this order must not change.
				ArrayList ruckusApArList = new ArrayList();
				ruckusApArList.add(new Double(noOfClients));
				ruckusApArList.add(new Double(radioLoading));

				ruckusApArList.add(new Double(cpuUsage));
				ruckusApArList.add(new Double(memUsage));

				ruckusApArList.add(new Double(uplinkRate));
				ruckusApArList.add(new Double(txDataBytes));
				ruckusApArList.add(new Double(rxDataBytes));
				ruckusApArList.add(new Double(numOfRegisteredClients));
				ruckusApArList.add(new Double(numofAssociatedClients));
				ruckusApArList.add(new Double(radioTxRate));
				ruckusApArList.add(new Double(radioRxRate));
				ruckusApArList.add(new Double(rxFcs));
				ruckusApArList.add(new Double(txNoRetry));
				ruckusApArList.add(new Double(ifmIfUp));
				ruckusApArList.add(new Double(power));
				ruckusApArList.add(new Double(TxNoRetryDeta));

				// Keyed by name rather than index, so two rows with the same name leave only the
				// one enumerated later.
				curHash.put(apName, ruckusApArList);
			}

			if (curHash != null && !curHash.isEmpty() && curHash.size() > 0) {

				e1 = curHash.keys();

				while (e1.hasMoreElements()) {

					nKey = (String) e1.nextElement();

					ArrayList curArView = (ArrayList) curHash.get(nKey);

					noOfClients = (Double) curArView.get(0);
					radioLoading = (Double) curArView.get(1);
					uplinkRate = (Double) curArView.get(4);
					txDataBytes = (Double) curArView.get(5);

					// Uses the raw current values: an uplink value of 50 over 200 transmitted
					// bytes gives 25.
					double uplinkPercentage = uplinkRate / txDataBytes * 100;

					String apData = "";
					
					
					// Detail lines are rebuilt only for APs with clients; otherwise ddHash keeps
					// whatever it last held for this name.
					if (noOfClients > 0) {

						
						// A new list each time, so the list already stored in ddHash for a
						// previous AP is left unchanged.
						ddList = new ArrayList();

						Enumeration e2 = ddNameTable.keys();

					while (e2.hasMoreElements()) {

						String ddKey = (String) e2.nextElement();

						ddName = (String) ddNameTable.get(ddKey);

						ddRadio = (String) ddRadioTypeTable.get(ddKey);
						if (ddRadio == null) {
							ddRadio = "";
						}
						
						String ddStr;

						// Radio type codes 0 to 3 get named labels; any other code is shown as
						// "Radio" plus the number. A non-numeric code is shown as "Radio" plus its
						// raw text, and a missing one as "Radio" alone.
						if(ddRadio.equalsIgnoreCase("0")){
							ddStr = "Radio11bg";
						}else if(ddRadio.equalsIgnoreCase("1")){
							ddStr = "Radio11a";
						}else if(ddRadio.equalsIgnoreCase("2")){
							ddStr = "Radio11ng";						
						}else if(ddRadio.equalsIgnoreCase("3")){
							ddStr = "Radio11na";
						}else if(ddRadio.equalsIgnoreCase("4")){
							ddStr = "Radio4";
						}else{

							try {
								// Normalises numeric text, so "05" becomes "Radio5" rather than
								// "Radio05".
								int ddRadioTypeInt = Integer.parseInt(ddRadio);

								ddStr="Radio" + ddRadioTypeInt ;						
							} catch (NumberFormatException nfe) {
								ddStr = "Radio" + ddRadio;
							}
						}
						
						StringBuffer ddApBuffer = new StringBuffer();
						// A radio of type 1 on an AP named AP1 gives "Radio11a-AP1" followed by
						// fieldSep.
						ddApBuffer.append(ddStr).append("-").append(ddName);
						ddApBuffer.append(fieldSep);
						String apData0 = ddApBuffer.toString();

						if (apData0 != null) {
							
							// Only detail rows whose name equals this AP's name are kept, so each
							// AP's list holds just its own radios.
							if(nKey.equals(ddName)){
								ddList.add(apData0);
								
							}
						}

					// Stores the same list object under the AP name on every pass, so what ends up
					// in ddHash is its content after the loop.
					ddHash.put(nKey, ddList);
						
					}
					
					

					}
				

					// Rates need a previous list for the same AP name; without one the fallback
					// reports 15 values of -5.
					if (preHash != null && !preHash.isEmpty() && preHash.size() > 0 && preHash.get(nKey) != null) {

						ArrayList preArView = (ArrayList) preHash.get(nKey);

						String ApID = "";

						double cCpuUsageNumber = (Double) curArView.get(2);
						double cMemUsageNumber = (Double) curArView.get(3);
						double cRxDataBytesNumber = (Double) curArView.get(6);
						double cNumOfRegisteredClientsNumber = (Double) curArView.get(7);
						double cNumofAssociatedClientsNumber = (Double) curArView.get(8);
						double cRadioTxRateNumber = (Double) curArView.get(9);
						double cRadioRxRateNumber = (Double) curArView.get(10);
						double cRxFcsNumber = (Double) curArView.get(11);
						double cTxNoRetryNumber = (Double) curArView.get(12);
						double cIfmIfUpNumber = (Double) curArView.get(13);
						double cPowerNumber = (Double) curArView.get(14);
						double cTxNoRetryDetaNumber = (Double) curArView.get(15);

						double pRxDataBytesNumber = (Double) preArView.get(6);
						double pNumOfRegisteredClientsNumber = (Double) preArView.get(7);
						double pNumofAssociatedClientsNumber = (Double) preArView.get(8);
						double pRadioTxRateNumber = (Double) preArView.get(9);
						double pRadioRxRateNumber = (Double) preArView.get(10);
						double pRxFcsNumber = (Double) preArView.get(11);
						double pTxNoRetryNumber = (Double) preArView.get(12);
						double pIfmIfUpNumber = (Double) preArView.get(13);
						double pPowerNumber = (Double) preArView.get(14);
						double pTxNoRetryDetaNumber = (Double) preArView.get(15);

						// A CPU reading of exactly 1 is reported as 100; other readings pass
						// through unchanged.
						if (cCpuUsageNumber == 1) {
							cCpuUsageNumber = 100;
						}

						// delta

						double deltarxDataBytes = cRxDataBytesNumber - pRxDataBytesNumber;
						double deltanoOfRegisteredClients = cNumOfRegisteredClientsNumber
								- pNumOfRegisteredClientsNumber;
						double deltanoOfAssociatedClients = cNumofAssociatedClientsNumber
								- pNumofAssociatedClientsNumber;
						double deltaradioTxRate = cRadioTxRateNumber - pRadioTxRateNumber;
						double deltaRadioRxRate = cRadioRxRateNumber - pRadioRxRateNumber;
						double deltaRxFcs = cRxFcsNumber - pRxFcsNumber;
						double deltaTxNoRetry = cTxNoRetryNumber - pTxNoRetryNumber;
						double deltacIfmIfUp = cIfmIfUpNumber - pIfmIfUpNumber;
						double deltacPower = cPowerNumber - pPowerNumber;
						double deltaTxNoRetryDeta = cTxNoRetryDetaNumber - pTxNoRetryDetaNumber;

						double rxRate = -5;
						double registeredClientsRate = -5;
						double powerRate = -5;
						double TxNoRetryDetaRate = -5;

						// A drop in the counter gives -5 instead of a negative rate; 10,485,760
						// more bytes over 10 units of timeSinceLastTest gives 10 MB / 10 = 1.0.
						if (deltarxDataBytes < 0) {
							rxRate = -5;
						} else {
							rxRate = deltarxDataBytes / BYTES_TO_MB;
							rxRate = rxRate / timeSinceLastTest;
						}

						if (deltanoOfRegisteredClients < 0) {
							registeredClientsRate = -5;
						} else {
							// Client counts are not scaled like byte counts, so a gain of 1
							// client in 1 second gives 1.0.
							registeredClientsRate = deltanoOfRegisteredClients;
							registeredClientsRate = registeredClientsRate / timeSinceLastTest;
						}

						if (deltacPower < 0) {
							powerRate = -5;
						} else {
							// Scaled by 1024 rather than by BYTES_TO_MB: a rise of 20480 over 10
							// gives 2.0.
							powerRate = deltacPower / 1024 / timeSinceLastTest;
						}

						if (deltaTxNoRetryDeta < 0) {
							TxNoRetryDetaRate = -5;
						} else {
							TxNoRetryDetaRate = deltaTxNoRetryDeta / 1024 / timeSinceLastTest;
						}

						// These rates have no negative check, so a value that fell since the last
						// poll gives a negative rate.
						double associatedClientsRate = deltanoOfAssociatedClients / timeSinceLastTest;
						double radioTxRateDelta = deltaradioTxRate / timeSinceLastTest;
						double radioRxRateDelta = deltaRadioRxRate / timeSinceLastTest;
						double rxFcsDeltaRate = deltaRxFcs / timeSinceLastTest;
						double TxNoRetryDetaTableRate = deltaTxNoRetry / timeSinceLastTest;
						double ifmIfUpRate = deltacIfmIfUp / timeSinceLastTest;

						// Output order is client count, radio loading, CPU, memory, uplink
						// percentage, then the ten rates; it must keep 15 entries to match
						// setMeasureCount.
						ArrayList deltaApArList = new ArrayList();

						deltaApArList.add(new Double(noOfClients));
						deltaApArList.add(new Double(radioLoading));
						deltaApArList.add(new Double(cCpuUsageNumber));
						deltaApArList.add(new Double(cMemUsageNumber));

						deltaApArList.add(new Double(uplinkPercentage));
						// Position 5 carries the change in list entry 15, while position 13
						// carries the change in entry 12.
						deltaApArList.add(new Double(TxNoRetryDetaRate));
						deltaApArList.add(new Double(powerRate));
						deltaApArList.add(new Double(rxRate));
						deltaApArList.add(new Double(registeredClientsRate));
						deltaApArList.add(new Double(associatedClientsRate));
						deltaApArList.add(new Double(radioTxRateDelta));
						deltaApArList.add(new Double(radioRxRateDelta));
						deltaApArList.add(new Double(rxFcsDeltaRate));
						deltaApArList.add(new Double(TxNoRetryDetaTableRate));
						deltaApArList.add(new Double(ifmIfUpRate));
						addNewMeasure(nKey, deltaApArList);

					} else {
						// Same size as the normal list, so the measure count still matches.
						ArrayList arv = new ArrayList();
						for (int i = 0; i < 15; i++) {

							arv.add(new Double(-5));
						}
						addNewMeasure(nKey, arv);

					}
				}

				// Becomes the baseline for the next poll; skipped when this poll found no APs, so
				// the older baseline stays.
				preHash = curHash;

			}

		} 
		
		catch (Exception e) {
			logToErrorFile("Error :", entity + "error occured in computeMeasure", e.toString());
			e.printStackTrace();
		}
	
	
	}

	/**
	 * Double.parseDouble ignores surrounding whitespace, so " 12.5 " gives 12.5, while null, blank
	 * text or text like "abc" gives -5.
	 */
	private double getValue(String s) {
		double d = -5;
		try {
			if (s != null && s.trim().length() > 0) {
				d = Double.parseDouble(s);
			} else {
				d = -5;
			}
		} catch (Exception e) {
			e.printStackTrace();
			d = -5;
		}
		return d;
	}

	public Hashtable getMeasure(String str) {
		// After a successful command the inherited lhs and rhs arrays are read as name and value
		// pairs by position; a failed command leaves the table empty.
		boolean flag = runSnmpCmdForOid(str);
		String name = "";
		String value = "";
		Hashtable resultTable = new Hashtable();

		try {
			if (flag) {
				for (int h = 0; h < lhs.length; h++) {
					// Names starting with a dot are skipped; the rest become keys, and a later
					// duplicate name overwrites an earlier one.
					if (!lhs[h].startsWith(".")) {

						// Hashtable rejects a null value, so a null in rhs raises an exception
						// that the catch logs, and the entries added so far are returned.
						resultTable.put(lhs[h], rhs[h]);
					}
				}

			}
		} catch (Exception e) {
			logToErrorFile("Error :",
					entity + "error occured in getMeasure", e.toString());
			e.printStackTrace();
		}

		return resultTable;
	}

}
