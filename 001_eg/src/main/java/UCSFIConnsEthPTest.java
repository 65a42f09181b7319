/*
 * Turns per-port Ethernet records for the current reportingName into dashboard detail rows and
 * per-run measures. Each computeMeasures call first runs collectMetrics, then reads the port,
 * transmit and receive lists for reportingName from inherited hashes and converts each one with
 * getValueAsHashtable. For each port that has an ifRole, it stores eight detail strings in
 * ethPortsDDHash under a display key and passes 15 values to addNewMeasure. The raw counters are
 * kept in prevValueHash so the next call can report differences. UCSFIConnsEthPTest_DD reads
 * ethPortsDDHash by that same display key, so both must agree on the key format and the field
 * order.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSFIConnsEthPTest extends UCSTestBase {

    /**
     * Maps display key to portId, slotId, ifType, ifRole, transport, type, mac and mode, in that
     * index order, with "-" for any missing field; UCSFIConnsEthPTest_DD reads it by index, so the
     * order must not change on one side only.
     */
    public Hashtable ethPortsDDHash = new Hashtable();
    /**
     * Maps display key to the 12 raw counters from the last completed run, receive then transmit;
     * it is replaced as a whole at the end of each run, so a port absent from one run has no
     * baseline in the next.
     */
    private Hashtable prevValueHash = new Hashtable();
    /**
     * When false, ports whose admin state converts to 2.0 get operational state -5 instead of the
     * converted value.
     */
    private boolean isShowOverAllStatus = true;

    public UCSFIConnsEthPTest(String[] argv) {
	super(argv);
	setMeasureCount(measureCount);
	isNewDynamicInfoTest = true;
	String overAllStatus = getValueForParam("show_overall_status");
	// Only "false" or "no", trimmed and in any case, turn the flag off; a missing parameter or any
	// other value keeps it on.
	if(overAllStatus != null && (overAllStatus.trim().equalsIgnoreCase("false") || overAllStatus.trim().equalsIgnoreCase("no"))) {
	    isShowOverAllStatus = false;
	} else {
	    isShowOverAllStatus = true;
	}
    }
    
    public void freeTest() {
	// Drops the detail rows; the next computeMeasures builds them again.
	ethPortsDDHash = new Hashtable();
    }

    @SuppressWarnings("unchecked")
    public void computeMeasures(Hashtable params) {

	try {
	    // collectMetrics runs first, because the inherited hashes read below are expected to hold
	    // its results for reportingName.
	    collectMetrics();
	    ArrayList ethPIoInfoList = null;
	    ArrayList txstatsList = null;
	    ArrayList rxstatsList = null;
	    if (equipmentFIEthPIoHash.containsKey(reportingName)) {
		ethPIoInfoList = (ArrayList)equipmentFIEthPIoHash.get(reportingName);
	    }
	    if(equipmentFIEthTxStatsHash.containsKey(reportingName)) {
		txstatsList = (ArrayList)equipmentFIEthTxStatsHash.get(reportingName);
	    }
	    if(equipmentFIEthRxStatsHash.containsKey(reportingName)) {
		rxstatsList = (ArrayList)equipmentFIEthRxStatsHash.get(reportingName);
	    }	    

	    Hashtable ethPInfoList = null;
	    Hashtable txInfoList = null;
	    Hashtable rxInfoList = null;
	    if(ethPIoInfoList != null && ethPIoInfoList.size() > 0) {
		// The resulting tables are keyed by the port key; the stats tables use that key plus
		// "/rx-stats" or "/tx-stats", as looked up inside the loop.
		ethPInfoList = getValueAsHashtable(ethPIoInfoList);
	    }
	    if(txstatsList != null && txstatsList.size() > 0) {
		txInfoList = getValueAsHashtable(txstatsList);
	    }
	    if(rxstatsList != null && rxstatsList.size() > 0) {
		rxInfoList = getValueAsHashtable(rxstatsList);
	    }

	    // With no port data, previous counters are cleared so the next run has no baseline;
	    // ethPortsDDHash and the measures are left as they were.
	    if (ethPInfoList == null || ethPInfoList.size() == 0) {
		prevValueHash = new Hashtable();
		return;
	    }

	    Hashtable newValueHash = new Hashtable();
	    // Rebuilt on each run so that detail rows exist only for ports seen in this run.
	    ethPortsDDHash = new Hashtable();
	    String key = null;
	    // Loop through each ethernet port
	    for (Enumeration e = ethPInfoList.keys(); e.hasMoreElements(); ) {
		key = (String)e.nextElement();
		// Keys are checked before the stats lookups because those lookups append a suffix to the
		// raw key.
		if(key == null ||key.length() == 0) {
		    continue;
		}
		Hashtable ethPortInfo = (Hashtable)ethPInfoList.get(key);
		if(ethPortInfo == null || ethPortInfo.size() == 0) {
		    continue;
		}

		// Operational Parameters
		String adminState = (String)ethPortInfo.get("adminState");
		String operState = (String)ethPortInfo.get("operState");
		String operSpeed = (String)ethPortInfo.get("operSpeed");
		//dd parameters
		String portId = (String)ethPortInfo.get("portId");
		String slotId = (String)ethPortInfo.get("slotId");
		String ifType = (String)ethPortInfo.get("ifType");
		String ifRole = (String)ethPortInfo.get("ifRole");
		String transport = (String)ethPortInfo.get("transport");
		String type = (String)ethPortInfo.get("type");
		String mac = (String)ethPortInfo.get("mac");
		String mode = (String)ethPortInfo.get("mode");

		//Receive Packet stats
		String rxBroadcastPackets = "";
		String rxJumboPackets = "";
		String rxMulticastPackets = "" ;
		String rxTotalBytes = "";
		String rxTotalPackets = "" ;
		String rxUnicastPackets = "";

		// If no stats table exists for the port, the fields stay ""; if a table exists but lacks a
		// field, the field is null. Either value goes to getDoubleValue unchanged.
		if (rxInfoList != null && rxInfoList.containsKey(key + "/" + "rx-stats")) {
		    Hashtable ethPorxStatsInfo = (Hashtable)rxInfoList.get(key + "/" + "rx-stats");
		    if(ethPorxStatsInfo != null && ethPorxStatsInfo.size() > 0) {
			rxBroadcastPackets = (String)ethPorxStatsInfo.get("broadcastPackets");
			rxJumboPackets = (String)ethPorxStatsInfo.get("jumboPackets");
			rxMulticastPackets = (String)ethPorxStatsInfo.get("multicastPackets");
			rxTotalBytes = (String)ethPorxStatsInfo.get("totalBytes");
			rxTotalPackets = (String)ethPorxStatsInfo.get("totalPackets");
			rxUnicastPackets = (String)ethPorxStatsInfo.get("unicastPackets");
		    }
		}

		// Transmit Packet stats
		String txBroadcastPackets = "";
		String txJumboPackets = "";
		String txMulticastPackets = "" ;
		String txTotalBytes = "";
		String txTotalPackets = "" ;
		String txUnicastPackets = "";

		if (txInfoList != null && txInfoList.containsKey(key + "/" + "tx-stats")) {
		    Hashtable ethPortxStatsInfo = (Hashtable)txInfoList.get(key + "/" + "tx-stats");
		    if(ethPortxStatsInfo != null && ethPortxStatsInfo.size() > 0) {
			txBroadcastPackets = (String)ethPortxStatsInfo.get("broadcastPackets");
			txJumboPackets = (String)ethPortxStatsInfo.get("jumboPackets");
			txMulticastPackets = (String)ethPortxStatsInfo.get("multicastPackets");
			txTotalBytes = (String)ethPortxStatsInfo.get("totalBytes");
			txTotalPackets = (String)ethPortxStatsInfo.get("totalPackets");
			txUnicastPackets = (String)ethPortxStatsInfo.get("unicastPackets");
		    }
		}

		// Conversion of all integer values
		double dFCAdminState = getFCAdminState(adminState);
		double dOperState = getNetworkPortOperState(operState);
		double dOperSpeed = getEthPortSpeed(operSpeed);

		double dRxBroadcastPackets  = getDoubleValue(rxBroadcastPackets);
		double dRxJumboPackets = getDoubleValue(rxJumboPackets);
		double dRxMulticastPackets = getDoubleValue(rxMulticastPackets);
		double dRxTotalBytes = getDoubleValue(rxTotalBytes);
		double dRxTotalPackets = getDoubleValue(rxTotalPackets);
		double dRxUnicastPackets = getDoubleValue(rxUnicastPackets);
		double dTxBroadcastPackets = getDoubleValue(txBroadcastPackets);
		double dTxJumboPackets = getDoubleValue(txJumboPackets);
		double dTxMulticastPackets = getDoubleValue(txMulticastPackets);
		double dTxTotalBytes = getDoubleValue(txTotalBytes);
		double dTxTotalPackets = getDoubleValue(txTotalPackets);
		double dTxUnicastPackets = getDoubleValue(txUnicastPackets);

		// DD for Dashboard
		if (key.indexOf("/") > -1) {
		    key = key.substring(key.indexOf("/")+1);
		    if(key.indexOf("/switch-ether") > -1) {
			int idx = key.lastIndexOf("/switch-ether");
			String start = key.substring(0,idx);
			// 13 is the length of "/switch-ether", so end starts just after it.
			String end = key.substring(idx + 13);
			key = start +end;
		    }
		} 
		// A port with a null ifRole is skipped from here on: it gets no detail row, no measure and
		// no stored counters. A role not listed below keeps its key without a group prefix but is
		// still reported.
		if(ifRole != null) {
		    if(ifRole.equalsIgnoreCase("nas-storage")) {
			key = "Appliance Ports:" + key;
		    } else if(ifRole.equalsIgnoreCase("fcoe-storage")) {
			key = "FCoE Storage Ports:" + key;
		    } else if(ifRole.equalsIgnoreCase("server")) {
			key = "Server Ports:" + key;
		    } else if(ifRole.equalsIgnoreCase("network")) {
			key = "Uplink Ethernet Ports:" + key;
		    } else if(ifRole.equalsIgnoreCase("monitor")) {
			key = "Monitoring Ethernet Ports:" + key;
		    } else if(ifRole.equalsIgnoreCase("unknown")) {
			key = "UnConfigured Ethernet Ports:" + key;
		    }
		    // The -5 replacement is applied before the measure list is built, so it is what
		    // addNewMeasure receives as the operational state.
		    if(isShowOverAllStatus == false && dFCAdminState == 2.0) 
			dOperState = -5.0;
		    
		    ArrayList vecDDParam = new ArrayList();
		    if(portId == null || portId.length() <= 0)
			portId = "-";
		    if(slotId == null || slotId.length() <= 0)
			slotId = "-";
		    if(ifType == null || ifType.length() <= 0)
			ifType = "-";
		    if(ifRole == null || ifRole.length() <= 0)
			ifRole = "-";
		    if(transport == null || transport.length() <= 0)
			transport = "-";
		    if(type == null || type.length() <= 0)
			type = "-";
		    if(mac == null || mac.length() <= 0)
			mac = "-";
		    if(mode == null || mode.length() <= 0)
			mode = "-";
		    vecDDParam.add(portId);
		    vecDDParam.add(slotId);
		    vecDDParam.add(ifType);
		    vecDDParam.add(ifRole);
		    vecDDParam.add(transport);
		    vecDDParam.add(type);
		    vecDDParam.add(mac);
		    vecDDParam.add(mode);
		    ethPortsDDHash.put(key, vecDDParam);

		    // The order here is the order the baseline is read back by index 0 to 11 further down;
		    // changing one requires changing the other.
		    ArrayList newEntry = new ArrayList();
		    newEntry.add(new Double(dRxBroadcastPackets));
		    newEntry.add(new Double(dRxJumboPackets));
		    newEntry.add(new Double(dRxMulticastPackets));
		    newEntry.add(new Double(dRxTotalBytes));
		    newEntry.add(new Double(dRxTotalPackets));
		    newEntry.add(new Double(dRxUnicastPackets));
		    newEntry.add(new Double(dTxBroadcastPackets));
		    newEntry.add(new Double(dTxJumboPackets));
		    newEntry.add(new Double(dTxMulticastPackets));
		    newEntry.add(new Double(dTxTotalBytes));
		    newEntry.add(new Double(dTxTotalPackets));
		    newEntry.add(new Double(dTxUnicastPackets));

		    newValueHash.put(key, newEntry);

		    // Calculating the deltas
		    double dTmpRxBroadcastPackets  = -1;
		    double dTmpRxJumboPackets = -1;
		    double dTmpRxMulticastPackets = -1;
		    double dTmpRxTotalBytes = -1;
		    double dTmpRxTotalPackets = -1;
		    double dTmpRxUnicastPackets = -1;
		    double dTmpTxBroadcastPackets = -1;
		    double dTmpTxJumboPackets = -1;
		    double dTmpTxMulticastPackets = -1;
		    double dTmpTxTotalBytes = -1;
		    double dTmpTxTotalPackets = -1;
		    double dTmpTxUnicastPackets = -1;

		    if (prevValueHash != null && prevValueHash.containsKey(key)) {
			ArrayList oldList = (ArrayList)(prevValueHash.get(key));
			// A stored list shorter than 12 is treated like no previous value, so every delta
			// becomes -1.
			if (oldList != null && (oldList.size() >= 12))
			{
			    dTmpRxBroadcastPackets  = ((Double)oldList.get(0)).doubleValue();
			    dTmpRxJumboPackets = ((Double)oldList.get(1)).doubleValue();
			    dTmpRxMulticastPackets = ((Double)oldList.get(2)).doubleValue();
			    dTmpRxTotalBytes = ((Double)oldList.get(3)).doubleValue();
			    dTmpRxTotalPackets = ((Double)oldList.get(4)).doubleValue();
			    dTmpRxUnicastPackets = ((Double)oldList.get(5)).doubleValue();
			    dTmpTxBroadcastPackets = ((Double)oldList.get(6)).doubleValue();
			    dTmpTxJumboPackets = ((Double)oldList.get(7)).doubleValue();
			    dTmpTxMulticastPackets = ((Double)oldList.get(8)).doubleValue();
			    dTmpTxTotalBytes = ((Double)oldList.get(9)).doubleValue();
			    dTmpTxTotalPackets = ((Double)oldList.get(10)).doubleValue();
			    dTmpTxUnicastPackets = ((Double)oldList.get(11)).doubleValue();
			}
		    }

		    // Delta is -1 when there is no previous value
		    dTmpRxBroadcastPackets = (timeSinceLastTest < 0 || dTmpRxBroadcastPackets < 0) ? -1 : dRxBroadcastPackets - dTmpRxBroadcastPackets;
		    dTmpRxJumboPackets = (timeSinceLastTest < 0 || dTmpRxJumboPackets < 0) ? -1 : dRxJumboPackets - dTmpRxJumboPackets;
		    dTmpRxMulticastPackets = (timeSinceLastTest < 0 || dTmpRxMulticastPackets < 0) ? -1 : dRxMulticastPackets - dTmpRxMulticastPackets;
		    dTmpRxTotalBytes = (timeSinceLastTest < 0 || dTmpRxTotalBytes < 0) ? -1 : dRxTotalBytes - dTmpRxTotalBytes;
		    dTmpRxTotalPackets = (timeSinceLastTest < 0 || dTmpRxTotalPackets < 0) ? -1 : dRxTotalPackets - dTmpRxTotalPackets;
		    dTmpRxUnicastPackets = (timeSinceLastTest < 0 || dTmpRxUnicastPackets < 0) ? -1 : dRxUnicastPackets - dTmpRxUnicastPackets;
		    dTmpTxBroadcastPackets = (timeSinceLastTest < 0 || dTmpTxBroadcastPackets < 0) ? -1 : dTxBroadcastPackets - dTmpTxBroadcastPackets;
		    dTmpTxJumboPackets = (timeSinceLastTest < 0 || dTmpTxJumboPackets < 0) ? -1 : dTxJumboPackets - dTmpTxJumboPackets;
		    dTmpTxMulticastPackets = (timeSinceLastTest < 0 || dTmpTxMulticastPackets < 0) ? -1 : dTxMulticastPackets - dTmpTxMulticastPackets;
		    dTmpTxTotalBytes = (timeSinceLastTest < 0 || dTmpTxTotalBytes < 0) ? -1 : dTxTotalBytes - dTmpTxTotalBytes;
		    dTmpTxTotalPackets = (timeSinceLastTest < 0 || dTmpTxTotalPackets < 0) ? -1 : dTxTotalPackets - dTmpTxTotalPackets;
		    dTmpTxUnicastPackets = (timeSinceLastTest < 0 || dTmpTxUnicastPackets < 0) ? -1 : dTxUnicastPackets - dTmpTxUnicastPackets;

		    // Changing units to MB's
		    if (dTmpRxTotalBytes > 0) {
			dTmpRxTotalBytes = dTmpRxTotalBytes / (1024 * 1024);
		    }
		    if (dTmpTxTotalBytes > 0) {
			dTmpTxTotalBytes = dTmpTxTotalBytes / (1024 * 1024);
		    } 

		    // Negative deltas are reported as -5 once a previous run exists
		    if (timeSinceLastTest > 0) {
			dTmpRxBroadcastPackets = (dTmpRxBroadcastPackets < 0) ? -5 : dTmpRxBroadcastPackets;
			dTmpRxJumboPackets = (dTmpRxJumboPackets < 0) ? -5 : dTmpRxJumboPackets;
			dTmpRxMulticastPackets = (dTmpRxMulticastPackets < 0) ? -5 : dTmpRxMulticastPackets;
			dTmpRxTotalBytes = (dTmpRxTotalBytes < 0) ? -5 : dTmpRxTotalBytes;
			dTmpRxTotalPackets = (dTmpRxTotalPackets < 0) ? -5 : dTmpRxTotalPackets;
			dTmpRxUnicastPackets = (dTmpRxUnicastPackets < 0) ? -5 : dTmpRxUnicastPackets;
			dTmpTxBroadcastPackets = (dTmpTxBroadcastPackets < 0) ? -5 : dTmpTxBroadcastPackets;
			dTmpTxJumboPackets = (dTmpTxJumboPackets < 0) ? -5 : dTmpTxJumboPackets;
			dTmpTxMulticastPackets = (dTmpTxMulticastPackets < 0) ? -5 : dTmpTxMulticastPackets;
			dTmpTxTotalBytes = (dTmpTxTotalBytes < 0) ? -5 : dTmpTxTotalBytes;
			dTmpTxTotalPackets = (dTmpTxTotalPackets < 0) ? -5 : dTmpTxTotalPackets;
			dTmpTxUnicastPackets = (dTmpTxUnicastPackets < 0) ? -5 : dTmpTxUnicastPackets;
		    }

		    // Measure order is admin state, operational state, speed, then receive/transmit pairs
		    // for broadcast, jumbo, multicast, MB, total packets and unicast. This interleaving
		    // differs from the stored raw list above.
		    ArrayList vTmp = new ArrayList();
		    vTmp.add(new Double(dFCAdminState));
		    vTmp.add(new Double(dOperState));
		    vTmp.add(new Double(dOperSpeed));
		    vTmp.add(new Double(dTmpRxBroadcastPackets));
		    vTmp.add(new Double(dTmpTxBroadcastPackets));
		    vTmp.add(new Double(dTmpRxJumboPackets));
		    vTmp.add(new Double(dTmpTxJumboPackets));
		    vTmp.add(new Double(dTmpRxMulticastPackets));
		    vTmp.add(new Double(dTmpTxMulticastPackets));
		    vTmp.add(new Double(dTmpRxTotalBytes));
		    vTmp.add(new Double(dTmpTxTotalBytes));
		    vTmp.add(new Double(dTmpRxTotalPackets));
		    vTmp.add(new Double(dTmpTxTotalPackets));
		    vTmp.add(new Double(dTmpRxUnicastPackets));
		    vTmp.add(new Double(dTmpTxUnicastPackets));

		    addNewMeasure(key, vTmp);
		}
	    }
	    // retain previous measure
	    prevValueHash = newValueHash;
	} catch (Exception e) {
	    // When an exception is thrown, the swap into prevValueHash above is skipped, so the
	    // earlier run's counters remain the baseline.
	    System.out.println("[UCSFIConnsEthPTest] Exception occured while calling the computeMeasures method "+e);
	    String stackTrace = EgInstallInfo.getStackTraceAsString(e);
	    logToErrorFile("ERROR",entity,stackTrace);
	    e.printStackTrace();
	}
    }
}
