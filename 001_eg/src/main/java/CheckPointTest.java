/*
 * Reports the packet processing rate and the percentages of accepted,
 * rejected and dropped packets of a Check Point filter, read over SNMP.
 */
public class CheckPointTest extends EgSnmpTest {

    private static String filterNameOid  = ".1.3.6.1.4.1.2620.1.1.2";
    private static String acceptedPacketsOid  = ".1.3.6.1.4.1.2620.1.1.4";
    private static String rejectedPacketsOid = ".1.3.6.1.4.1.2620.1.1.5";
    private static String droppedPacketsOid  = ".1.3.6.1.4.1.2620.1.1.6";

    private static int pktProcessingRateIndex = 0;
    private static int pctAcceptedPktsIndex   = 1;
    private static int pctRejectedPktsIndex   = 2;
    private static int pctDroppedPktsIndex    = 3;

    private long currentTotalPackets;

    private double pktProcessingRate = -1;
    private double pctAcceptedPkts   = -1;
    private double pctRejectedPkts   = -1;
    private double pctDroppedPkts   = -1;

    private long  prevAcceptedPackets = -1;
    private long  prevRejectedPackets = -1;
    private long  prevDroppedPackets = -1;
    private long  prevTotalPackets = -1;
    
    /* Constructor */
    public CheckPointTest(String[] args) {
        super(args);
	this.currentTotalPackets = 0;
        this.numOutputFields = 4;
    }

    public static void main(String args[]) {
        CheckPointTest checkPoint = new CheckPointTest(args);
        checkPoint.executeTest();
        // Runs the test six times about ten seconds apart, so delta-based values appear from the
        // second run on.
        try {Thread.sleep(10000);} catch (Exception e) {}
        checkPoint.executeTest();
        try {Thread.sleep(10000);} catch (Exception e) {}
        checkPoint.executeTest();
        try {Thread.sleep(10000);} catch (Exception e) {}
        checkPoint.executeTest();
        try {Thread.sleep(10000);} catch (Exception e) {}
        checkPoint.executeTest();
        try {Thread.sleep(10000);} catch (Exception e) {}
        checkPoint.executeTest();
    }

    public boolean executeTest() {
        initTest();
	long acceptedPackets = getAcceptedPackets(acceptedPacketsOid);
	long rejectedPackets = getRejectedPackets(rejectedPacketsOid);
	long droppedPackets  = getDroppedPackets(droppedPacketsOid);

	// All packets represent counts. They cannot be -ve
	// if any one is -ve, all are -ve (something amiss may have happened to the SNMP transaction)
	if ( !((acceptedPackets >= 0) && (rejectedPackets >= 0) && (droppedPackets >= 0)) ) { 
	    // reset the counters
	    resetCntrs();
            // Special case: If SNMP access does not have passing transactions; 
	    // report, test execution was a success but no values to report
            updateAllResultSets();
	    return true;
	}
	    
	// first check if the counters have been reset (if so, value2Report is -ve)
	// negative values for counters is not an error, it is just that one cycle of 
	// data-processing phase had to be skipped.
	long value2Report = -1;
	long delta = -1;
        value2Report = -1;
        // A delta is kept only when a baseline exists and the counter has not gone backwards; a
        // wrap or device reset leaves -1.
        if (prevAcceptedPackets >= 0) {
	    delta = acceptedPackets - prevAcceptedPackets;
	    if (delta >= 0) {
		value2Report = delta;
	    }
        }
        long acceptedPackets2Report = value2Report;

        value2Report = -1;
        if (prevRejectedPackets >= 0) {
	    delta = rejectedPackets - prevRejectedPackets;
	    if (delta >= 0) {
		value2Report = delta;
	    }
        }
        long rejectedPackets2Report = value2Report;

        value2Report = -1;
        if (prevDroppedPackets >= 0) {
	    delta = droppedPackets - prevDroppedPackets;
	    if (delta >= 0) {
		value2Report = delta;
	    }
        }
        long droppedPackets2Report = value2Report;
	
        // When any delta is unusable, the current readings become the baseline and this cycle
        // reports nothing.
        if ( !((acceptedPackets2Report >= 0) && (rejectedPackets2Report >= 0) && (droppedPackets2Report >= 0)) ) { 
	    // If the counters cannot be used, update the prev values
	    // so that the initial values (between counters) can be used;
	    prevAcceptedPackets = acceptedPackets;
	    prevRejectedPackets = rejectedPackets;
	    prevDroppedPackets  = droppedPackets;
            // Special case: If SNMP access does not have passing transactions; 
	    // report, test execution was a success but no values to report
            updateAllResultSets();
	    return true;
	}

	currentTotalPackets = acceptedPackets + rejectedPackets + droppedPackets;
	// This must run before the prev fields are overwritten at the end of the method, since it
	// needs the last cycle's readings.
	prevTotalPackets = prevAcceptedPackets + prevRejectedPackets + prevDroppedPackets;

	// Update the packetProcessingRate
	if ((prevTotalPackets < 0) || (timeSinceLastTest <= 0)) {
	    pktProcessingRate = -1;
	} else {
	    // Rate is the packets in this interval divided by timeSinceLastTest; e.g. 600 packets over
	    // 60 gives 10.
	    pktProcessingRate = (currentTotalPackets - prevTotalPackets)/timeSinceLastTest;
	    pktProcessingRate = (pktProcessingRate < 0) ? -1 : pktProcessingRate;
	}

	// Update the various PCTs
	currentTotalPackets = acceptedPackets2Report + rejectedPackets2Report + droppedPackets2Report;

	// Example: deltas 80, 15 and 5 give 80, 15 and 5 percent.
	pctAcceptedPkts = ((double)acceptedPackets2Report/currentTotalPackets)*100;
	pctAcceptedPkts = (pctAcceptedPkts < 0 || Double.isNaN(pctAcceptedPkts)) ? -1 : pctAcceptedPkts;

	pctRejectedPkts = ((double)rejectedPackets2Report/currentTotalPackets)*100;
	pctRejectedPkts = (pctRejectedPkts < 0 || Double.isNaN(pctRejectedPkts)) ? -1 : pctRejectedPkts;

	pctDroppedPkts = ((double)droppedPackets2Report/currentTotalPackets)*100;
	pctDroppedPkts = (pctDroppedPkts < 0 || Double.isNaN(pctDroppedPkts)) ? -1 : pctDroppedPkts;
        
        String filterName = getFilterName(filterNameOid);

	String instanceName = siteName 
                            + siteAndInfoSeparator
                            + infoFieldSeparator
                            + filterName;
        addValueToResultSet(instanceName, pktProcessingRateIndex, pktProcessingRate);
        addValueToResultSet(instanceName, pctAcceptedPktsIndex, pctAcceptedPkts);
        addValueToResultSet(instanceName, pctRejectedPktsIndex, pctRejectedPkts);
        addValueToResultSet(instanceName, pctDroppedPktsIndex, pctDroppedPkts);

	// The baseline moves forward only after the values are reported, so each cycle measures the
	// span since the last successful run.
	prevAcceptedPackets = acceptedPackets;
	prevRejectedPackets = rejectedPackets;
	prevDroppedPackets  = droppedPackets;

        updateAllResultSets();
	return true;
    }

    private void resetCntrs() {
	prevAcceptedPackets = -1;
	prevRejectedPackets = -1;
	prevDroppedPackets = -1;

    }

    private long getAcceptedPackets(String oid) {
        long val = -1;
        String aVal = null;

	if (runSnmpCmdForOid(oid)) {
            // Only the last returned row is kept, so a multi-row walk reports the final instance.
            for (int counter = 0; counter < lhs.length; counter++) {
                aVal = rhs[counter];
            }
        }

        if (aVal != null) {
	    // A non-numeric value throws NumberFormatException from here, and this method does not
	    // catch it.
	    val = Long.parseLong(aVal);
	}
        return val;
    }

    private String getFilterName(String oid) {
        String val = null;

	if (runSnmpCmdForOid(oid)) {
            for (int counter = 0; counter < lhs.length; counter++) {
                val = rhs[counter];
            }
        }

        if (val != null) {
	    return val;
        } else {
	    // This fallback name keeps the instance name from containing a null.
	    return "No filter available";
	}	
    }

    private long getDroppedPackets(String oid) {
        long val = -1;
        String aVal = null;

	if (runSnmpCmdForOid(oid)) {
            for (int counter = 0; counter < lhs.length; counter++) {
                aVal = rhs[counter];
            }
        }

        if (aVal != null) {
	    val = Long.parseLong(aVal);
	}
        return val;
    }

    private long getRejectedPackets(String oid) {
        long val = -1;
        String aVal = null;

	if (runSnmpCmdForOid(oid)) {
            for (int counter = 0; counter < lhs.length; counter++) {
                aVal = rhs[counter];
            }
        }

        if (aVal != null) {
	    val = Long.parseLong(aVal);
	}
        return val;
    }
}
