/*
 * Turns per-server load-balancing values into measures, one row per server key. The constructor
 * reads two parameters: a flag that keeps only up servers, and a comma-separated list of server
 * names to skip. Each computeMeasures call runs collectMetrics and takes this test's reportingName
 * entry from lbHash. For every server that passes the size, exclusion and state checks, it writes
 * descriptive fields into ddHash for CtxNsLBTest_DD to read. It then reports a state code, three
 * values as read, and fourteen counters as differences from the previous call. Baselines live in
 * prevValueHash, which is replaced as a whole only at the end of a call that completes, so a
 * server seen for the first time has no baseline.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CtxNsLBTest extends CtxNsTestBase {

/**
 * Keyed by server index; each value is a five-entry list of name, weight, IP address, vserver
 * table and gslb string, in that order, which CtxNsLBTest_DD reads back by position after
 * computeMeasures has run.
 */
public Hashtable ddHash = new Hashtable();

 /**
  * Per-server list of fourteen raw counter values from the last completed poll, read back by
  * position; an empty table means no server has a baseline.
  */
 private Hashtable prevValueHash = new Hashtable();
 /**
  * Stays false when the parameter is absent.
  */
 private boolean isShowOnlyUpServer = false;

 /**
  * Holds lowercased, trimmed names tested against each server key; an empty list excludes nothing.
  */
 private ArrayList excludeServersList = new ArrayList();



 public CtxNsLBTest(String args[]){
     super(args);

     setMeasureCount(measureCount);
	 isNewDynamicInfoTest = true;

    // Only "true" or "yes", trimmed and in any case, turn the filter on; any other value, e.g.
    // "no" or "1", turns it off, and a missing parameter keeps the default.
    String paramVal=getValueForParam("Show_up_server_only");

        if (paramVal!=null){

                if(paramVal.trim().equalsIgnoreCase("True")|| paramVal.trim().equalsIgnoreCase("Yes")){
                isShowOnlyUpServer = true;
                 }
                else{
                isShowOnlyUpServer = false;
                }
        }




     String excludeServers=getValueForParam("Exclude_servers");


     // Example: "Web1, App2" gives tokens "Web1" and " App2", stored as "web1" and "app2"; a value
     // that is empty or exactly "none" leaves the list empty.
     if((excludeServers != null) && (excludeServers.length() > 0) && !(excludeServers.equalsIgnoreCase("none")) ) {

          excludeServersList = new ArrayList();
          StringTokenizer tokens = new StringTokenizer(excludeServers,",");
          if(tokens.countTokens() > 0){
              String serverName = null;
             while (tokens.hasMoreTokens()) {
                    serverName = tokens.nextToken();
                // A token equal to "none" in any case is dropped; this check runs on the token
                // before it is trimmed.
                if((serverName != null) && (!serverName.equalsIgnoreCase("none"))) {
                    serverName = serverName.toLowerCase().trim();

                    excludeServersList.add(serverName);
                }

             }
          }

     }


 }




  /**
   * Clears only ddHash; prevValueHash survives, so counter baselines carry over to the next
   * computeMeasures call.
   */
  public void freeTest(){
	 ddHash = new Hashtable();
   }


    //For dynamic info tests
   public void computeMeasures(Hashtable requestParams){


	 // The whole poll runs in one try; on any exception the baseline swap at the end is skipped,
	 // so the old baselines remain and ddHash may hold only the servers processed before the
	 // failure.
	 try {
	 	// collectMetrics runs before lbHash is read for this poll.
	 	collectMetrics();
        Hashtable methodLbHash = null;
        if (lbHash!=null && lbHash.containsKey(reportingName))
            methodLbHash = (Hashtable)lbHash.get(reportingName);
        // With no data both maps are emptied, so the next poll that returns data has no baselines:
        // its differences report -1, and -5 for inbound bytes.
        if (methodLbHash == null || methodLbHash.size()==0){ //resetting metrics when there isn't data
		    prevValueHash = new Hashtable();
	        ddHash = new Hashtable();
		    return;
        }

	    ddHash = new Hashtable();

	    // Collects this poll's baselines; it replaces prevValueHash only after every server has
	    // been processed.
	    Hashtable currValueHash = new Hashtable();


		for (Enumeration svrKeys = methodLbHash.keys(); svrKeys.hasMoreElements(); ){

	        String indexVal = (String)svrKeys.nextElement();

            ArrayList svrValList = (ArrayList)methodLbHash.get(indexVal);
            // All 23 positions (0 to 22) are read below; a null or shorter list is skipped with no
            // measure, no detail row and no baseline.
            if (svrValList==null || svrValList.size() < 23)
	            continue;

	        boolean isSvrExcluded = false;
			// The server key is lowercased and tested against each entry with isPatternMatch; the
			// first match skips the server.
			if((excludeServersList!=null) && (excludeServersList.size()>0)){

			   String indexValInLC = indexVal.toLowerCase();
			   for(int k=0, cnt=excludeServersList.size(); k<cnt; k++){

					String findValue = (String)excludeServersList.get(k);
					if((findValue!=null) && isPatternMatch(indexValInLC, findValue)){
						isSvrExcluded = true;
						break;

					}

				}

			}

			if(isSvrExcluded){
			   System.out.println("[CtxNsLBTest] This server is excluded "+indexVal);
				 continue;
			}



		    // Positions 0 to 17 hold the state and measurement values, 18 to 22 the descriptive
		    // fields; a value of another type at any position throws in the cast and ends the
		    // whole poll in the catch.
		    String state = (String)svrValList.get(0);
            Long averageTTFB = (Long)svrValList.get(1);
            Long clientIdleTime = (Long)svrValList.get(2);
            Long inThroughput = (Long)svrValList.get(3);
            Long inPkts = (Long)svrValList.get(4);
            Long inPktsBytes = (Long)svrValList.get(5);
            Long outThroughput = (Long)svrValList.get(6);
            Long outPkts = (Long)svrValList.get(7);
            Long outPktsBytes = (Long)svrValList.get(8);
            Long totalRequests = (Long)svrValList.get(9);
            Long totalResponses = (Long)svrValList.get(10);
            Long totalRequestBytes = (Long)svrValList.get(11);
            Long totalResponseBytes = (Long)svrValList.get(12);
            Long surgeQueueCount = (Long)svrValList.get(13);
            Long activeTransCount = (Long)svrValList.get(14);
            Long totalClientTTLTransCount = (Long)svrValList.get(15);
            Long totalServerTTLTransCount = (Long)svrValList.get(16);
            Long requestsCount = (Long)svrValList.get(17);

            //extracting values for the dd
            String name = (String)svrValList.get(18);
            Integer weight = (Integer)svrValList.get(19);
            String ipAddress = (String)svrValList.get(20);
            Hashtable vsHash = (Hashtable)svrValList.get(21);
            String gslb = (String)svrValList.get(22);

            ArrayList ddDescList = new ArrayList();
            ddDescList.add(name);
            ddDescList.add(weight); //weight
            ddDescList.add(ipAddress); //ip add
            ddDescList.add(vsHash); //vservers
            ddDescList.add(gslb); //gslb

            // The detail row is stored before the up-only filter, so a server skipped by that
            // filter still has a ddHash entry.
            ddHash.put(indexVal, ddDescList);


            // State codes: UP 0, DOWN 1, out of service 2, transition out of service 3, down while
            // going out of service 4, UNKNOWN -1; a null or unrecognized state stays -5.
            double  statDouble =  -5;
             if(state != null){
                 if(state.equalsIgnoreCase("UP"))
                     statDouble = 0;
                 else if(state.equalsIgnoreCase("DOWN"))
                     statDouble = 1;
                 else if( (state.equalsIgnoreCase("OFS")) || (state.equalsIgnoreCase("Out of Service")))
                     statDouble = 2;
                 else if( (state.equalsIgnoreCase("TROFS")) || (state.equalsIgnoreCase("Transition Out of Service")))
                     statDouble = 3;
                 else if( (state.equalsIgnoreCase("TROFS_DOWN")) || (state.equalsIgnoreCase("Down When going Out of Service")))
                     statDouble = 4;
                 else if( (state.equalsIgnoreCase("UNKNOWN")))
                     statDouble = -1;

                 // Only codes 1 to 4 are above zero, so UP, UNKNOWN and unrecognized states pass.
                 // A skipped server gets no measure and no baseline, so when it reappears its
                 // differences report no-baseline values.
                 if(isShowOnlyUpServer) {

                      if(statDouble > 0 ) {
                           System.out.println("[CtxNsLBTest] This server is not UP state "+indexVal);
                           continue;
                      }

                 }
             }

            // -5 marks a value that was null in the server list; the Long values otherwise convert
            // directly to double.
            double averageTTFBDouble =  -5;
            double clientIdleTimeDouble =  -5;
            double inThroughputDouble =  -5;
            double inPktsDouble =  -5;
            double inPktsBytesDouble =  -5;
            double outThroughputDouble =  -5;
            double outPktsDouble =  -5;
            double outPktsBytesDouble =  -5;
            double totalRequestsDouble =  -5;

            double totalResponsesDouble =  -5;
            double totalRequestBytesDouble =  -5;
            double totalResponseBytesDouble =  -5;
            double surgeQueueCountDouble =  -5;
            double activeTransCountDouble =  -5;
            double totalClientTTLTransCountDouble =  -5;
            double totalServerTTLTransCountDouble =  -5;

            double requestsCountDouble =  -5;

            if(averageTTFB != null)
                averageTTFBDouble = averageTTFB.doubleValue();
            if(clientIdleTime != null)
                clientIdleTimeDouble = clientIdleTime.doubleValue();
            if(inThroughput != null)
                inThroughputDouble = inThroughput.doubleValue();
            if(inPkts != null)
                inPktsDouble = inPkts.doubleValue();
            if(inPktsBytes != null)
                inPktsBytesDouble = inPktsBytes.doubleValue();
            if(outThroughput != null)
                outThroughputDouble = outThroughput.doubleValue();
            if(outPkts != null)
                outPktsDouble = outPkts.doubleValue();
            if(outPktsBytes != null)
                outPktsBytesDouble = outPktsBytes.doubleValue();
            if(totalRequests != null)
                totalRequestsDouble = totalRequests.doubleValue();

            if(totalResponses != null)
                totalResponsesDouble = totalResponses.doubleValue();

            if(totalRequestBytes != null)
                totalRequestBytesDouble = totalRequestBytes.doubleValue();
            if(totalResponseBytes != null)
                totalResponseBytesDouble = totalResponseBytes.doubleValue();
            if(surgeQueueCount != null)
                surgeQueueCountDouble = surgeQueueCount.doubleValue();
            if(activeTransCount != null)
                activeTransCountDouble = activeTransCount.doubleValue();
            if(totalClientTTLTransCount != null)
                totalClientTTLTransCountDouble = totalClientTTLTransCount.doubleValue();

            if(totalServerTTLTransCount != null)
                totalServerTTLTransCountDouble = totalServerTTLTransCount.doubleValue();

            if(requestsCount != null)
                requestsCountDouble = requestsCount.doubleValue();


             // -1 marks a missing baseline; a stored list needs at least 14 entries, otherwise all
             // fourteen stay -1.
             double prevInPktsDouble = -1;
             double prevInPktsBytesDouble = -1;
             double prevOutThroughputDouble = -1;
             double prevOutPktsDouble = -1;
             double prevOutPktsBytesDouble = -1;
             double prevTotalRequestsDouble = -1;
             double prevTotalResponsesDouble = -1;
             double prevTotalRequestBytesDouble = -1;
             double prevTotalResponseBytesDouble = -1;
             double prevSurgeQueueCountDouble = -1;
             double prevActiveTransCountDouble = -1;
             double prevTtlClientTransDouble = -1;
             double prevTtlServerTransDouble = -1;
             double prevRequestsCountDouble = -1;

            if(prevValueHash !=  null && prevValueHash.containsKey(indexVal)){
                ArrayList prevValList =(ArrayList) prevValueHash.get(indexVal);

                 if(prevValList != null && prevValList.size() >= 14 ){

                        // Positions follow the order newInnerList is built in below; changing one
                        // order without the other pairs each current value with the wrong
                        // baseline.
                        prevInPktsDouble = ((Double)prevValList.get(0)).doubleValue();
                        prevInPktsBytesDouble = ((Double)prevValList.get(1)).doubleValue();
                        prevOutThroughputDouble = ((Double)prevValList.get(2)).doubleValue();
                        prevOutPktsDouble = ((Double)prevValList.get(3)).doubleValue();
                        prevOutPktsBytesDouble = ((Double)prevValList.get(4)).doubleValue();
                        prevTotalRequestsDouble = ((Double)prevValList.get(5)).doubleValue();
                        prevTotalResponsesDouble = ((Double)prevValList.get(6)).doubleValue();
                        prevTotalRequestBytesDouble = ((Double)prevValList.get(7)).doubleValue();
                        prevTotalResponseBytesDouble = ((Double)prevValList.get(8)).doubleValue();
                        prevSurgeQueueCountDouble = ((Double)prevValList.get(9)).doubleValue();
                        prevActiveTransCountDouble = ((Double)prevValList.get(10)).doubleValue();
                        prevTtlClientTransDouble = ((Double)prevValList.get(11)).doubleValue();
                        prevTtlServerTransDouble = ((Double)prevValList.get(12)).doubleValue();
                        prevRequestsCountDouble = ((Double)prevValList.get(13)).doubleValue();

                    }
            }



            double inPktsToDisplay = -5;
            double inPktsBytesToDisplay = -5;
            double outThroughputToDisplay = -5;
            double outPktsToDisplay = -5;
            double outPktsBytesToDisplay = -5;
            double totalRequestsToDisplay = -5;
            double totalResponsesToDisplay = -5;
            double totalRequestBytesToDisplay = -5;
            double totalResponseBytesToDisplay = -5;
            double surgeQueueCountToDisplay = -5;
            double activeTransCountToDisplay = -5;
            double ttlClientTransToDisplay = -5;
            double ttlServerTransToDisplay = -5;
            double requestsCountToDisplay = -5;


            // Each counter is reported as the change since the last poll, e.g. 1500 now minus 1200
            // before gives 300; a negative time since the last test, a missing baseline or a
            // missing (-5) current value gives -1.
            if(timeSinceLastTest<0 || prevInPktsDouble<0 || inPktsDouble<0)
				inPktsToDisplay = -1;
            else
                inPktsToDisplay = inPktsDouble - prevInPktsDouble;
            // Unlike the other counters, a missing baseline gives -5 here and the current value is
            // not checked; e.g. current -5 with baseline 100 gives -105, which the step below
            // turns into -5.
            if(timeSinceLastTest<0 || prevInPktsBytesDouble<0)
				inPktsBytesToDisplay = -5;
            else
                inPktsBytesToDisplay = inPktsBytesDouble - prevInPktsBytesDouble;
            if(timeSinceLastTest<0 || prevOutThroughputDouble<0 || outThroughputDouble<0)
				outThroughputToDisplay = -1;
            else
                outThroughputToDisplay = outThroughputDouble - prevOutThroughputDouble;
            if(timeSinceLastTest<0 || prevOutPktsDouble<0 || outPktsDouble<0)
				outPktsToDisplay = -1;
            else
                outPktsToDisplay = outPktsDouble - prevOutPktsDouble;
            if(timeSinceLastTest<0 || prevOutPktsBytesDouble<0 || outPktsBytesDouble<0)
				outPktsBytesToDisplay = -1;
            else
                outPktsBytesToDisplay = outPktsBytesDouble - prevOutPktsBytesDouble;
            if(timeSinceLastTest<0 || prevTotalRequestsDouble <0 || totalRequestsDouble<0)
				totalRequestsToDisplay = -1;
            else
                totalRequestsToDisplay = totalRequestsDouble - prevTotalRequestsDouble;
            if(timeSinceLastTest<0 || prevTotalResponsesDouble <0 || totalResponsesDouble<0)
				totalResponsesToDisplay = -1;
            else
                totalResponsesToDisplay = totalResponsesDouble - prevTotalResponsesDouble;
            if(timeSinceLastTest<0 || prevTotalRequestBytesDouble<0 || totalRequestBytesDouble<0)
				totalRequestBytesToDisplay = -1;
            else
                totalRequestBytesToDisplay = totalRequestBytesDouble - prevTotalRequestBytesDouble;
            if(timeSinceLastTest<0 || prevTotalResponseBytesDouble<0 || totalResponseBytesDouble<0)
				totalResponseBytesToDisplay = -1;
            else
                totalResponseBytesToDisplay = totalResponseBytesDouble - prevTotalResponseBytesDouble;
            if(timeSinceLastTest<0 || prevSurgeQueueCountDouble<0 || surgeQueueCountDouble<0)
				surgeQueueCountToDisplay = -1;
            else
                surgeQueueCountToDisplay = surgeQueueCountDouble - prevSurgeQueueCountDouble;
            if(timeSinceLastTest<0 || prevActiveTransCountDouble<0 || activeTransCountDouble<0)
				activeTransCountToDisplay = -1;
            else
                activeTransCountToDisplay = activeTransCountDouble - prevActiveTransCountDouble;
            if(timeSinceLastTest<0 || prevTtlClientTransDouble <0 || totalClientTTLTransCountDouble<0)
				ttlClientTransToDisplay = -1;
            else
                ttlClientTransToDisplay = totalClientTTLTransCountDouble-prevTtlClientTransDouble ;
            if(timeSinceLastTest<0 || prevTtlServerTransDouble <0 || totalServerTTLTransCountDouble<0)
				ttlServerTransToDisplay = -1;
            else
                ttlServerTransToDisplay = totalServerTTLTransCountDouble-prevTtlServerTransDouble ;
            if(timeSinceLastTest<0 || prevRequestsCountDouble <0 || requestsCountDouble<0)
				requestsCountToDisplay = -1;
            else
                requestsCountToDisplay = requestsCountDouble - prevRequestsCountDouble;


                // Any negative inbound byte difference is reported as -5, while for the other
                // counters a drop such as 900 after 1200 is reported as -300.
                if(inPktsBytesToDisplay<0){
                        inPktsBytesToDisplay = -5;
                }

                //bytes to MB
                if(outThroughputToDisplay>0){
                    outThroughputToDisplay = outThroughputToDisplay/1048576.0;
                }

                //keep at most 2 decimal digits, capped at 100
                if(averageTTFBDouble>0){
                	// Only positive values are rounded and capped, so 150.456 becomes 100, while
                	// -5 for a missing value passes through unchanged.
                	averageTTFBDouble = getParseDoubleValue(averageTTFBDouble, 2);
                	if(averageTTFBDouble >= 100) {
                		averageTTFBDouble = 100;
                	}
                }

            //Prev* values are considered for comparison from now in next iteration
            ArrayList newInnerList = new ArrayList();
            // Stores the raw current values, not the differences, including -5 for missing ones; a
            // stored -5 is below zero and so counts as a missing baseline on the next poll.
            // Average TTFB, client idle time and inbound throughput are reported as read and are
            // not stored.
            newInnerList.add(new Double(inPktsDouble));
            newInnerList.add(new Double(inPktsBytesDouble));
            newInnerList.add(new Double(outThroughputDouble));
            newInnerList.add(new Double(outPktsDouble));
            newInnerList.add(new Double(outPktsBytesDouble));
            newInnerList.add(new Double(totalRequestsDouble));
            newInnerList.add(new Double(totalResponsesDouble));
            newInnerList.add(new Double(totalRequestBytesDouble));
            newInnerList.add(new Double(totalResponseBytesDouble));
            newInnerList.add(new Double(surgeQueueCountDouble));
            newInnerList.add(new Double(activeTransCountDouble));
            newInnerList.add(new Double(totalClientTTLTransCountDouble));
            newInnerList.add(new Double(totalServerTTLTransCountDouble));
            newInnerList.add(new Double(requestsCountDouble));


            currValueHash.put(indexVal, newInnerList);

            // Eighteen values in fixed order: state code, average TTFB, client idle time and
            // inbound throughput as read, then the fourteen differences; addNewMeasure files them
            // under the server key.
            ArrayList vEntries = new ArrayList();
            vEntries.add(new Double(statDouble));
            vEntries.add(new Double(averageTTFBDouble));
            vEntries.add(new Double(clientIdleTimeDouble));
            vEntries.add(new Double(inThroughputDouble));
            vEntries.add(new Double(inPktsToDisplay));
            vEntries.add(new Double(inPktsBytesToDisplay));
            vEntries.add(new Double(outThroughputToDisplay));
            vEntries.add(new Double(outPktsToDisplay));
            vEntries.add(new Double(outPktsBytesToDisplay));
            vEntries.add(new Double(totalRequestsToDisplay));
            vEntries.add(new Double(totalResponsesToDisplay));
            vEntries.add(new Double(totalRequestBytesToDisplay));
            vEntries.add(new Double(totalResponseBytesToDisplay));
            vEntries.add(new Double(surgeQueueCountToDisplay));
            vEntries.add(new Double(activeTransCountToDisplay));
            vEntries.add(new Double(ttlClientTransToDisplay));
            vEntries.add(new Double(ttlServerTransToDisplay));
            vEntries.add(new Double(requestsCountToDisplay));
            addNewMeasure(indexVal, vEntries);

        } //end of for metrics
    // Replacing the whole map drops baselines for servers that were missing, short, excluded or
    // filtered in this poll.
    prevValueHash = currValueHash;

        } catch(Exception e){

               System.out.println("[CtxNsLBTest] Exception occured while calling the computeMeasures method "+ e );
			   // The error file receives the full stack trace, while the console line carries only
			   // the exception text.
			   logToErrorFile("ERROR", "CtxNsLBTest",EgInstallInfo.getStackTraceAsString(e));
               e.printStackTrace();

           }


}

}
