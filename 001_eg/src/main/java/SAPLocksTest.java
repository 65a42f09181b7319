/*
 * Polls a SOAP service for two lock responses, the lock table and the lock statistics, and turns
 * them into one flat list of 27 doubles handed to addNewMeasure. debugComputeMeasures drives each
 * cycle. First getLockTableMeasures sums lock counts per lock mode into four values. Then
 * getLockStatisticMeasures parses sixteen statistic elements into 23 values: utilization
 * percentages, plus counter deltas and rates taken against the previous sample. The prev*
 * baselines live in instance fields across calls, so one instance must be reused between cycles,
 * and its first successful cycle reports -5.0 for the delta-based values. If either call returns
 * null, the cycle reports a list of 27 NaDbl entries instead.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SAPLocksTest extends SapControlBase {
	
    /**
     * Each operation name is passed both to getSoapRequest and to invokeOperation, so the two
     * names must stay in step.
     */
    private static String tblFunction = "EnqGetLockTable";
    private static String statFunction = "EnqGetStatistic";

	/**
	 * Each parsed table entry is split into exactly these two values in this order: mode first,
	 * then count.
	 */
	private static final ArrayList tblElemList = new ArrayList();
	/**
	 * The order here is the order in which getLockStatisticMeasures consumes tokens. Reordering or
	 * inserting a name without changing the token reads shifts every later value into the wrong
	 * field.
	 */
	private static final ArrayList statElemList = new ArrayList();
	/**
	 * Holds 27 entries, matching setMeasureCount(27) and the 4 + 23 values of a successful cycle,
	 * so a failed cycle still reports the full measure width.
	 */
	private static final ArrayList dummyMeasList = new ArrayList();

	static {
		// XML element names extracted from the SOAP responses.
		tblElemList.add("lock-mode");
		tblElemList.add("use-count-owner-vb");
		
		statElemList.add("owner-now");
		statElemList.add("owner-max");
		statElemList.add("arguments-now");
		statElemList.add("arguments-max");
		statElemList.add("locks-now");
		statElemList.add("locks-high");
		statElemList.add("locks-max");
		statElemList.add("enqueue-requests");
		statElemList.add("enqueue-rejects");
		statElemList.add("enqueue-errors");
		statElemList.add("dequeue-requests");
		statElemList.add("dequeue-errors");
		statElemList.add("backup-requests");
		statElemList.add("lock-time");
		statElemList.add("lock-wait-time");
		statElemList.add("server-time");
		
		for (int i=0 ; i < 27 ; i++) {
			dummyMeasList.add(NaDbl);
		}
	}

	/**
	 * Raw token text from the latest statistics response. It is used only for log output; the
	 * numeric fields below carry the values.
	 */
	String ownerCurrent = ""; // owner-now
	String ownerMax = "";
	String argsCurrent = ""; // arguments-now
	String argsMax = "";
	String locksCurrent = ""; // locks-now
	String locksHigh = "";
	String locksMax = "";
	String enqueueRequests = "";
	String enqueueRejects = "";
	String enqErrors = "";
	String DequeueRequests = "";
	String dequeueErrors = "";
	String backupRequests = "";
	String lockTime = ""; // lock-time
	String lockWaitTime = ""; // lock-wait-time
	String lockSrvTime = ""; // server-time
	
	int roundingFactor = 2; // Factor for rounding double values
	
	/**
	 * Parsed counterparts of the strings above, with each missing or unparsable token read as 0.0.
	 */
	double numOwnerCurrent = 0.0;
	double numOwnerMax = 0.0;
	double currOwnerUtil = 0.0;
	double numArgsCurrent = 0.0;
	double numArgsMax = 0.0;
	double currArgsUtil = 0.0;
	double numLocksCurrent = 0.0;
	double numLocksHigh = 0.0;
	double numLocksMax = 0.0;
	double currFillUtil = 0.0;
	double highFillUtil = 0.0;
	double numEnqueueRequests = 0.0;
	double numEnqueueRejects = 0.0;
	double numEnqErrors = 0.0;
	double numDequeueRequests = 0.0;
	double numDequeueErrors = 0.0;
	double numBackupRequests = 0.0;
	double numLockTime = 0.0;
	double numLockWaitTime = 0.0;
	double numLockSrvTime = 0.0;
	
	/**
	 * Time baselines are tested with < 0, so a stored 0 counts as a real previous sample. Counter
	 * baselines below are tested with <= 0 instead.
	 */
	double prevNumLockTime = -5.0;
	double prevNumLockWaitTime = -5.0;
	double prevNumLockSrvTime = -5.0;
	double diffNumLockTime = 0.0;
	double diffNumLockWaitTime = 0.0;
	double diffNumLockSrvTime = 0.0;
	double pctLockTime = 0.0;
	double pctLockWaitTime = 0.0;
	double pctLockSrvTime = 0.0;			
	
	/**
	 * Throughout the output list, -5.0 signals "not applicable". Most of these values are reset to
	 * -5.0 at the start of each statistics call.
	 */
	double diffNumEnqueueRequests = -5.0;
	double rateEnqueueRequests = -5.0;
	double prevNumEnqueueRequests = -5.0;
	double diffNumEnqueueRejects = -5.0;
	double rateEnqueueRejects = -5.0;
	double pctEnqOpRejects =  -5.0;
	double prevNumEnqueueRejects =  -5.0;
	
	/**
	 * A counter baseline at or below zero means there is no previous sample. So a counter that
	 * keeps reading 0 keeps re-baselining and reports -5.0 until it rises above zero.
	 */
	double prevNumDequeueRequests =  -5.0;			
	double rateDequeueRequests =  -5.0;
	double diffNumDequeueRequests = 5.0;
	double prevNumBackupRequests =  -5.0;			
	double rateBackupRequests =  -5.0;
	double diffNumBackupRequests =  -5.0;
	double diffNumEnqueueErrors =  0.0;
	/**
	 * Starts at 0.0 instead of -5.0, but the <= 0 test treats both values the same way.
	 */
	double prevNumEnqueueErrors =  0.0;
	double rateEnqueueErrors =  0.0;
	double diffNumDequeueErrors =  0.0;
	double prevNumDequeueErrors =  0.0;
	double rateDequeueErrors =  0.0;

	/**
	 * Declares 27 measures, and both lists a cycle can report (dummy or real) must have exactly
	 * that length.
	 */
	public SAPLocksTest(String args[]) {
		super(args);
		setMeasureCount(27);
	}

    /**
     * The params table is not read. Passing true makes the combined list actually reach
     * addNewMeasure.
     */
    public void computeMeasures(Hashtable params) {
        debugComputeMeasures(params,true);
    }

    /**
     * Runs one cycle: the table first, then the statistics. When debug is false the combined list
     * is still built and logged, but it is not recorded.
     */
    public void debugComputeMeasures(Hashtable params, boolean debug) {
    		ArrayList lockTableMeasures = null;
    		ArrayList lockStatisticMeasures = null;
            ArrayList arLockMeasureAttribs = new ArrayList();
            
            // When the table call fails, the statistics are not fetched at all. Their prev*
            // baselines are therefore not advanced this cycle, and the next successful call diffs
            // against the last sample it actually read.
            lockTableMeasures = getLockTableMeasures();
        	if (lockTableMeasures != null) {
        		;	// OK
        	} else {
        		// The placeholder list keeps the reported width at 27 even when no data arrived.
        		addNewMeasure(dummyMeasList);
        		return;
        	}
        	lockStatisticMeasures = getLockStatisticMeasures();
        	if (lockStatisticMeasures != null) {
        		;	// OK
        	} else {
        		addNewMeasure(dummyMeasList);
        		return;
        	}
            
            // Table values fill positions 0-3 and statistics fill 4-26. Anything reading the
            // measure list by position depends on this order.
            arLockMeasureAttribs.addAll(lockTableMeasures);
            arLockMeasureAttribs.addAll(lockStatisticMeasures);
            printOut("Adding measure : " + arLockMeasureAttribs);
        
            if(debug){
                addNewMeasure(arLockMeasureAttribs);
             }
    }//debugCompute
	
    /*
     * get Lock table
     * returns lock counts per lock mode
     */
    public ArrayList getLockTableMeasures() {
    	// Returns four counts (E, X, other, total), or null when there is no response, a fault,
    	// missing elements, or any exception.
    	printOut("get Lock Table :");
        double lockModeCountE = 0.0; // E =? Exclusive
        double lockModeCountX = 0.0; // X = non-cumulative Exclusive
        double lockModeCountOther = 0.0; // Shared, cumulative, exclusive, etc.
        double lockModeCountAll = 0.0;
        
        try {
            ArrayList alParsedList = new ArrayList();
            // Get SOAP response
            String response = invokeOperation(getSoapRequest(tblFunction),tblFunction,wsdlUrl,os_user,os_pass);
            printOut("Response String :" + response);
            // A null or blank response yields null, which makes debugComputeMeasures report the
            // placeholder list.
            if(response==null || response.trim().length()==0) {
              printOut("Error  EnqGetLockTable: cannot get soap response from invokeOperation()");
              return null;
            }
            
            // Check if there are fault codes
            if(response.indexOf("faultcode") >=0 || response.indexOf("faultstring")>= 0){
                // The fault is detected by a plain substring search. errMsg is a base-class field
                // that receives the extracted message.
                errMsg = getFaultMessage(response);
                printOut("inside fault code "); 
                printOut("Error EnqGetLockTable : " + errMsg);
                logToErrorFile("ERROR",entity,errMsg);
                return null;
            }
            
            // Both element names must appear somewhere in the text. Otherwise the whole response
            // is logged and null is returned.
            if ( (response.indexOf("lock-mode") >= 0) && (response.indexOf("use-count-owner-vb") >= 0 )) {
            		// OK
            } else {
            		printOut("Error EnqGetLockTable : " + response);
            		logToErrorFile("ERROR",entity,response);
            		return null;
            }
            // parse the xml string and store all the elements connecting 
            // them with the delimiter string
            alParsedList = parseXML(tblElemList, response, delimiter);
            printOut("Parsed List  :" + alParsedList);

            if(alParsedList.size() >0){
            		for ( int i = 0; i < alParsedList.size() ; i++ ) {
            			String lockMode = "";
                        String countStr = "";
                        java.util.StringTokenizer stk = new java.util.StringTokenizer
                        (alParsedList.get(i).toString(),delimiter);
                        // A token-count mismatch is only logged. With fewer than two tokens, a
                        // later nextToken throws NoSuchElementException, which the catch below
                        // turns into null. Extra tokens are ignored.
                        if (stk.countTokens() != 2){
                        		printOut("ERROR : No of tokens are less than the elements passed for "+
                                         alParsedList.get(i));
                        		logToErrorFile("ERROR ", "No of tokens are less than the elements passed for ", alParsedList.get(i).toString());
                        }
                        
                        lockMode = stk.nextToken();
                        // StringTokenizer never returns empty tokens, so this branch catches only
                        // a whitespace-only mode. The break ends the loop, and the counts summed
                        // so far are still returned.
                        if (( lockMode == null ) || ( lockMode.trim().length() == 0 )) {
                        		logToErrorFile("ERROR ", "lock Mode is null or empty for ", alParsedList.get(i).toString());
                        		break;
                        } else if (  lockMode.equalsIgnoreCase("E") ) {	// Exclusive
                        		lockModeCountE += getDoubleFromString(stk.nextToken());
                        } else if (  lockMode.equalsIgnoreCase("X") ) {	// non-Cumulative, eXclusive
                        		lockModeCountX += getDoubleFromString(stk.nextToken());
                        } 
                        else {	// Other (Shared, or cumulative)
                        		countStr = stk.nextToken();
                        		// An unparsable count adds 0.0 through getDoubleFromString rather
                        		// than throwing.
                        		lockModeCountOther += getDoubleFromString(countStr);
                        }
            	
            		} // for i 
            } else { // no alParsedList
            		// An empty parse result is only logged, using base-class fault fields. The
            		// method then falls through and returns four zeros, so the cycle is not
            		// replaced by placeholders.
            		logToErrorFile("Error","EnqGetLockTable","FaultCode=" + faultcode + " and FaultString =" + faultstring);
            		printOut("DEBUG : FaultCode=" + faultcode + " and FaultString =" + faultstring);
			} // if
            // With the example above, the total is 3 + 2 + 1 = 6.
            lockModeCountAll = lockModeCountE + lockModeCountX + lockModeCountOther;
            // The fixed output order is E, X, other, all.
            ArrayList al = new ArrayList();
            al.add(new Double(lockModeCountE));
            al.add(new Double(lockModeCountX));
            al.add(new Double(lockModeCountOther));
            al.add(new Double(lockModeCountAll));
            printOut("Exclusive lock count  :" + lockModeCountE);
            printOut("eXclusive non-cumulative lock count  :" + lockModeCountX);
            printOut("Other lock count  :" + lockModeCountOther);
            printOut("All lock count  :" + lockModeCountAll);
            return al;
        } catch (Exception e) {
        		// Any exception, including one from token reads, turns the whole table result into
        		// null.
        		logToErrorFile("Error :","EnqGetLockTable:computeMeasures ",e.toString());
        		printOut("Error : EnqGetLockTable:computeMeasures "+ e.toString());
        		return null;
        } // try
    }	// getLockTableMeasures()
    
    /*
     * getLockStatistics
     * returns measured values:
     * description:
     * max locks in table
     * current fill %Util
     * max fill %
     * current owners
     * current arguments
     */
   public ArrayList getLockStatisticMeasures() {
        // Returns 23 values in fixed order, or null on failure. As a side effect it advances the
        // prev* baselines that the next call diffs against.
        printOut("get Lock Statistics :");
        
        // String and numeric fields are reset each call, so values missing from this response read
        // as empty or 0.0 and not as last cycle's values. prev* baselines are not reset here.
        ownerCurrent = "";
        ownerMax = "";
        argsCurrent = "";
        argsMax = "";
        locksCurrent = "";
        locksHigh = "";
        locksMax = "";
        enqueueRequests = "";
        enqueueRejects = "";
        enqErrors = "";
        DequeueRequests = "";
        dequeueErrors = "";
        backupRequests = "";
        lockTime = "";
        lockWaitTime = "";
        
        numOwnerCurrent = 0.0;
    		numOwnerMax = 0.0;
    		currOwnerUtil = 0.0;

	    	numArgsCurrent = 0.0;
	    	numArgsMax = 0.0;
	    	currArgsUtil = 0.0;
	        
	        numLocksCurrent = 0.0;
	        numLocksHigh = 0.0;
	        numLocksMax = 0.0;
	        currFillUtil = 0.0;
	        highFillUtil = 0.0;
	        
	    	numEnqueueRequests = 0.0;
	    	numEnqueueRejects = 0.0;		// used to derive pctEnqOpRejects
	    	numEnqErrors = 0.0;
	    	numDequeueRequests = 0.0;
	    	numDequeueErrors = 0.0;
	    	numBackupRequests = 0.0;
	        numLockTime = 0.0;
	        numLockWaitTime = 0.0;
        
	        // Rates and percentages reset to -5.0 stay at that value whenever the positive-delta
	        // branch below is not taken. The listed diff fields keep -5.0 only while their counter
	        // is baselining; a shrinking counter stores its real negative diff.
	        diffNumEnqueueRequests = -5.0;
		    rateEnqueueRequests = -5.0;
		    diffNumEnqueueErrors =  -5.0;
		    rateEnqueueErrors =  -5.0;
		    diffNumDequeueErrors =  -5.0;
		    rateDequeueErrors =  -5.0;
	        
			diffNumEnqueueRejects = -5.0;		// used to derive pctEnqOpRejects
			rateEnqueueRejects = -5.0;
			pctEnqOpRejects =  -5.0;
			
			rateDequeueRequests =  -5.0;
			diffNumDequeueRequests = -5.0;
			rateBackupRequests =  -5.0;
			pctLockTime = -5.0;
			pctLockWaitTime = -5.0;
			pctLockSrvTime = -5.0;
        
        try {
            ArrayList alParsedList = new ArrayList();

            // invoke invokeOperation
            String response = invokeOperation(getSoapRequest(statFunction),statFunction,wsdlUrl,os_user,os_pass);
            printOut("Response String :" + response);
            if(response==null || response.trim().length()==0) {
              printOut("Error  EnqGetLockStat: cannot get soap response from invokeOperation()");
              return null;
            }
            // check for "faultcode"
            if(response.indexOf("faultcode") >= 0 || response.indexOf("faultstring")>=0){
                errMsg=getFaultMessage(response);
                printOut("inside fault code "); 
                printOut("Error EnqGetLockStat : " + errMsg);
                logToErrorFile("ERROR",entity,errMsg);
                return null;
            }
            // check that the expected elements are present
            if ( (response.indexOf("locks-now") >=  0) &&
                   (response.indexOf("locks-high") >= 0) &&
                   (response.indexOf("locks-max")  >= 0)
                   ){
                // else data is ok
            } else {
                // All three lock-count elements must appear, or the response is logged and null is
                // returned.
                printOut("Error EnqGetLockStat : " + response);
                logToErrorFile("ERROR",entity,response);
                return null;
            }
            
            // Tokens in each entry follow statElemList order, so the hasMoreTokens blocks below
            // must read them in that exact sequence.
            alParsedList = parseXML(statElemList, response, delimiter);
            printOut("parsedList  :" + alParsedList);
			if(alParsedList.size() >0){
				// timeSinceLastTest is a base-class field. Replacing 0.0 before any division means
				// the rate formulas never divide by zero on that value.
				if ( timeSinceLastTest == 0.0 ) {
					timeSinceLastTest = 300.0;		// default interval when none is known
				}
			    // Every entry overwrites the same fields. With several entries, each later entry
			    // diffs against the one before it, and only the last entry's values are returned.
			    for (int i = 0; i < alParsedList.size(); i++ ) {
			  	    printOut("Parsed line is " + alParsedList.get(i).toString());
			  	    java.util.StringTokenizer stk = new java.util.StringTokenizer
			  	                            (alParsedList.get(i).toString(),delimiter);
				    // Each element is read only if a token remains, so a short entry leaves the
				    // rest at their reset values. Because StringTokenizer skips empty tokens, an
				    // empty value between two delimiters would shift every later value one
				    // position earlier.
				    if (stk.hasMoreTokens()) {
				      ownerCurrent = stk.nextToken();
				      numOwnerCurrent = getDoubleFromString(ownerCurrent);
				    }
				    if (stk.hasMoreTokens()) {
					  ownerMax = stk.nextToken();
					  numOwnerMax = getDoubleFromString(ownerMax);
					}
				    if (stk.hasMoreTokens()) {
					  argsCurrent = stk.nextToken();
					  numArgsCurrent = getDoubleFromString(argsCurrent);
					}
				    if (stk.hasMoreTokens()) {
					  argsMax = stk.nextToken();
					  numArgsMax = getDoubleFromString(argsMax);
					}
				    if (stk.hasMoreTokens()) {
					  locksCurrent = stk.nextToken();
					  numLocksCurrent = getDoubleFromString(locksCurrent);
					}
				    if (stk.hasMoreTokens()) {
					  locksHigh = stk.nextToken();
					  numLocksHigh = getDoubleFromString(locksHigh);
					}
				    if (stk.hasMoreTokens()) {
					  locksMax = stk.nextToken();
					  numLocksMax = getDoubleFromString(locksMax);
					}
				    if (stk.hasMoreTokens()) {
					  enqueueRequests = stk.nextToken();
					  numEnqueueRequests = getDoubleFromString(enqueueRequests);
					  // On the first usable sample only the baseline is stored. Example: prev
					  // 1000, now 1600, interval 300 gives a diff of 600 and a rate of 600/300 =
					  // 2.0.
					  if ( prevNumEnqueueRequests <= 0 ) {		// no previous value (or err)
						  prevNumEnqueueRequests = numEnqueueRequests;
						  rateEnqueueRequests = -5.0;
					  } else {
						  diffNumEnqueueRequests = numEnqueueRequests - prevNumEnqueueRequests;
						  if ( (diffNumEnqueueRequests > 0) && (timeSinceLastTest > 0)) {   // avoid negative delta indicating rollover
							  rateEnqueueRequests = roundDouble(diffNumEnqueueRequests / timeSinceLastTest);
						  }
						  // The baseline is updated even when the delta is zero or negative, so
						  // after a drop the next delta is measured from the lower value.
						  prevNumEnqueueRequests =  numEnqueueRequests;	// Save value for next calculation
					  }
					}	// numEnqueueRequests
				    if (stk.hasMoreTokens()) {
					  enqueueRejects = stk.nextToken();
					  numEnqueueRejects = getDoubleFromString(enqueueRejects);
					  // Rejects are read after requests so that pctEnqOpRejects divides by this
					  // cycle's diffNumEnqueueRequests. Example: prev 10, now 16 gives diff 6 and
					  // rate 6/300 = 0.02; with 600 new requests, pct = 6/600*100 = 1.0.
					  if ( prevNumEnqueueRejects <= 0 ) {		// no previous value (first pass)
						  prevNumEnqueueRejects = numEnqueueRejects;
						  rateEnqueueRejects = -5.0;    // signal "not applicable"
						  pctEnqOpRejects =  -5.0;		// signal "not applicable"
					  } else {
						  diffNumEnqueueRejects = numEnqueueRejects - prevNumEnqueueRejects;
						  if ( (diffNumEnqueueRejects > 0) && (timeSinceLastTest > 0)) {   // avoid negative delta indicating rollover
							  // Unlike the other rates, this one is not passed through
							  // roundDouble.
							  rateEnqueueRejects = (diffNumEnqueueRejects / timeSinceLastTest);
							  pctEnqOpRejects = roundDouble((diffNumEnqueueRejects / diffNumEnqueueRequests) * 100);
						  }
						  prevNumEnqueueRejects =  numEnqueueRejects;		// Save value for next calculation
					  } 
					}	// numEnqueueRejects
				    if (stk.hasMoreTokens()) {
					  enqErrors = stk.nextToken();
					  numEnqErrors = getDoubleFromString(enqErrors);
					  // The same baseline-then-delta pattern as requests, applied to enqueue
					  // errors. A zero or negative delta leaves the rate at -5.0.
					  if ( prevNumEnqueueErrors <= 0 ) {		// no previous value (first pass)
						  prevNumEnqueueErrors = numEnqErrors;
						  rateEnqueueErrors = -5.0;	 // signal "not applicable"
					  } else {
						  diffNumEnqueueErrors = numEnqErrors - prevNumEnqueueErrors;
						  if ( (diffNumEnqueueErrors > 0) && (timeSinceLastTest > 0)) {   // avoid negative delta indicating rollover
							  rateEnqueueErrors = roundDouble(diffNumEnqueueErrors / timeSinceLastTest);
						  }
						  prevNumEnqueueErrors =  numEnqErrors;	// Save value for next calculation
					  }
					}	// numEnqErrors
				    if (stk.hasMoreTokens()) {
					  DequeueRequests = stk.nextToken();
					  numDequeueRequests = getDoubleFromString(DequeueRequests);
					  if ( prevNumDequeueRequests <= 0 ) {		// no previous value (first pass)
						  prevNumDequeueRequests = numDequeueRequests;
						  rateDequeueRequests = -5.0;	 // signal "not applicable"
					  } else {
						  diffNumDequeueRequests = numDequeueRequests - prevNumDequeueRequests;
						  if ( (diffNumDequeueRequests > 0) && (timeSinceLastTest > 0)) {   // avoid negative delta indicating rollover
							  rateDequeueRequests = roundDouble(diffNumDequeueRequests / timeSinceLastTest);
						  }
						  prevNumDequeueRequests =  numDequeueRequests;	// Save value for next calculation
					  } 
					}	// numDequeueRequests    	
				    if (stk.hasMoreTokens()) {
					  dequeueErrors = stk.nextToken();
					  numDequeueErrors = getDoubleFromString(dequeueErrors);
					  if ( prevNumDequeueErrors <= 0 ) {		// no previous value (first pass)
						  prevNumDequeueErrors = numDequeueErrors;
						  rateDequeueErrors = -5.0;	 // signal "not applicable"
					  } else {
						  diffNumDequeueErrors = numDequeueErrors - prevNumDequeueErrors;
						  if ( (diffNumDequeueErrors > 0) && (timeSinceLastTest > 0)) {   // avoid negative delta indicating rollover
							  rateDequeueErrors = roundDouble(diffNumDequeueErrors / timeSinceLastTest);
						  }
						  prevNumDequeueErrors =  numDequeueErrors;	// Save value for next calculation
					  }
					}	// numDequeueErrors
				    if (stk.hasMoreTokens()) {
					  backupRequests = stk.nextToken();
					  numBackupRequests = getDoubleFromString(backupRequests);
					  // Backup requests follow the same pattern. diffNumBackupRequests is not
					  // among the fields reset at the top of this method.
					  if ( prevNumBackupRequests <= 0 ) {		// no previous value (first pass)
						  prevNumBackupRequests = numBackupRequests;
						  rateBackupRequests = -5.0;		// signal "not applicable"
					  } else {
						  diffNumBackupRequests = numBackupRequests - prevNumBackupRequests;
						  if ( (diffNumBackupRequests > 0) && (timeSinceLastTest > 0)) {   // avoid negative delta indicating rollover
							  rateBackupRequests = roundDouble(diffNumBackupRequests / timeSinceLastTest);
						  }
						  prevNumBackupRequests =  numBackupRequests;	// Save value for next calculation
					  } 
					}	// numBackupRequests
				    if (stk.hasMoreTokens()) {
					  lockTime = stk.nextToken();
					  numLockTime = getDoubleFromString(lockTime);
					  // Time baselines start at -5.0, so the first sample only stores a baseline.
					  if ( prevNumLockTime < 0 ) {		// no previous value (first pass)
						  prevNumLockTime = numLockTime;
						  pctLockTime = -5.0;
					  } else {
						  diffNumLockTime = numLockTime - prevNumLockTime;
						  if ( (diffNumLockTime > 0) && (timeSinceLastTest > 0)) {   // avoid negative delta indicating rollover
							  // The time percentage is the delta divided by the interval, times
							  // 100. Example: lock-time rising by 1.5 over an interval of 300
							  // gives 0.5.
							  pctLockTime = roundDouble((diffNumLockTime / timeSinceLastTest) * 100);
						  }
						  prevNumLockTime =  numLockTime;    // Save value for next calculation
					  }
					}	// numLockTime
				    
				    if (stk.hasMoreTokens()) {
					  lockWaitTime = stk.nextToken();
					  numLockWaitTime = getDoubleFromString(lockWaitTime);
					  if ( prevNumLockWaitTime < 0 ) {		// no previous value (first pass)
						  prevNumLockWaitTime = numLockWaitTime;
						  pctLockWaitTime = -5.0;
					  } else {
						  diffNumLockWaitTime = numLockWaitTime - prevNumLockWaitTime;
						  if ( (diffNumLockWaitTime > 0) && (timeSinceLastTest > 0)) {   // avoid negative delta indicating rollover
							  pctLockWaitTime = roundDouble((diffNumLockWaitTime / timeSinceLastTest) * 100);
						  }
						  prevNumLockWaitTime =  numLockWaitTime;    // Save value for next calculation
					  }
					}	// numLockWaitTime
				    
				    if (stk.hasMoreTokens()) {
					  lockSrvTime = stk.nextToken();
					  numLockSrvTime = getDoubleFromString(lockSrvTime);
					  // The server-time baseline, like the other two time baselines, uses the < 0
					  // test, so a first sample of 0 is stored and used as a baseline.
					  if ( prevNumLockSrvTime < 0 ) {		// no previous value (first pass)
						  prevNumLockSrvTime = numLockSrvTime;
						  pctLockSrvTime = -5.0;
					  } else {
						  diffNumLockSrvTime = numLockSrvTime - prevNumLockSrvTime;
						  if ( (diffNumLockSrvTime > 0) && (timeSinceLastTest > 0)) {   // avoid negative delta indicating rollover
							  pctLockSrvTime = roundDouble((diffNumLockSrvTime / timeSinceLastTest) * 100);
						  }
						  prevNumLockSrvTime =  numLockSrvTime;    // Save value for next calculation
					  }
					}	// numLockSrvTime
				  } // for i < 
			      // The raw strings are logged, not the parsed numbers, so a token that failed to
			      // parse still shows its original text here.
			      printOut("Owner Current is :" + ownerCurrent + " Owner Max is :" + ownerMax);
			      printOut("Args Current is :" + argsCurrent + " Args Max is :" + argsMax);
			      printOut("Locks Current is :" + locksCurrent + " Locks High is :" + locksHigh +" Locks Max is :" + locksMax);
			      printOut("numEnqueueRequests is :" + numEnqueueRequests + " numEnqueueRejects is :" + numEnqueueRejects + " numEnqErrors is :" + numEnqErrors);
			      printOut("timeSinceLast  is :" + timeSinceLastTest + " prevNumEnqueueRequests :" + prevNumEnqueueRequests);
			      printOut("rateEnqueueRequests is :" + rateEnqueueRequests);

				  printOut("Locks Current is :" + locksCurrent + " numDequeueRequests is :" + numDequeueRequests+ " numDequeueErrors is :" + numDequeueErrors);

				  printOut("numBackupRequests is :" + numBackupRequests +" numLockTime is :" + numLockTime + " numLockWaitTime is :" + numLockWaitTime +" numLockSrvTime is : " + numLockSrvTime);
				  printOut("pctLockTime is :" + pctLockTime+" pctLockWaitTime is :" + pctLockWaitTime +" pctLockSrvTime is :" + pctLockSrvTime);
			      
			    // % Util derived
				  if (numOwnerMax <=0 ) {
					  // A max of zero or below avoids division and signals -5.0. Example: 12
					  // current owners out of 48 give 25.0; arguments are computed the same way.
					  currOwnerUtil = -5.0;
				  } else {
					  currOwnerUtil = roundDouble((numOwnerCurrent / numOwnerMax) * 100);
				  }
				  if (numArgsMax <= 0) {
					  currArgsUtil = -5.0;
				  } else {
					  currArgsUtil = roundDouble((numArgsCurrent / numArgsMax) * 100);
				  }
			      printOut("Current Owner Utilization :" + currOwnerUtil + "Current Arguments Utilization :" + currArgsUtil);
			      
			      
			      // %fill measures
			      if ( (numLocksHigh != 0) && (numLocksHigh != -1 ) && (numLocksHigh != -5.0 ) &&
			    		  (numLocksCurrent != -1) && (numLocksCurrent != -5.0)  ) {
			    	  // Current fill is measured against the high-water mark, not the table
			    	  // maximum. The guards exclude a zero divisor and the -1 and -5.0 markers.
			    	  // Example: 50 current locks against a high of 200 give 25.0.
			    	  currFillUtil = roundDouble(100*(numLocksCurrent / numLocksHigh));
			    	  
			      } else {
			    	  currFillUtil = -5.0;		// signal "not applicable"
			      }
			      // High fill compares the high-water mark with the maximum, and numLocksMax != 0
			      // prevents division by zero. Example: a high of 200 against a max of 1000 gives
			      // 20.0.
			      if ( (numLocksHigh != -1) && (numLocksHigh != -5.0 ) && (numLocksMax != 0 ) &&
			    		  (numLocksMax != -1) && (numLocksMax != -5.0)  ) {
				      
				      // high fill percentage calculation
				      
				      highFillUtil = roundDouble(100*(numLocksHigh / numLocksMax));
				         
			      } else {
			    	  
			    	  highFillUtil = -5.0;
			       
			      }
			      printOut("Current Fill Utilization :" + currFillUtil + " High Fill Utilization is :" + highFillUtil);
			      //Current fill %
                  //High fill %
                  ArrayList alLockStatistics = new ArrayList();

                  // Mirrors the output list as a single log line and does not affect the returned
                  // values.
                  StringBuffer dbgBuff = new StringBuffer();
                  dbgBuff.append("Enqueue statistic measures : ");

		      	  // Position in this list is the contract with the measure consumer.
		      	  // rateEnqueueRequests is added at two positions, here after
		      	  // diffNumEnqueueRequests and again after rateDequeueErrors, which brings the
		      	  // count to 23.
		      	  alLockStatistics.add(new Double(numLocksMax));
		     	  dbgBuff.append("numLocksMax = "+numLocksMax);
				  
				  alLockStatistics.add(new Double(currFillUtil));
		     	  dbgBuff.append(", currFillUtil ="+currFillUtil);
		     	  
                  alLockStatistics.add(new Double(numLocksHigh));
            	  dbgBuff.append(", numLocksHigh = "+numLocksHigh);   
            	  
            	  alLockStatistics.add(new Double(highFillUtil));
      	    	  dbgBuff.append(", highFillUtil = "+highFillUtil);                   
                  
                  alLockStatistics.add(new Double(numOwnerCurrent));
	    	      dbgBuff.append(", numOwnerCurrent = "+numOwnerCurrent);
	    	      
                  alLockStatistics.add(new Double(currOwnerUtil));
	    	      dbgBuff.append(", currOwnerUtil = "+currOwnerUtil);                   
 
                  alLockStatistics.add(new Double(numArgsCurrent));
	    	      dbgBuff.append(", numArgsCurrent = "+numArgsCurrent);
	    	      
                  alLockStatistics.add(new Double(currArgsUtil));
	    	      dbgBuff.append(", currArgsUtil = "+currArgsUtil);
	    	      
	    	      // Intermediate levels
                  alLockStatistics.add(new Double(diffNumEnqueueRequests));
	    	      dbgBuff.append(", diffNumEnqueueRequests = "+diffNumEnqueueRequests);

	    	      alLockStatistics.add(new Double(rateEnqueueRequests));
	    	      dbgBuff.append(", rateEnqueueRequests = "+rateEnqueueRequests);

		          alLockStatistics.add(new Double(diffNumEnqueueRejects));
		          dbgBuff.append(", diffNumEnqueueRejects = "+diffNumEnqueueRejects);

		          alLockStatistics.add(new Double(rateEnqueueRejects));
		          dbgBuff.append(", rateEnqueueRejects = "+rateEnqueueRejects);

		          alLockStatistics.add(new Double(pctEnqOpRejects));
		          dbgBuff.append(", pctEnqOpRejects = "+pctEnqOpRejects);

	    	      alLockStatistics.add(new Double(diffNumEnqueueErrors));
	    	      dbgBuff.append(", diffNumEnqueueErrors = "+diffNumEnqueueErrors);

	    	      alLockStatistics.add(new Double(rateEnqueueErrors));
	    	      dbgBuff.append(", rateEnqueueErrors = "+rateEnqueueErrors);

	    	      alLockStatistics.add(new Double(diffNumDequeueRequests));
	    	      dbgBuff.append(", diffNumDequeueRequests = "+diffNumDequeueRequests);

	    	      alLockStatistics.add(new Double(rateDequeueRequests));
	    	      dbgBuff.append(", rateDequeueRequests = "+rateDequeueRequests);

	    	      alLockStatistics.add(new Double(diffNumDequeueErrors));
	    	      dbgBuff.append(", diffNumDequeueErrors = "+diffNumDequeueErrors);

	    	      alLockStatistics.add(new Double(rateDequeueErrors));
	    	      dbgBuff.append(", rateDequeueErrors = "+rateDequeueErrors);
 
	    	      alLockStatistics.add(new Double(rateEnqueueRequests));
	    	      dbgBuff.append(", rateEnqueueRequests = "+rateEnqueueRequests);

	    	      // lock time percentages
	    	      alLockStatistics.add(new Double(pctLockTime));
	    	      dbgBuff.append(", pctLockTime = "+pctLockTime);
	    	      alLockStatistics.add(new Double(pctLockWaitTime));
	    	      dbgBuff.append(", pctLockWaitTime = "+pctLockWaitTime);
	    	      alLockStatistics.add(new Double(pctLockSrvTime));
	    	      dbgBuff.append(", pctLockSrvTime = "+pctLockSrvTime+"\n");
	    	      
                  
                  printOut(dbgBuff.toString());
                  return alLockStatistics;
			} else { // no data
				// Unlike the table method, an empty parse here returns null, so
				// debugComputeMeasures reports placeholders for the whole cycle.
				logToErrorFile("Error","EnqGetLockStat","FaultCode=" +faultcode+ " and FaultString =" + faultstring);
				printOut("DEBUG : FaultCode=" + faultcode + " and FaultString =" + faultstring);
				return null;
			}
        }
        catch (Exception e) {
        		// Exceptions from parsing or token reads yield null. The baselines already
        		// advanced before the exception are kept.
        		logToErrorFile("Error :","EnqGetLockStat:computeMeasures ",e.toString());
        		printOut("Error : EnqGetLockStat:computeMeasures " + e.toString());
        		return null;
        }
    }  // getLockStatisticMeasures()
    
    /**************************************************************************
     * 
	 * @parm DbString  a string representation of a number
	 * @returns        the corresponding double, or 0.0 if empty or invalid
	 * 
	 *************************************************/
	private double getDoubleFromString(String DbString){
		// Null, blank, "none" and "null" (any case) return 0.0, and so does text that parseDouble
		// rejects. Example: "12.5" gives 12.5, while "n/a" gives 0.0. Because missing counters
		// read 0.0, the <= 0 baseline tests treat them as having no previous sample.
		double returnDouble;
		if(DbString!=null && DbString.trim().length()!=0 && !DbString.equalsIgnoreCase("none")
				&& !DbString.equalsIgnoreCase("null")){
			try
			{
				returnDouble = Double.parseDouble(DbString);
			}
			catch(Exception e)
			{
				returnDouble = 0.0;
			}
		} else {
			returnDouble = 0.0;
		}
		
		return returnDouble;
	}
    
    
    /*
     * Main method
     */
    public static void main(String args[]) {
    		// Runs a fixed number of cycles, waiting pollTime milliseconds between them.
    		int cycles = 3;
    		int pollTime = 5000;
    		SAPLocksTest enqGetLockTable = new SAPLocksTest(args);
    		// an interrupted cycle is repeated
    		for (int i=1; i<=cycles; ) {
    			try {
    				// There is no wait before the first cycle, so the first request goes out
    				// immediately.
    				if (i != 1) {
    					Thread.sleep(pollTime);
    				}
    				// An empty Hashtable is enough because the params argument is never read.
    				enqGetLockTable.debugComputeMeasures(new Hashtable(), true);
    				System.out.println("Completed the test cycle   " + i );
    				i++;
    			} catch (InterruptedException ioe) {
    				ioe.printStackTrace();
    			}
    		}
    }
    
} // class SAPLocksTest
