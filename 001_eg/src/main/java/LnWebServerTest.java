/*
 * Monitors HTTP counters by first walking one stats table. The walk finds the row whose value text
 * contains each counter name and builds that counter's full OID as the table OID plus the row
 * suffix. Each later call queries the seven OIDs one by one and parses the number after "=". Five
 * of the values become rates against the previous call's values, and the two byte rates are
 * divided by 1000. A failed query clears isDiscovered, so the next call walks the table again and
 * resets every baseline.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
* This class monitors the following lnWeb stats of a Domino server:
// 1. Requests Processed rate
// 2. Connections Accepted rate
// 3. Current Connections
// 4. Bytes Read rate (KB)
// 5. Bytes Written rate (KB)
// 6. Workers
// 7. Idle Session Timeouts rate
**/

public class LnWebServerTest extends EgSnmpGenericTestNew {
  private static final int MEASURES_COUNT = 7;
  private static final String ALL_STATS_OID = ".1.3.6.1.4.1.334.72.1.1.1.1.2";
  /**
   * Each is filled in by discoverLnWebOIDs. If no row contains the counter name, the OID stays an
   * empty string.
   */
  private String oidConnsAccepted = "";
  private String oidCurrentConns = "";
  private String oidWorkers = "";
  private String oidBytesRead = "";
  private String oidBytesWritten = "";
  private String oidReqsProcessed = "";
  private String oidIdleSessionTimeouts = "";
	
  /**
   * Raw counter values from the previous call. -5 means there is no baseline yet, so calculateRate
   * returns -5.
   */
  private double prevConnsAccepted = -5.0;
  private double prevBytesRead = -5.0;
  private double prevBytesWritten = -5.0;
  private double prevReqsProcessed = -5.0;
  private double prevIdleSessionTimeouts = -5.0;

  /**
   * When this is false, the next computeMeasures call walks the table again before querying.
   */
  private boolean isDiscovered = false;



	public LnWebServerTest(String args[]) {
	  super(args);
	  setMeasureCount(MEASURES_COUNT);
	}

  private void discoverLnWebOIDs() {
    String temp = null;
	
	//run the snmpwalk command for all numbers
	if(runSnmpCmdForOid(ALL_STATS_OID)) {
      for (int i = 0; i < lhs.length; i++)  {
		 // In this else-if chain, each row is assigned to the first counter name its text
		 // contains. If a later row matches the same name, it overwrites the earlier OID.
		 if ((temp = getOIDForCounter("Http.Accept.ConnectionsAccepted", i)) != null) {
		 	oidConnsAccepted = temp;
		 } else if ((temp = getOIDForCounter("Http.CurrentConnections", i)) != null) {
		 	oidCurrentConns = temp;
		 } else if ((temp = getOIDForCounter("Http.Workers", i)) != null) {
		 	oidWorkers = temp;
		 } else if ((temp = getOIDForCounter("Http.Worker.Total.BytesRead", i)) != null) {
		 	oidBytesRead = temp;
		 } else if ((temp = getOIDForCounter("Http.Worker.Total.BytesWritten", i)) != null) {
		 	oidBytesWritten = temp;
		 } else if ((temp = getOIDForCounter("Http.Worker.Total.RequestsProcessed", i)) != null) {
		 	oidReqsProcessed = temp;
		 } else if ((temp = getOIDForCounter("Http.Worker.Total.IdleSessionTimeouts", i)) != null) {
		 	oidIdleSessionTimeouts = temp;
		 }
      }
	  // Baselines are reset because the OIDs may now point at different rows, so the first rates
	  // after discovery are -5.
	  isDiscovered = true;
	  prevConnsAccepted = -5.0;
	  prevBytesRead = -5.0;
	  prevBytesWritten = -5.0;
	  prevReqsProcessed = -5.0;
	  prevIdleSessionTimeouts = -5.0;
    } else {
		 logToErrorFile("ERROR", entity,
		  "Error excuting Snmpwalk for the Domino server "+targetHost);
		 isDiscovered = false;
	}
  }

  /**
   * Takes the text after the first "=" (only when "=" is not at position 0) and joins the
   * comma-separated tokens before parsing. Example: "x = 1,234,567" becomes "1234567", which gives
   * 1234567.0. A parse failure leaves -5.
   */
  private double extractMeasure(String valueStr) {
    double measure = -5.0;
    int startPos = 0;

    try {
      if ((startPos = valueStr.indexOf("=")) > 0) {
        valueStr = valueStr.substring(startPos+1, valueStr.length()).trim();
        StringTokenizer str = new StringTokenizer(valueStr, ",");
        String measureStr = "";
        while(str.hasMoreTokens()) {
          measureStr = measureStr+str.nextToken();
        }
        measure = Double.parseDouble(measureStr);
      }
    } catch(Exception e){e.printStackTrace();}
    
    return measure;
  }
  
  /**
   * Divides the counter increase by timeSinceLastTest. Example: previous 1000, current 1600 and
   * timeSinceLastTest 60 give 10. The result is -5 when there is no baseline, when
   * timeSinceLastTest is not positive, or when the counter went down.
   */
  private double calculateRate(double metric, double prevMetric) {
      double rate = -5.0;
      if (prevMetric >= 0) {
        double diff = metric - prevMetric; 
        if (timeSinceLastTest > 0) {
          rate = diff/timeSinceLastTest;
        }
        if (rate < 0) {
          rate  = -5.0;
        }
      }
      return rate;
  }

  /**
   * Matches the counter name as a substring of the row's value text and returns ALL_STATS_OID +
   * "." + the row's lhs suffix. It returns null when there is no match or on any exception.
   */
  private String getOIDForCounter(String counter, int counterIndex) {
    String val = null;

    try {
      int index = 0;

      if ((index = rhs[counterIndex].indexOf(counter)) >= 0) {
        val = lhs[counterIndex];
        val = ALL_STATS_OID + "." + val;
      }
    } catch (Exception e) {e.printStackTrace();}
    return val; 
  }

  public void computeMeasures(Hashtable params) {
    double bytesRead = -5.0;
    double bytesWritten = -5.0;
    double requestsProcessed = -5.0;
    double requestsProcessedRate = -5.0;
    double idleSessionTimeouts = -5.0;
    double idleSessionTimeoutRate = -5.0;
	double connectionsAccepted = -5.0;
    double connectionsAcceptedRate = -5.0;
    double currentConnections = -5.0;
    double workers = -5.0;

    if (!isDiscovered) {
		 discoverLnWebOIDs();
    } 

    // If discovery failed, the method returns before addNewMeasure, so nothing is reported for
    // this call.
    if(!isDiscovered) {
      return;
    }

    if(runSnmpCmdForOid(oidReqsProcessed)) {
      // Only the first reply row is parsed.
      requestsProcessed = extractMeasure(rhs[0]);
      requestsProcessedRate = calculateRate(requestsProcessed, prevReqsProcessed);
	  // The baseline is updated even when the rate is -5, so the next call can compute a rate. If
	  // parsing failed, the baseline becomes -5 and the next rate is -5 as well.
	  prevReqsProcessed = requestsProcessed;
    } else {
	 // The measure stays -5, and the remaining queries still run in this call.
	 isDiscovered = false;
	}

    if(runSnmpCmdForOid(oidConnsAccepted)) {
      connectionsAccepted = extractMeasure(rhs[0]);
      connectionsAcceptedRate = calculateRate(connectionsAccepted, prevConnsAccepted);
	  prevConnsAccepted = connectionsAccepted;
    } else {
	 isDiscovered = false;
	}

    if(runSnmpCmdForOid(oidCurrentConns)) {
      currentConnections = extractMeasure(rhs[0]);
    } else {
	 isDiscovered = false;
	}

    if(runSnmpCmdForOid(oidWorkers)) {
      workers = extractMeasure(rhs[0]);
    } else {
	 isDiscovered = false;
	}


    if(runSnmpCmdForOid(oidBytesRead)) {
      double bytesReadTotal = extractMeasure(rhs[0]);
      bytesRead = calculateRate(bytesReadTotal, prevBytesRead);
      // Only non-negative rates are scaled, which keeps -5 intact. For example, 5000 becomes 5.0.
      if ( bytesRead >= 0.0 ) {
        bytesRead = bytesRead / 1000.0;
      }
	  prevBytesRead = bytesReadTotal;
    } else {
	 isDiscovered = false;
	}

    if(runSnmpCmdForOid(oidBytesWritten)) {
      double bytesWrittenTotal = extractMeasure(rhs[0]);
      bytesWritten = calculateRate(bytesWrittenTotal, prevBytesWritten);
      if ( bytesWritten >= 0.0 ) {
        bytesWritten = bytesWritten / 1000.0;
      }
	  prevBytesWritten = bytesWrittenTotal;
    } else {
	 isDiscovered = false;
	}

    if(runSnmpCmdForOid(oidIdleSessionTimeouts)) {
      idleSessionTimeouts = extractMeasure(rhs[0]);
      idleSessionTimeoutRate = calculateRate(idleSessionTimeouts, prevIdleSessionTimeouts);
	  prevIdleSessionTimeouts = idleSessionTimeouts;
    } else {
	 isDiscovered = false;
	}


    // The order here fixes each measure's position.
    ArrayList measures = new ArrayList(MEASURES_COUNT);
    measures.add(new Double(requestsProcessedRate));
    measures.add(new Double(connectionsAcceptedRate));
    measures.add(new Double(currentConnections));
    measures.add(new Double(bytesRead));
    measures.add(new Double(bytesWritten));
    measures.add(new Double(workers));
    measures.add(new Double(idleSessionTimeoutRate));

    addNewMeasure(measures);
  }
}
