/*
 * Polls per-member SNMP table columns for service groups each cycle, converts counter columns into
 * per-second rates against the previous cycle, and reports one list of numbers per member. Each
 * member is named "group#protocol:port". getMeasure reads each column into an index-to-string
 * table, and getDiff pairs it with the table saved from the last call. getValue and getDoubleValue
 * substitute -5.0 for anything missing or unparsable. The six prev tables carry state between
 * calls and are replaced only after all diffs are taken. main drives computeMeasures in an endless
 * loop with a half-second pause.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class A10ServiceGpMemTest extends EgSnmpGenericTest {

	/**
	 * Previous-cycle raw counters keyed by table index; empty at start, so every first-cycle rate
	 * is -5.0.
	 */
	private Hashtable prevBytesIn = new Hashtable();
	private Hashtable prevBytesOut = new Hashtable();
	private Hashtable prevPktsIn = new Hashtable();
	private Hashtable prevPktsOut = new Hashtable();
	private Hashtable prevTotConns = new Hashtable();
	private Hashtable prevTotReq = new Hashtable();
	/**
	 * 1024 * 1024, the divisor getDiff applies to byte deltas when conv is true.
	 */
	private static final double BYTE_TO_MB = 1048576.0; 

	public A10ServiceGpMemTest(String[] args) {
		super(args);
		
    	// Values for these parameter names are stored in inherited fields.
    	snmpPortNo = getValueForParam("snmpPort");
    	snmpVersion = getValueForParam("snmpVersion");
    	community = getValueForParam("snmpCommunity");
		
		setMeasureCount(14);
		
		isDynamicInfoTest = true;
	}
	
	public void computeMeasures( Hashtable params  )
    {
    	try {
    		/*
			 1.3.6.1.4.1.22610.2.4.3.3.4.1.1.2	   a10ServiceGpMemProtocol	
			 1.3.6.1.4.1.22610.2.4.3.3.4.1.1.4	   a10ServiceGpMemSvrPort	
			 1.3.6.1.4.1.22610.2.4.3.3.4.1.1.3	   a10ServiceGpMemGrpName	
			 1.3.6.1.4.1.22610.2.4.3.3.4.1.1.6	   a10ServiceGpMemBytesIn	
			 1.3.6.1.4.1.22610.2.4.3.3.4.1.1.8	   a10ServiceGpMemBytesOut	
			 1.3.6.1.4.1.22610.2.4.3.3.4.1.1.5	   a10ServiceGpMemPktsIn	
			 1.3.6.1.4.1.22610.2.4.3.3.4.1.1.7	   a10ServiceGpMemPktsOut	
			 1.3.6.1.4.1.22610.2.4.3.3.4.1.1.11	   a10ServiceGpMemActConn	
			 1.3.6.1.4.1.22610.2.4.3.3.4.1.1.10	   a10ServiceGpMemTotConn	
			 1.3.6.1.4.1.22610.2.4.3.3.4.1.1.9	   a10ServiceGpMemMaxConn	
			 1.3.6.1.4.1.22610.2.4.3.3.4.1.1.17	   a10ServiceGpMemSvrMaxConn	
			 1.3.6.1.4.1.22610.2.4.3.3.4.1.1.14	   a10ServiceGpMemPeakConn	
			 1.3.6.1.4.1.22610.2.4.3.3.4.1.1.13	   a10ServiceGpMemTotReq	
			 1.3.6.1.4.1.22610.2.4.3.3.4.1.1.15	   a10ServiceGpMemReqPerSec	
			 1.3.6.1.4.1.22610.2.4.3.3.4.1.1.12	   a10ServiceGpMemOperStatus	

    		*/
    		Hashtable protocol = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.4.1.1.2");
    		Hashtable svrPort = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.4.1.1.4");
    		// The group-name column drives the loop below, so only indexes present in it are
    		// reported.
    		Hashtable serviceGrpNametemp = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.4.1.1.3");
    		Hashtable bytesIn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.4.1.1.6");
    		Hashtable bytesOut = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.4.1.1.8");
    		Hashtable pktsIn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.4.1.1.5");
    		Hashtable pktsOut = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.4.1.1.7");
    		Hashtable activeConn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.4.1.1.11");
    		Hashtable totalConn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.4.1.1.10");
    		Hashtable maxConns = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.4.1.1.9");
    		Hashtable maxConnsSvr = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.4.1.1.17");
    		Hashtable peakConns = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.4.1.1.14");
    		Hashtable totalReq = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.4.1.1.13");
    		Hashtable reqPerSec = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.4.1.1.15");
    		Hashtable status = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.4.1.1.12");
    		
    		// An empty name table is only logged; no measures are added, but the prev tables are
    		// still replaced at the end.
    		if (serviceGrpNametemp == null || serviceGrpNametemp.size() == 0)
    		{
    			logToErrorFile("Error :", "A10ServiceGpMemTest error occured in Compute Measures for ", targetHost);
    		}
    		
    		//do this before storing the ref
    		Hashtable bytesInDiff = getDiff(bytesIn, prevBytesIn,true);
    		// Rates must be computed here, while the prev tables still hold the last cycle; bytes
    		// become MB per unit of timeSinceLastTest, the rest stay as counts per unit.
    		Hashtable bytesOutDiff = getDiff(bytesOut, prevBytesOut,true);
    		Hashtable pktsInDiff = getDiff(pktsIn, prevPktsIn,false);
    		Hashtable pktsOutDiff = getDiff(pktsOut, prevPktsOut,false);
    		Hashtable totalConnDiff = getDiff(totalConn, prevTotConns,false);
    		Hashtable totalReqDiff = getDiff(totalReq, prevTotReq,false);
    		
    		Enumeration e = serviceGrpNametemp.keys();
    		while (e.hasMoreElements()) {
    			String index = (String)e.nextElement();
    			if(index == null)
					continue;
    			
    			// The port may be null; string concatenation below would then put the text "null"
    			// into the name.
    			String svrPtVal = (String)svrPort.get(index);
    			String serviceGpVal1 = (String)serviceGrpNametemp.get(index);
    			String protocolVal1 = (String)protocol.get(index);
    			String statusVal = (String)status.get(index);
    			// A row needs both a status and a protocol; without either it is skipped entirely.
    			if(statusVal == null || protocolVal1 == null)
					continue;
    			
    			if(protocolVal1 != null)
				{
					// Protocol codes 1, 2 and 3 become readable labels; any other code is kept as
					// its raw text.
					if(protocolVal1.equalsIgnoreCase("1"))
					{
						protocolVal1 = "Firewall";
					}
					else if(protocolVal1.equalsIgnoreCase("2"))
					{
						protocolVal1 = "tcp";
					}
					else if(protocolVal1.equalsIgnoreCase("3"))
					{
						protocolVal1 = "udp";
					}
				}
    			// Example: group "web", protocol code "2" and port "80" give "web#tcp:80", the key
    			// under which the measures are added.
    			String servGpName = serviceGpVal1 + "#" + protocolVal1 + ":" + svrPtVal;
    			
    			// Position in this list sets the measure order, identical in both branches, with
    			// status first.
    			ArrayList val = new ArrayList();
    			//if the member is inactive then push -5 for every value except the status
        		if(statusVal.equalsIgnoreCase("0") || statusVal.equalsIgnoreCase("2") )
        		{				
    				//status
    				val.add(new Double(statusVal));
    				//all other values are -5 as the member is not active
    				val.add(new Double(-5.0)); //BytesOut
    				val.add(new Double(-5.0)); //BytesIn
    				val.add(new Double(-5.0)); //PktsOut
    				val.add(new Double(-5.0)); //PktsIn
    				val.add(new Double(-5.0)); //Active Conn
    				val.add(new Double(-5.0)); //total Conn
    				val.add(new Double(-5.0)); //total Conn rate
    				val.add(new Double(-5.0)); //Conn % used
    				val.add(new Double(-5.0)); //MaxConns
    				val.add(new Double(-5.0)); //MaxConnsServer
    				val.add(new Double(-5.0)); //PeakConns
    				val.add(new Double(-5.0)); //totalReq
    				val.add(new Double(-5.0)); //reqPersec
    				
    				addNewMeasure(servGpName, val);

        		}
        		else
        		{
        			String totalConnStr = (String) totalConn.get(index);
        			String activeConnStr = (String) activeConn.get(index);
        			String maxConnsStr = (String) maxConns.get(index);
        			String maxConnsSvrStr = (String) maxConnsSvr.get(index);
        			String peakConnsStr = (String) peakConns.get(index);
        			String reqPerSecStr = (String) reqPerSec.get(index);
        			
        			// Blank or missing gauge strings become "-5" so the Double constructions below
        			// can parse them; a non-numeric string would still throw and end the cycle
        			// through the outer catch.
        			if(totalConnStr == null || totalConnStr.trim().length() == 0)
        				totalConnStr = "-5";
        			if(activeConnStr == null || activeConnStr.trim().length() == 0)
        				activeConnStr = "-5";
        			if(maxConnsStr == null || maxConnsStr.trim().length() == 0)
        				maxConnsStr = "-5";
        			if(maxConnsSvrStr == null || maxConnsSvrStr.trim().length() == 0)
        				maxConnsSvrStr = "-5";
        			if(peakConnsStr == null || peakConnsStr.trim().length() == 0)
        				peakConnsStr = "-5";
        			if(reqPerSecStr == null || reqPerSecStr.trim().length() == 0)
        				reqPerSecStr = "-5";
        			
        			double connUsed = -5.0;

        			// Unparsable active or maximum counts arrive here as -5.0 and therefore leave
        			// connUsed at -5.0. Worked case: 40 active of 160 maximum gives 25.0.
        			double actConn = getDoubleValue(activeConnStr);
        			//this value may be -5.0 to check for divide by 0
        			double totalConnRate = getValue(totalConnDiff, index).doubleValue();
        			double maxConn = getDoubleValue(maxConnsStr);
        			// Guards against division by zero: max connections is -5.0 or 0 when it is
        			// not reported.
        			if(maxConn > 0.0 && actConn > 0.0)
        				connUsed = (actConn / maxConn) * 100.0;

        			// Active connections can exceed the reported maximum, so the percentage is
        			// clamped at 100.
        			if(connUsed > 100.0)
        				connUsed = 100.0;

        			// The raw status string is parsed; only codes other than 0 and 2 come this
        			// far.
        			val.add(new Double(statusVal)); 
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
        			//maxConnsSvr
        			val.add(new Double(maxConnsSvrStr)); 
        			//PeakConns
        			val.add(new Double(peakConnsStr)); 
        			//total req
        			val.add(getValue(totalReqDiff, index));
        			//req per sec
        			val.add(new Double(reqPerSecStr)); 

        			// Each reported member and its values are printed to standard output.
        			System.out.println("[A10ServiceGpMemTest]serviceGroupMemName===>"+servGpName+"  measure===>"+val);

        			addNewMeasure(servGpName, val);
        		}       			
    		}

    		//keep old ref once used diff values

			prevBytesIn = bytesIn;
			// Swapping in the current tables after the diffs makes them the baseline for the next
			// call's rates.
			prevBytesOut = bytesOut;
			prevPktsIn = pktsIn;
			prevPktsOut = pktsOut;
			prevTotConns = totalConn;
			prevTotReq = totalReq;

    		
    	} catch (Exception e) {
    		// Any exception ends the cycle here, before the baseline update, so the next cycle
    		// diffs against older tables.
    		e.printStackTrace();
    	}
    }
	
    /**
     * Converts two raw string tables into key-to-Double rates; a null table gives an empty result,
     * which getValue reads as -5.0. Example without conversion: 1500 now and 1200 before with
     * timeSinceLastTest at 60 gives 5.0.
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
    		
    		// A key absent from the old table still gets an entry, so new members report -5.0 on
    		// their first cycle.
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
    			// Failed parses yield -5.0, which fails the non-negative check and leaves the rate
    			// at -5.0.
    			double currDouble = getDoubleValue(currVal);
    			double oldDouble = getDoubleValue(oldVal);

    			//these are non-negative values only
    			if(currDouble >= 0.0 && oldDouble >= 0.0) {
    				double rawVal = currDouble - oldDouble;
    				
    				//convert bytes to MB
    				if(conv )
    					rawVal /= BYTE_TO_MB;
            		
    				// A decreasing counter or a non-positive interval gives -5.0 rather than a
    				// negative or infinite rate.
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
        // When the command succeeds, the inherited lhs and rhs arrays are paired by position: lhs
        // is the key shared by every column, rhs the value.
        boolean result = runSnmpCmdForOid( oid );
        Hashtable measures = new Hashtable();
        String key = "";
        String strVal = "";
        try {
			
        	if ( result ) { //map each index to its value
        	    for( int i=0; i < lhs.length; i++) {
        	    	// Left-hand entries beginning with a dot are left out of the table.
        	    	if(!lhs[i].startsWith("."))
        	    		measures.put( lhs[i], rhs[i] );
        	    }
        		
        	}
		} catch (Exception e) {
			logToErrorFile("Error :", "A10ServiceGpMemTest error occured in getMeasures", e.toString());
			e.printStackTrace();
		}
		// Returns an empty table, not null, on failure.
		return measures;
    }
     

    private double getDoubleValue(String val)
    {
		  double dVal = -5.0;
			try { 
			  // Null or non-numeric text throws, is caught, and -5.0 is returned.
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
			// A missing key keeps the -5.0 default; a non-Double value is caught after the cast
			// fails and also gives -5.0.
			val = (Double)tab.get(key);
			if(val != null)
				ret = val;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
    
        /**
         * Runs computeMeasures forever with an empty parameter table and a 500 ms pause; the loop
         * ends only when an exception escapes to the catch below.
         */
        public static void main(String[] args) {

	    			
	    	String[] arguments = new String[] {
	    			
	    			"-host",
	    			"192.168.8.49",
	    			"-port",
	    			"NULL",
	    			"-snmpPort",
	    			"161",
	    			"-snmpversion",
	    			"v1",
	    			"-snmpCommunity",
	    			"public"
	    			
	    	};
	    		    	
	    	// The instance keeps its prev tables across iterations, so from the second pass on the
	    	// rates use the previous pass as the baseline.
	    	A10ServiceGpMemTest test = new A10ServiceGpMemTest(args);
	    	
	        try {
	        	
				while(true){
					
				test.computeMeasures(new Hashtable());
				Thread.sleep(500);
				}
			
	        
	        } catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
 
}
