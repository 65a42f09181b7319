/*
 * Polls a set of per-member SNMP table columns each cycle and turns the counter columns into
 * per-second rates against the values seen on the previous cycle. It then reports one list of
 * numbers per server through addNewMeasure. getMeasure turns each column into an index-to-string
 * table, and getDiff compares it with the table kept from the last call. getValue and
 * getDoubleValue fall back to -5.0 whenever a value is missing or cannot be parsed. The six prev
 * tables are the only state carried between calls, so computeMeasures must take every diff before
 * it replaces them with the current tables.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class A10ServerTest extends EgSnmpGenericTest {

	/**
	 * Raw counter tables from the previous cycle, keyed by table index; they start empty, so on
	 * the first cycle getDiff finds no old value and every rate comes out as -5.0.
	 */
	private Hashtable prevBytesIn = new Hashtable();
	private Hashtable prevBytesOut = new Hashtable();
	private Hashtable prevPktsIn = new Hashtable();
	private Hashtable prevPktsOut = new Hashtable();
	private Hashtable prevTotConns = new Hashtable();
	private Hashtable prevTotReq = new Hashtable();
	/**
	 * Bytes per megabyte (1024 * 1024), used by getDiff to turn byte deltas into MB.
	 */
	private static final double BYTE_TO_MB = 1048576.0; 

	public A10ServerTest(String[] args) {
		super(args);
		
    	// These settings come from the named parameters and are stored in inherited fields.
    	snmpPortNo = getValueForParam("snmpPort");
    	snmpVersion = getValueForParam("snmpVersion");
    	community = getValueForParam("snmpCommunity");
		
		setMeasureCount(14);
		
		isDynamicInfoTest = true;
	}
	
	public void computeMeasures( Hashtable params )
    {
    	try {
    		// Each call reads one column; the address column supplies both the index set that
    		// drives the loop below and the name each measure is reported under.
    		Hashtable resourceAddr = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.2.2.1.2");
    		Hashtable bytesIn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.2.2.1.4");
    		Hashtable bytesOut = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.2.2.1.6");
    		Hashtable pktsIn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.2.2.1.3");
    		Hashtable pktsOut = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.2.2.1.5");
    		Hashtable activeConn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.2.2.1.8");
    		Hashtable totalConn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.2.2.1.7");
    		Hashtable maxConns = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.2.2.1.9");
    		Hashtable peakConns = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.2.2.1.14");
    		Hashtable que = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.2.2.1.12");
    		Hashtable reqSent = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.2.2.1.11");
    		Hashtable reqPerSecond = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.2.2.1.13");
    		Hashtable status = getMeasure(".1.3.6.1.4.1.22610.2.4.3.2.2.2.1.10");
    		
    		// An empty address table is only logged: the loop then adds no measures, yet the prev
    		// tables are still replaced at the end.
    		if (resourceAddr == null || resourceAddr.size() == 0)
    		{
    			logToErrorFile("Error :", "A10ServerTest error occured in Compute Measures for ", targetHost);
    		}
    		
    		//do this before storing the ref
    		Hashtable bytesInDiff = getDiff(bytesIn, prevBytesIn,true);
    		// Byte columns are converted to MB before dividing by timeSinceLastTest; packet,
    		// connection and request columns stay as raw counts per unit of that interval.
    		Hashtable bytesOutDiff = getDiff(bytesOut, prevBytesOut,true);
    		Hashtable pktsInDiff = getDiff(pktsIn, prevPktsIn,false);
    		Hashtable pktsOutDiff = getDiff(pktsOut, prevPktsOut,false);
    		Hashtable totalConnDiff = getDiff(totalConn, prevTotConns,false);
    		Hashtable totalReqDiff = getDiff(reqSent, prevTotReq,false);
    		
    		// The indexes come only from the address table, so a row present in other columns but
    		// missing here is never reported.
    		Enumeration e = resourceAddr.keys();
    		while (e.hasMoreElements()) {
    			String index = (String)e.nextElement();
    			if(index == null)
					continue;
    			
    			String resource = (String)resourceAddr.get(index);
    			String st = (String)status.get(index);
    			// Rows lacking a status or an address are skipped, so a server is reported only
    			// when both columns answered for its index.
    			if(st == null || resource == null)
					continue;
    			
    			// The list order defines the measure order: status first, then the same sequence
    			// of values in both branches.
    			ArrayList val = new ArrayList();
    			//if the server is inactive then push -5 for every value except the status
        		if(st.equalsIgnoreCase("0") || st.equalsIgnoreCase("2") )
        		{				
    				//status
    				val.add(new Double(st));
    				//all other values are -5 as the server is not active
    				val.add(new Double(-5.0)); //BytesOut
    				val.add(new Double(-5.0)); //BytesIn
    				val.add(new Double(-5.0)); //PktsOut
    				val.add(new Double(-5.0)); //PktsIn
    				val.add(new Double(-5.0)); //Active Conn
    				val.add(new Double(-5.0)); //total Conn
    				val.add(new Double(-5.0)); //total Conn rate
    				val.add(new Double(-5.0)); //Conn % used
    				val.add(new Double(-5.0)); //MaxConns
    				val.add(new Double(-5.0)); //PeakConns
    				val.add(new Double(-5.0)); //queue
    				val.add(new Double(-5.0)); //req Sent
    				val.add(new Double(-5.0)); //req per sec
    				
    				addNewMeasure(resource, val);

        		}
        		else
        		{
        			String totalConnStr = (String) totalConn.get(index);
        			String activeConnStr = (String) activeConn.get(index);
        			String maxConnsStr = (String) maxConns.get(index);
        			String peakConnsStr = (String) peakConns.get(index);
        			String queStr = (String) que.get(index);
        			String reqPerSecondStr = (String) reqPerSecond.get(index);
        			
        			// Missing or blank gauge strings become "-5" so the new Double calls below get
        			// a parsable value; a present but non-numeric string would throw and end the
        			// whole cycle through the outer catch.
        			if(totalConnStr == null || totalConnStr.trim().length() == 0)
        				totalConnStr = "-5";
        			if(activeConnStr == null || activeConnStr.trim().length() == 0)
        				activeConnStr = "-5";
        			if(maxConnsStr == null || maxConnsStr.trim().length() == 0)
        				maxConnsStr = "-5";
        			if(peakConnsStr == null || peakConnsStr.trim().length() == 0)
        				peakConnsStr = "-5";
        			if(queStr == null || queStr.trim().length() == 0)
        				queStr = "-5";
        			if(reqPerSecondStr == null || reqPerSecondStr.trim().length() == 0)
        				reqPerSecondStr = "-5";
        			
        			//these values may be -5.0 to check for divide by 0
        			double totalConnRate = getValue(totalConnDiff, index).doubleValue();
                				
        			// Stays -5.0 unless both the maximum connections and the active count are
        			// positive, which also keeps the division away from zero.
        			double connUsed = -5.0;

        			// Worked case: 150 active of 200 maximum gives 75.0, while 250 of 200 gives
        			// 125.0 before the cap below.
        			double actConn = getDoubleValue(activeConnStr);
        			double maxConn = getDoubleValue(maxConnsStr);
        			if(maxConn > 0.0 && actConn > 0.0)
        				connUsed = (actConn / maxConn) * 100.0;

        			// The ratio is capped, so a value above 100% is reported as 100.
        			if(connUsed > 100.0)
        				connUsed = 100.0;

        			// The status string is parsed directly; every code other than 0 and 2 reaches
        			// this branch.
        			val.add(new Double(st)); 
        			//BytesOut
        			val.add(getValue(bytesOutDiff, index)); 
        			//BytesIn
        			val.add(getValue(bytesInDiff, index)); 
        			//PktsOut
        			val.add(getValue(pktsOutDiff, index)); 
        			//PktsIn
        			val.add(getValue(pktsInDiff, index)); 
        			//Active Conn
        			val.add(new Double(actConn)); 
        			//total Conn	
        			val.add(new Double(totalConnStr)); 
        			//total Conn rate
        			val.add(new Double(totalConnRate));
        			//Conn % used
        			val.add(new Double(connUsed)); 
        			//MaxConns
        			val.add(new Double(maxConnsStr)); 
        			//PeakConns
        			val.add(new Double(peakConnsStr)); 
        			//queue
        			val.add(new Double(queStr)); 
        			//req Sent
        			val.add(getValue(totalReqDiff, index));
        			//req per sec
        			val.add(new Double(reqPerSecondStr)); 
        			
        			
        			System.out.println("[A10ServerTest]serverName===>"+resource+"  measure===>"+val);

        			addNewMeasure(resource, val);
        		}       			
    		}

    		//keep old ref once used diff values

			prevBytesIn = bytesIn;
			// The current tables become the baseline only after all diffs above are taken; doing
			// this earlier would compare each table with itself and give a rate of 0 everywhere.
			prevBytesOut = bytesOut;
			prevPktsIn = pktsIn;
			prevPktsOut = pktsOut;
			prevTotConns = totalConn;
			prevTotReq = reqSent;

    		
    	} catch (Exception e) {
    		// An exception skips the rest of the cycle, including the baseline update, so the next
    		// cycle diffs against the older tables.
    		e.printStackTrace();
    	}
    }
	
    /**
     * Builds a key-to-Double rate table from two raw string tables; if either is null the result
     * is empty, which getValue then reads as -5.0 for every key. Example with conv true: current
     * 3145728 and old 1048576 differ by 2097152 bytes, which is 2.0 MB, and with timeSinceLastTest
     * at 10 the rate is 0.2.
     */
    private Hashtable getDiff(Hashtable currTab, Hashtable oldTab, boolean conv) {
    	Hashtable ret = new Hashtable();
    	String key = null;
    	String currVal = null;
    	String oldVal = null;
    	double diffVal = -5.0;
    	
    	if(currTab == null || oldTab == null)
    		return ret;
    	
    	Enumeration e = currTab.keys();
    	while (e.hasMoreElements()) {
    		key = (String) e.nextElement();
    		currVal = (String) currTab.get(key);
    		oldVal = (String) oldTab.get(key);
    		
    		if(oldVal == null) {
    			//means there is no past reference for this key
    			//cud be a new incoming server or port
    			//set the current value as -5.0 for this
    			ret.put(key, new Double(-5.0));
    			continue;
    		}
    		
    		if(currVal == null)
    			continue;

    		try {
    			diffVal = -5.0;
    			// A negative input, including the -5.0 from a failed parse, leaves diffVal at
    			// -5.0.
    			double currDouble = getDoubleValue(currVal);
    			double oldDouble = getDoubleValue(oldVal);

    			//these are non-negative values only
    			if(currDouble >= 0.0 && oldDouble >= 0.0) {
    				double rawVal = currDouble - oldDouble;
    				
    				//convert bytes to MB
    				if(conv )
    					rawVal /= BYTE_TO_MB;
            		
    				// A counter that went down gives a negative delta and is reported as -5.0, as
    				// is a zero or negative interval, which also keeps the division away from
    				// zero.
    				if(timeSinceLastTest > 0.0 && rawVal >= 0.0) {
    					diffVal = rawVal / timeSinceLastTest;
            		}else {
    					diffVal = -5.0;
    				}
    			}
    			ret.put(key, new Double(diffVal));
    		} catch (Exception exc) {
    			exc.printStackTrace();
    		}
    	}
    	return ret;
    }
    
   
    public Hashtable getMeasure( String oid )
    {
        // On success the inherited lhs and rhs arrays are read as pairs by position, lhs giving
        // the key shared across columns and rhs its value.
        boolean result = runSnmpCmdForOid( oid );
        Hashtable measures = new Hashtable();
        String key = "";
        String strVal = "";
        try {
			
        	if ( result ) { //map each index to its value
        	    for( int i=0; i < lhs.length; i++) {
        	    	if(!lhs[i].startsWith("."))
        	    		measures.put( lhs[i], rhs[i] );
        	    }
        		
        	}
		} catch (Exception e) {
			logToErrorFile("Error :", "A10ServerTest error occured in getMeasures", e.toString());
			e.printStackTrace();
		}
		// A failed command or an exception gives an empty table, never null, so callers see no
		// rows.
		return measures;
    }
     

    private double getDoubleValue(String val)
    {
		  double dVal = -5.0;
			try { 
			  // Null input throws NullPointerException, which is caught like a format error, so
			  // both cases return -5.0.
			  dVal = Double.parseDouble(val);
			} catch (Exception e) {
			   System.out.println("Exception in getDoubleValueMethod:" + e);
				   e.printStackTrace();
   		}
      	return dVal;
  }

	private Double getValue(Hashtable tab, String key) {
		Double ret = new Double(-5.0);
		Double val = null;
		
		if(tab == null)
			return ret;
		
		try {
			// A missing key keeps -5.0; a value that is not a Double throws ClassCastException,
			// which is caught, and -5.0 is returned.
			val = (Double)tab.get(key);
			if(val != null)
				ret = val;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
 
}
