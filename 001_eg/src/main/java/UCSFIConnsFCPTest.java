/*
 * Turns the fibre channel port data that the base class collects for one reporting name into
 * per-port measures. computeMeasures walks the port entries and joins each one with its matching
 * stats and error-stats entries. It then derives a display name and reports 17 values per port
 * through addNewMeasure. Counter measures are differences from the previous call, so each port's
 * cumulative counters are kept in prevValueHash between calls and replaced after each pass that
 * completes. Seven descriptive fields per port go into fcPortsDDHash under the same display name,
 * where the descriptor class reads them when it handles that port.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSFIConnsFCPTest extends UCSTestBase {
	
    /**
     * Maps each port display name to seven descriptor strings: port id, slot id, ifType, type,
     * transport, wwn and mode, with "-" for any missing or empty value. It is rebuilt on each pass
     * that finds port data.
     */
    public Hashtable fcPortsDDHash = new Hashtable();
    /**
     * Holds the cumulative counters from the last completed pass, keyed by display name, each as a
     * list of 14 Doubles in the order written at prevList. A port with no entry here reports -1
     * for every counter measure on the next pass.
     */
    private Hashtable prevValueHash = new Hashtable();
    /**
     * When false, a port whose admin state maps to 2.0 reports its operational state as -5.0
     * instead of the mapped value.
     */
    private boolean isShowOverAllStatus = true;

	public UCSFIConnsFCPTest(String[] args) {
		super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
        // Validating the show_overall_status parameter
        String showOverAllStatusParam = getValueForParam("show_overall_status");
        // Only "false" or "no", trimmed and in any letter case, turn the option off; a missing
        // parameter or any other value keeps it on.
        if ((showOverAllStatusParam != null) && ((showOverAllStatusParam.trim()).equalsIgnoreCase("false") || (showOverAllStatusParam.trim()).equalsIgnoreCase("no"))) {
            isShowOverAllStatus = false;
        }
        else {
            isShowOverAllStatus = true;
        }
	}

	public void freeTest() {
        // Only the descriptor map is reset here; prevValueHash keeps its baseline, so the counter
        // differences carry on across this call.
        fcPortsDDHash = new Hashtable();
	}

	public void computeMeasures(Hashtable params) {
		try {
			// This call must come first: it fills the base-class hashes read below, each keyed by
			// reporting name.
			collectMetrics();
		    ArrayList ioCntr = null, statCntr = null, errStatsCntr = null;
		    if (equipmentFIFcPIoHash.containsKey(reportingName)) {
		        ioCntr = (ArrayList)equipmentFIFcPIoHash.get(reportingName);
		    }
		    if (equipmentFIFcStatsHash.containsKey(reportingName)) {
		        statCntr = (ArrayList)equipmentFIFcStatsHash.get(reportingName);
		    }
		    if (equipmentFIFcErrStatsHash.containsKey(reportingName)) {
		        errStatsCntr = (ArrayList)equipmentFIFcErrStatsHash.get(reportingName);
		    }
		    Hashtable ioCache = null, statCache = null, errStatsCache = null;
		    if (ioCntr != null && ioCntr.size() > 0) ioCache = getValueAsHashtable(ioCntr);
		    if (statCntr != null && statCntr.size() > 0) statCache = getValueAsHashtable(statCntr);
		    if (errStatsCntr != null && errStatsCntr.size() > 0) errStatsCache = getValueAsHashtable(errStatsCntr);
		    // With no port data there is nothing to report. Clearing the baseline makes the next
		    // pass report -1 for every counter, rather than a difference that spans the gap.
		    // fcPortsDDHash keeps its old contents in this case.
		    if (ioCache == null || ioCache.size() == 0) {
		        prevValueHash = new Hashtable();
				return;
		    }
		    // Collects this pass's counters. It replaces prevValueHash only after the loop
		    // finishes, so the reads below still see the previous pass.
		    Hashtable tempPrevHash = new Hashtable();
		    fcPortsDDHash = new Hashtable();
		    String key = null;
		    Hashtable ioTable = null, statTable = null, errStatsTable = null;
		    Enumeration ioEnum = ioCache.keys();
			while (ioEnum.hasMoreElements()) {
				key = (String)ioEnum.nextElement();
				if(key == null || key.length() == 0) continue;
				ioTable = (Hashtable)ioCache.get(key);
				if(ioTable == null || ioTable.size() == 0) continue;
				/*********************     Dynamic Discriptors     ****************************************************/
		        String adminStatus = (String)ioTable.get("adminState");
		        String operStatus = (String)ioTable.get("operState");
		        String operSpeed = (String)ioTable.get("operSpeed");
		        String portId = (String) ioTable.get("portId");
		        String slotId = (String) ioTable.get("slotId");
		        String ifType = (String) ioTable.get("ifType");
		        String type = (String) ioTable.get("type");
		        String transport = (String) ioTable.get("transport");
		        String wwn = (String) ioTable.get("wwn");
		        String mode = (String) ioTable.get("mode");
		        String ifRole = (String) ioTable.get("ifRole");
		        String bytesRx = "", bytesTx = "", packetRx = "", packetTx = "";
		        // Stats and error-stats entries are keyed by the raw port key plus a suffix, so
		        // these lookups must happen before the key is renamed below. A port without them
		        // keeps empty strings for those counters.
		        if(statCache != null && statCache.containsKey(key + "/" + "stats")) {
		        	statTable = (Hashtable)statCache.get(key + "/" + "stats");
			        if (statTable != null && statTable.size() > 0) {
			        	bytesRx = (String)statTable.get("bytesRx");
			        	bytesTx = (String)statTable.get("bytesTx");
			        	packetRx = (String)statTable.get("packetsRx");
			        	packetTx = (String)statTable.get("packetsTx");
			        }
		        }
		        String crcRx = "", rx= "", tx = "", discardRx = "", discardTx = "", tooLongRx = "", tooShortRx = "", 
		        	   signalLosses ="", syncLosses ="", linkFailures = ""; 
		        if(errStatsCache != null && errStatsCache.containsKey(key + "/" + "err-stats")) {
		        	errStatsTable = (Hashtable)errStatsCache.get(key + "/" + "err-stats");
			        if (errStatsTable != null && errStatsTable.size() > 0) {
			        	crcRx = (String)errStatsTable.get("crcRx");
			        	rx = (String)errStatsTable.get("rx");
			        	tx = (String)errStatsTable.get("tx");
			        	discardRx = (String)errStatsTable.get("discardRx");
			        	discardTx = (String)errStatsTable.get("discardTx");
			        	tooLongRx = (String)errStatsTable.get("tooLongRx");
			        	tooShortRx = (String)errStatsTable.get("tooShortRx");
			        	signalLosses = (String)errStatsTable.get("signalLosses");
			        	syncLosses = (String)errStatsTable.get("syncLosses");
			        	linkFailures = (String)errStatsTable.get("linkFailures");
			        }
		        }
		        double adminState = getFCAdminState(adminStatus);
		        double operState = getNetworkPortOperState(operStatus);
		        double fcOperSpeed = getFCPortSpeed(operSpeed);
		        double currRx = getDoubleValue(bytesRx);
		        double currTx = getDoubleValue(bytesTx);
		        double currPktRx = getDoubleValue(packetRx);
		        double currPktTx = getDoubleValue(packetTx);
		        double currCrcRx = getDoubleValue(crcRx);
		        double currRx1 = getDoubleValue(rx);
		        double currTx1 = getDoubleValue(tx);
		        double currDiscardRx = getDoubleValue(discardRx);
		        double currDiscardTx = getDoubleValue(discardTx);
		        double currTooLongRx = getDoubleValue(tooLongRx);
		        double currTooShortRx = getDoubleValue(tooShortRx);
		        double currSignalLosses = getDoubleValue(signalLosses);
		        double currSyncLosses = getDoubleValue(syncLosses);
		        double currLinkFailures = getDoubleValue(linkFailures);
		        /***********  Logic to display the correct Name of Port **************************************************/
		        if(key.indexOf("/") > -1) {
		        	key = key.substring(key.indexOf("/")+1);
		        	if(key.indexOf("/switch-fc") > -1) {
		        		int fcIndex = key.lastIndexOf("/switch-fc");
		        		String part1 = key.substring(0, fcIndex);
		        		String part2 = key.substring(fcIndex+10 /*"/switch-fc".length()*/);
		        		key = part1 + part2;
		        	}
		        }
		        // A port with no ifRole is skipped entirely: it gets no measure, no descriptor and
		        // no baseline entry, so its counters start again at -1 once a role appears. A role
		        // other than the four listed keeps the name without a prefix.
		        if(ifRole != null) {
		        	if (ifRole.equalsIgnoreCase("storage")) {
		                key = "Storage FC Ports:" + key;
		            } else if (ifRole.equalsIgnoreCase("network")) {
		                key = "Uplink FC Ports:" + key;
		            } else if (ifRole.equalsIgnoreCase("monitor")) {
		                key = "Monitoring FC Ports:" + key;
		            } else if (ifRole.equalsIgnoreCase("unknown")) {
		                key = "UnConfigured FC Ports:" + key;
		            }
		            if (!isShowOverAllStatus && adminState == 2.0) operState = -5.0; // Resetting  operState 
		            ArrayList list = new ArrayList();
			        String pId = "-", sId = "-", ifType1 = "-", typeStr = "-", transportStr = "-", wwnStr = "-", modeStr = "-";
			        if (portId != null && portId.length() > 0) pId = portId;
			        if (slotId != null && slotId.length() > 0) sId = slotId;
			        if (ifType != null && ifType.length() > 0) ifType1 = ifType;
			        if (type != null && type.length() > 0) typeStr = type;
			        if (transport != null && transport.length() > 0) transportStr = transport;
			        if (wwn != null && wwn.length() > 0) wwnStr = wwn;
			        if (mode != null && mode.length() > 0) modeStr = mode;
			        list.add(pId);
			        list.add(sId);
			        list.add(ifType1);
			        list.add(typeStr);
			        list.add(transportStr);
			        list.add(wwnStr);
			        list.add(modeStr);
			        // The prefixed display name is the key, so two raw keys that reduce to the
			        // same name overwrite each other here and in tempPrevHash.
			        fcPortsDDHash.put(key, list);
			        ArrayList prevList = new ArrayList();
		            // The index order here must match the reads from the stored list below, which
		            // take slots 0 to 13 by position.
		            prevList.add(new Double(currRx));      //0
		            prevList.add(new Double(currTx));      //1
		            prevList.add(new Double(currPktRx));      //2
		            prevList.add(new Double(currPktTx));      //3
		            prevList.add(new Double(currCrcRx));   //4
		            prevList.add(new Double(currRx1));         //5
		            prevList.add(new Double(currTx1));         //6
		            prevList.add(new Double(currDiscardRx));   //7
		            prevList.add(new Double(currDiscardTx));   //8
		            prevList.add(new Double(currTooLongRx));   //9
		            prevList.add(new Double(currTooShortRx));  //10
		            prevList.add(new Double(currSignalLosses));//11
		            prevList.add(new Double(currSyncLosses));  //12
		            prevList.add(new Double(currLinkFailures));//13
			        tempPrevHash.put(key, prevList);
			        // -1 marks a missing baseline; each difference below is computed only when its
			        // previous value is zero or more.
			        double prevRx = -1.0, prevTx = -1.0, prevPktRx = -1.0, prevPktTx   = -1.0, prevCrcRx  = -1.0, 
		            	   prevRx1 = -1.0, prevTx1 = -1.0, prevDiscardRx = -1.0, prevDiscardTx = -1.0, 
		            	   prevTooLongRx = -1.0, prevTooShortRx = -1.0, prevSignalLosses = -1.0, prevSyncLosses = -1.0, 
		            	   prevLinkFailures = -1.0;
			        if(prevValueHash != null && prevValueHash.containsKey(key)) {
			        	// Reusing list does not change fcPortsDDHash, because the descriptor list
			        	// is already stored. A stored list shorter than 14 entries is ignored and
			        	// leaves every baseline at -1.
			        	list = (ArrayList) prevValueHash.get(key);
			        	if (list != null && list.size() >= 14) {
			        		prevRx          = ((Double)list.get(0)).doubleValue();
			        		prevTx          = ((Double)list.get(1)).doubleValue();
			        		prevPktRx       = ((Double)list.get(2)).doubleValue();
			        		prevPktTx       = ((Double)list.get(3)).doubleValue();
			        		prevCrcRx		= ((Double)list.get(4)).doubleValue();
			        		prevRx1         = ((Double)list.get(5)).doubleValue();
			        		prevTx1		    = ((Double)list.get(6)).doubleValue();
			        		prevDiscardRx	= ((Double)list.get(7)).doubleValue();
			        	    prevDiscardTx	= ((Double)list.get(8)).doubleValue();
			        	    prevTooLongRx	= ((Double)list.get(9)).doubleValue();
			        	    prevTooShortRx	= ((Double)list.get(10)).doubleValue();
			        	    prevSignalLosses 	= ((Double)list.get(11)).doubleValue();
			        	    prevSyncLosses	= ((Double)list.get(12)).doubleValue();
			        	    prevLinkFailures= ((Double)list.get(13)).doubleValue();
			        	}
			        }
			        double rxrate = -1.0, txrate = -1.0, pktrate = -1.0, pkttxrate = -1.0, crcRate = -1.0, rx1Rate = -1.0, tx1Rate = -1.0,
			        	   discardRxRate = -1.0, discardTxRate = -1.0, tooLongRxRate = -1.0, tooShortRxRate = -1.0, signalLossesRate = -1.0,
			        	   syncLossesRate = -1.0, linkFailuresRate = -1.0;
			        // Each measure is the current cumulative counter minus the previous one, not
			        // divided by timeSinceLastTest. A negative timeSinceLastTest or a missing
			        // baseline gives -1. A counter that went down gives a negative difference,
			        // which is reported as it is.
			        if(timeSinceLastTest < 0.0 || prevRx < 0.0) rxrate = -1.0;
			        else rxrate = (currRx - prevRx);
			        if(timeSinceLastTest < 0.0 || prevTx < 0.0) txrate = -1.0;
			        else txrate = (currTx - prevTx);
			        if(timeSinceLastTest < 0.0 || prevPktRx < 0.0) pktrate = -1.0;
			        else pktrate = (currPktRx - prevPktRx);
			        if(timeSinceLastTest < 0.0 || prevPktTx < 0.0) pkttxrate = -1.0;
			        else pkttxrate = (currPktTx - prevPktTx);
			        if(timeSinceLastTest < 0.0 || prevCrcRx < 0.0) crcRate = -1.0;
			        else crcRate = (currCrcRx - prevCrcRx);
			        if(timeSinceLastTest < 0.0 || prevRx1 < 0.0) rx1Rate = -1.0;
			        else rx1Rate = (currRx1 - prevRx1);
			        if(timeSinceLastTest < 0.0 || prevTx1 < 0.0) tx1Rate = -1.0;
			        else tx1Rate = (currTx1 - prevTx1);
			        if(timeSinceLastTest < 0.0 || prevDiscardRx < 0.0) discardRxRate = -1.0;
			        else discardRxRate = (currDiscardRx - prevDiscardRx);
			        if(timeSinceLastTest < 0.0 || prevDiscardTx < 0.0) discardTxRate = -1.0;
			        else discardTxRate = (currDiscardTx - prevDiscardTx);
			        if(timeSinceLastTest < 0.0 || prevTooLongRx < 0.0) tooLongRxRate = -1.0;
			        else tooLongRxRate = (currTooLongRx - prevTooLongRx);
			        if(timeSinceLastTest < 0.0 || prevTooShortRx < 0.0) tooShortRxRate = -1.0;
			        else tooShortRxRate = (currTooShortRx - prevTooShortRx);
			        if(timeSinceLastTest < 0.0 || prevSignalLosses < 0.0) signalLossesRate = -1.0;
			        else signalLossesRate = (currSignalLosses - prevSignalLosses);
			        if(timeSinceLastTest < 0.0 || prevSyncLosses < 0.0) syncLossesRate = -1.0;
			        else syncLossesRate = (currSyncLosses - prevSyncLosses);
			        if(timeSinceLastTest < 0.0 || prevLinkFailures < 0.0) linkFailuresRate = -1.0;
			        else linkFailuresRate = (currLinkFailures - prevLinkFailures);
	                // Only positive byte differences are scaled. For example, 3145728 now minus
	                // 1048576 before is 2097152 bytes, reported as 2.0; zero and -1 pass through
	                // unchanged.
	                if (rxrate > 0.0) rxrate = rxrate / 1048576.0;   // converted to MBytes
	                if (txrate > 0.0) txrate = txrate / 1048576.0;   // converted to MBytes
			        // Seventeen values in a fixed order: admin state, oper state and speed, then
			        // the fourteen differences in the same order as the baseline list.
			        ArrayList measureList = new ArrayList();
	                measureList.add(new Double(adminState));
	                measureList.add(new Double(operState));
	                measureList.add(new Double(fcOperSpeed));
	                measureList.add(new Double(rxrate));
	                measureList.add(new Double(txrate));
	                measureList.add(new Double(pktrate));
	                measureList.add(new Double(pkttxrate));
	                measureList.add(new Double(crcRate));
	                measureList.add(new Double(rx1Rate));
	                measureList.add(new Double(tx1Rate));
	                measureList.add(new Double(discardRxRate));
	                measureList.add(new Double(discardTxRate));
	                measureList.add(new Double(tooLongRxRate));
	                measureList.add(new Double(tooShortRxRate));
	                measureList.add(new Double(signalLossesRate));
	                measureList.add(new Double(syncLossesRate));
	                measureList.add(new Double(linkFailuresRate));
	                addNewMeasure(key,measureList);
		        }
			}
			// This line is reached only when the loop completes. An exception therefore keeps the
			// older baseline, while ports not seen in this pass lose theirs.
			prevValueHash = tempPrevHash;
		} catch (Exception e) {
		    // Failures are printed and logged but not rethrown, so the caller sees a normal return
		    // with whatever measures were added before the failure.
		    System.out.println("[UCSFIConnsFCPTest] Exception occured while calling the computeMeasures method " + e);
		    String strErr = EgInstallInfo.getStackTraceAsString(e);
	        logToErrorFile("ERROR", entity, strErr);
			e.printStackTrace();
		}
	}
}
