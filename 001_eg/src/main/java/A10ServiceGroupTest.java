/*
 * Polls a device over SNMP for a table of service-group rows and turns each row into a fixed list
 * of fourteen numeric measures, reported under the row's name. computeMeasures reads one column
 * per getMeasure call, each giving a Hashtable keyed by row index. getDiff then turns cumulative
 * counters into per-interval rates against the tables kept from the previous pass. The prev*
 * fields are the only state carried between passes. The value -5 marks any measure that could not
 * be read or derived.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  This class extends the EgSnmpGenericTest to measure info for 
 *  ServiceGroup Tables.
 */
class A10ServiceGroupTest extends EgSnmpGenericTest {

    /*
     * Stores the snmp readings of last test
     */
    private Hashtable prevBytesIn = new Hashtable();
    private Hashtable prevBytesOut = new Hashtable();
    private Hashtable prevPktsIn = new Hashtable();
    private Hashtable prevPktsOut = new Hashtable();
    private Hashtable prevTotConns = new Hashtable();
    private Hashtable prevTotReq = new Hashtable();

    /**
     * Divisor that turns a byte difference into megabytes in getDiff, so 2097152 bytes becomes
     * 2.0.
     */
    private final static double BYTE_TO_MB = 1024 * 1024;

    public A10ServiceGroupTest(String args[]) {
        super(args);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        // Fourteen matches the number of values computeMeasures adds for every row; both branches
        // there must keep that count.
        setMeasureCount(14);
		isDynamicInfoTest = true;
    }

    /**
     * Computes the measures on the basis of the previous values.
     */
    public void computeMeasures(Hashtable params) {
        try {
            // get Table measures
            Hashtable measName = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.2.1.1.1");
            Hashtable measBytesIn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.2.1.1.3");
            Hashtable measBytesOut = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.2.1.1.5");
            Hashtable measPktsIn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.2.1.1.2");
            Hashtable measPktsOut = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.2.1.1.4");
            Hashtable measCurConn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.2.1.1.7");
            Hashtable measTotalConn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.2.1.1.6");
            Hashtable measActConn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.2.1.1.8");
            Hashtable measpeakConn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.2.1.1.13");
            Hashtable meavgtime = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.2.1.1.11");
            Hashtable measRespTime = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.2.1.1.10");
            Hashtable measlastresp = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.2.1.1.12");
            Hashtable measStatus = getMeasure(".1.3.6.1.4.1.22610.2.4.3.3.2.1.1.9");
            
            // This only logs; processing continues below. An exception anywhere in this try block
            // is printed and ends the pass before the previous tables are replaced.
            if (measName == null || measName.size() == 0) {
                logToErrorFile("Error :",
                        "A10ServiceGroupTest error occured in Compute Measures for ",
                        targetHost);
            }

            //calculations
            Hashtable diffBytesIn = getDiff(measBytesIn, prevBytesIn, true);
            Hashtable diffBytesOut = getDiff(measBytesOut, prevBytesOut, true);
            Hashtable diffPktsIn = getDiff(measPktsIn, prevPktsIn, false);
            Hashtable diffPktsOut = getDiff(measPktsOut, prevPktsOut, false);
            Hashtable diffTotConns = getDiff(measTotalConn, prevTotConns, false);
            Hashtable diffTotReq = getDiff(measRespTime, prevTotReq, false);

			String serviceGroupName;
            String statusSNMP;
			// Rows are driven by the name column, and a row missing either its name or its status
			// produces no measures.
			Enumeration nameList = measName.keys();
			while(nameList.hasMoreElements()){
				String key = (String)nameList.nextElement();
				if(key == null)
					continue;
				serviceGroupName = (String)measName.get(key);
				statusSNMP = (String)measStatus.get(key);
				if(statusSNMP != null && serviceGroupName != null) {
					ArrayList measure = new ArrayList();
					// for status 4 only the status is reported
					if(statusSNMP.equalsIgnoreCase("4")) {
						measure.add(new Double(statusSNMP));
						measure.add(new Double(-5));
						measure.add(new Double(-5));
						measure.add(new Double(-5));
						measure.add(new Double(-5));
						measure.add(new Double(-5));
						measure.add(new Double(-5));
						measure.add(new Double(-5));
						measure.add(new Double(-5));
						measure.add(new Double(-5));
						measure.add(new Double(-5));
						measure.add(new Double(-5));
						measure.add(new Double(-5));
						measure.add(new Double(-5));
						addNewMeasure(serviceGroupName, measure);
						continue;
					}
					// populate measures
					String totConns, curConns, lastResponse, actConns, peakConn, avgTime;
					totConns = (String) measTotalConn.get(key);
					curConns = (String) measCurConn.get(key);
					actConns = (String) measActConn.get(key);
					peakConn = (String) measpeakConn.get(key);
					avgTime = (String) meavgtime.get(key);
					lastResponse = (String) measlastresp.get (key);

					// check for null if snmp returns no value
					if( totConns == null || totConns.trim().length() == 0 ) 
						totConns = "-5"; 
					if( curConns == null || curConns.trim().length() == 0 ) 
						curConns = "-5";
					if( actConns == null || actConns.trim().length() == 0 ) 
						actConns = "-5";
					if( peakConn == null || peakConn.trim().length() == 0 ) 
						peakConn = "-5";
					if( avgTime == null || avgTime.trim().length() == 0 ) 
						avgTime = "-5";
					if( lastResponse == null || lastResponse.trim().length() == 0 ) 
						lastResponse = "-5";
						
					// Utilization divides current connections by the per-interval rate of new
					// connections from getDiff, not by the raw total. For example, 5 current
					// against a rate of 20 gives 25, and a computed 150 is capped at 100. Unless
					// both values are positive, it stays -5.
					double utilization = -5;
					double current_connections = getDoubleValue( curConns );
					double total_connections  =  getValue(diffTotConns, key).doubleValue();
					if( total_connections > 0 && current_connections > 0 ) 
						utilization = (current_connections / total_connections ) * 100;

					if( utilization > 100 )
						utilization = 100; 
						
					// The list order is the reporting order: status, byte rates out and in, packet
					// rates out and in, current connections, raw total, total rate, utilization,
					// then the remaining columns. A non-numeric string in any new Double call
					// throws, and the outer catch then ends the whole pass.
					measure.add( new Double( statusSNMP));
					measure.add( getValue(diffBytesOut,key) );
					measure.add( getValue(diffBytesIn,key)  );
					measure.add( getValue(diffPktsOut,key) );
					measure.add( getValue(diffPktsIn,key)  );
					measure.add( new Double (current_connections) );
					measure.add( new Double(totConns) );
					measure.add( new Double(total_connections) );
					measure.add( new Double(utilization) );
					measure.add( new Double( actConns) );
					measure.add( new Double( peakConn ) );
					measure.add( new Double( avgTime ) );
					measure.add( getValue(diffTotReq,key) );
					measure.add( new Double ( lastResponse ) );

					System.out.println("[A10ServiceGroupTest]" + "serviceGroupName" + "===>"+ serviceGroupName + "  measure" +"===>" + measure);
					addNewMeasure(serviceGroupName, measure);
				}
			}
            
            // set previous measures
            prevBytesIn = measBytesIn;
            prevBytesOut = measBytesOut;
            prevPktsIn = measPktsIn;
            prevPktsOut = measPktsOut;
            prevTotConns = measTotalConn;
            prevTotReq = measRespTime;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  calculate difference from previous measures and divide by time elapsed
     *  set to -5 when there is no previous value or the result is negative
     */
    private Hashtable getDiff(Hashtable carrat, Hashtable prev, boolean showMB) {
        // Keys come from the current table, so a row that has disappeared gets no entry and
        // getValue later supplies -5 for it. Example: readings of 3145728 now and 1048576 before,
        // with showMB, give 2.0 megabytes, and a timeSinceLastTest of 10 gives 0.2.
        Hashtable rtn = new Hashtable();
        if (carrat == null || prev == null) {
            return rtn;
        }

        Enumeration e = carrat.keys();
        while (e.hasMoreElements()) {
            String title = (String) e.nextElement();
            String cur = (String) carrat.get(title);
            String pre = (String) prev.get(title);
            // A row with no earlier reading, which includes every row on the first pass, gets -5
            // rather than a rate.
            if (pre == null) {
                rtn.put(title, new Double(-5));
                continue;
            }
            if (cur == null) {
                continue;
            }

            try {
                double curBytes = -5;
                double preBytes = -5;
                double diff = -5;
                curBytes = getDoubleValue(cur);
                preBytes = getDoubleValue(pre);
				// Unparsable readings come back from getDoubleValue as -5 and stay -5. A counter
				// that went down is also set to -5 by the check below.
				if( curBytes < 0 || preBytes < 0 ) 
					diff = -5;
				else {                
					diff = curBytes - preBytes;
					if (showMB) {
						diff = diff / BYTE_TO_MB;
					}
					//  negative trap
					if (timeSinceLastTest > 0 && diff >= 0) {
						diff = (diff / timeSinceLastTest);
					} else {
						diff = -5;
					}
				}
                rtn.put(title, new Double(diff));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return rtn;
    }

    /**
     *
     *  Reads values for a measure
     *  Returns a Hashtable with the row identifier as key and the value
     *  read for that row as value
     */
    public Hashtable getMeasure(String measure) {
        // runSnmpCmdForOid fills the inherited lhs and rhs arrays pairwise. Entries whose
        // identifier starts with a dot are left out, and a failed command yields an empty table.
        boolean ok = runSnmpCmdForOid(measure);
        Hashtable meas = new Hashtable();
        String key = "";
        String tmpVal = "";

        try {
            if (ok) {
                for (int i = 0; i < lhs.length; i++) {
                    key = lhs[i];
                    if (key.startsWith(".") == false) {
                        meas.put(key, rhs[i]);
                    }
                }
            }

        } catch (Exception e) {
            logToErrorFile("Error :", "A10ServiceGroupTest error occured in getMeasures",
                    e.toString());
            e.printStackTrace();
        }
        return meas;
    }

    /**
     * Returns a double value from string.
     */
    private double getDoubleValue(String value) {
        // Any exception, including one from null input, is printed and -5 is returned, so callers
        // cannot tell bad input from a real reading of -5.
        double retValue = -5;
        try {
            retValue = Double.parseDouble(value);
        } catch (Exception e) {
            System.out.println("Exception in getDoubleValueMethod:" + e);
            e.printStackTrace();
        }
        return retValue;
    } 

	private Double getValue(Hashtable table, String key){
		// Falls back to -5 when the table is null, the key is absent or the stored value is not a
		// Double.
		Double valueF = new Double(-5);
		if(table == null)
			return valueF;
		try{
			Double valueR = (Double)table.get(key);
			if(valueR != null)
				valueF = valueR;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return valueF;
	}

    public static void main(String[] args) {
        String[] swNoService = { "-host",
                "192.168.8.49", "-port", "NULL", 
                "-snmpPort", "161", "-snmpversion", "v1",
                "-snmpCommunity", "public" };
        // Runs a pass every 500 milliseconds indefinitely, using the command-line arguments.
        // computeMeasures does not read the table passed to it.
        A10ServiceGroupTest monitor = new A10ServiceGroupTest(args);

        try {

            while (true) {
                Hashtable meas = new Hashtable();
                monitor.computeMeasures(meas);
                Thread.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
