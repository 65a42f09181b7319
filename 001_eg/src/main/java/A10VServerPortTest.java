/*
 * Polls a device over SNMP for a table of virtual-server ports and reports fourteen numeric
 * measures per port. Each port is labelled with its port number, protocol name and server name.
 * computeMeasures reads one column per getMeasure call, each giving a Hashtable keyed by row
 * index. getDiff converts cumulative byte, packet, connection and request counters into
 * per-interval rates against the tables saved from the previous pass. The prev* fields are the
 * only state kept between passes, and -5 marks any value that could not be read or derived.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  This class extends the EgSnmpGenericTest to measure info for 
 *  VServer Port Tables.
 */
class A10VServerPortTest extends EgSnmpGenericTest {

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
     * Megabyte divisor used by getDiff for the byte counters: 1048576 bytes become 1.0.
     */
    private final static double BYTE_TO_MB = 1024 * 1024;

    public A10VServerPortTest(String args[]) {
        super(args);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        // Must equal the fourteen values appended to every row in computeMeasures, including the
        // placeholder branch.
        setMeasureCount(14);
		isDynamicInfoTest = true;
    }

    /**
     * Computes the measures on the basis of the previous values.
     */
    public void computeMeasures(Hashtable params) {
        try {
            // get Table measures
            Hashtable measprotocolname = getMeasure(".1.3.6.1.4.1.22610.2.4.3.4.4.1.1.2");
            Hashtable measvservername = getMeasure(".1.3.6.1.4.1.22610.2.4.3.4.4.1.1.3");
            Hashtable measportnumber = getMeasure(".1.3.6.1.4.1.22610.2.4.3.4.4.1.1.4");
            Hashtable measBytesIn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.4.4.1.1.7");
            Hashtable measBytesOut = getMeasure(".1.3.6.1.4.1.22610.2.4.3.4.4.1.1.9");
            Hashtable measPktsIn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.4.4.1.1.6");
            Hashtable measPktsOut = getMeasure(".1.3.6.1.4.1.22610.2.4.3.4.4.1.1.8");
            Hashtable measCurConn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.4.4.1.1.12");
            Hashtable measTotalConn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.4.4.1.1.11");
            Hashtable measMaxConn = getMeasure(".1.3.6.1.4.1.22610.2.4.3.4.4.1.1.10");
            Hashtable meavgtime = getMeasure(".1.3.6.1.4.1.22610.2.4.3.4.4.1.1.17");
            Hashtable measRespTime = getMeasure(".1.3.6.1.4.1.22610.2.4.3.4.4.1.1.15");
            Hashtable measTotalReq = getMeasure(".1.3.6.1.4.1.22610.2.4.3.4.4.1.1.14");
            Hashtable measlastresp = getMeasure(".1.3.6.1.4.1.22610.2.4.3.4.4.1.1.16");
            Hashtable measStatus = getMeasure(".1.3.6.1.4.1.22610.2.4.3.4.4.1.1.5");
            
            // The protocol column is checked only for logging; the rest of the method still runs.
            if (measprotocolname == null || measprotocolname.size() == 0) {
                logToErrorFile("Error :",
                        "A10VServerPortTest error occured in Compute Measures for ",
                        targetHost);
            }

            //calculations
            Hashtable diffBytesIn = getDiff(measBytesIn, prevBytesIn, true);
            Hashtable diffBytesOut = getDiff(measBytesOut, prevBytesOut, true);
            Hashtable diffPktsIn = getDiff(measPktsIn, prevPktsIn, false);
            Hashtable diffPktsOut = getDiff(measPktsOut, prevPktsOut, false);
            Hashtable diffTotConns = getDiff(measTotalConn, prevTotConns, false);
            Hashtable diffTotReq = getDiff(measTotalReq, prevTotReq, false);

			String vServerName , vServerNameNew;
			String portnumber, portname, statusSNMP;
			// Rows come from the server-name column. A row lacking a status or protocol code is
			// skipped entirely and produces no measures.
			Enumeration nameList = measvservername.keys();
			while(nameList.hasMoreElements()){
				String key = (String)nameList.nextElement();
				if(key == null)
					continue;
				vServerNameNew = vServerName = (String)measvservername.get(key);
				portnumber = (String)measportnumber.get(key);
				portname   = (String)measprotocolname.get(key);
				statusSNMP = (String)measStatus.get(key);
				if(statusSNMP == null || portname == null)
					continue;
				if( portname != null ) {
					// Numeric protocol codes are replaced by names. A code not listed here, such
					// as 4, stays as its digits in the label.
					if(portname.equalsIgnoreCase("1")){
							portname = "Firewall";
					} else if(portname.equalsIgnoreCase("2")){
							portname = "TCP";
					} else if(portname.equalsIgnoreCase("3")){
							portname = "UDP";
					} else if(portname.equalsIgnoreCase("8")){
							portname = "RTSP";
					} else if(portname.equalsIgnoreCase("9")){
							portname = "FTP";
					} else if(portname.equalsIgnoreCase("10")){
							portname = "MMS";
					} else if(portname.equalsIgnoreCase("11")){
							portname = "SIP";
					} else if(portname.equalsIgnoreCase("12")){
							portname = "fastHTTP";
					} else if(portname.equalsIgnoreCase("14")){
							portname = "HTTP";
					} else if(portname.equalsIgnoreCase("15")){
							portname = "HTTPS";
					} else if(portname.equalsIgnoreCase("16")){
							portname = "SSLProxy";
					} else if(portname.equalsIgnoreCase("17")){
							portname = "SMTP";
					} else if(portname.equalsIgnoreCase("18")){
							portname = "SIP-TCP";
					} else if(portname.equalsIgnoreCase("19")){
							portname = "SIPS";
					} else if(portname.equalsIgnoreCase("20")){
							portname = "TCP-Proxy";
					} else if(portname.equalsIgnoreCase("21")){
							portname = "Diameter";
					} else if(portname.equalsIgnoreCase("22")){
							portname = "DNSUdp";
					} else if(portname.equalsIgnoreCase("23")){
							portname = "TFTP";
					} else if(portname.equalsIgnoreCase("24")){
							portname = "DNSTcp";
					}
				}
				// Example: port number 80, code 14 and server name web1 give the label
				// 80#HTTP:web1. A missing port number or server name appears as the text null in
				// the label.
				vServerNameNew = portnumber + "#" + portname + ":" + vServerName;
				
				ArrayList measure = new ArrayList();
				// for status 0 or 2 only the status is reported
				if(statusSNMP.equalsIgnoreCase("0") || statusSNMP.equalsIgnoreCase("2")){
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
					addNewMeasure(vServerNameNew, measure);
					continue;
				}
				// populate measures
				String totConns, curConns, lastResponse, maxConns, avgTime, lastTime;
				totConns = (String) measTotalConn.get(key);
				curConns = (String) measCurConn.get(key);
				maxConns = (String) measMaxConn.get(key);
				avgTime = (String) meavgtime.get(key);
				lastTime = (String) measRespTime.get(key);
				lastResponse = (String) measlastresp.get (key);

				// check for null if snmp returns no value
				if( totConns == null || totConns.trim().length() == 0 ) 
					totConns = "-5";
				if( curConns == null || curConns.trim().length() == 0 ) 
					curConns = "-5";
				if( maxConns == null || maxConns.trim().length() == 0 ) 
					maxConns = "-5";
				if( avgTime == null || avgTime.trim().length() == 0 ) 
					avgTime = "-5";
				if( lastTime == null || lastTime.trim().length() == 0 ) 
					lastTime = "-5";
				if( lastResponse == null || lastResponse.trim().length() == 0 ) 
					lastResponse = "-5";

				// Total connections here is the per-interval rate from getDiff, while utilization
				// below is measured against the raw maximum-connections column instead.
				double total_connections  = getValue(diffTotConns, key).doubleValue();
				double utilization = -5;
				double current_connections = getDoubleValue( curConns );
				double max_connections = getDoubleValue( maxConns );
				// Example: 30 current against a maximum of 60 gives 50; both must be positive or the
				// -5 placeholder stays.
				if( max_connections > 0 && current_connections > 0 ) 
					utilization = (current_connections / max_connections ) * 100;

				if( utilization > 100 )
					utilization = 100; 
					
				// The list order is the reporting order: status, byte rates out and in, packet
				// rates out and in, current connections, raw total, total rate, utilization,
				// maximum, average time, the response-time column, request rate and last response.
				// A non-numeric string passed to new Double throws and ends the pass in the outer
				// catch.
				measure.add( new Double( statusSNMP) );
				measure.add( getValue(diffBytesOut,key) );
				measure.add( getValue(diffBytesIn,key)  );
				measure.add( getValue(diffPktsOut,key) );
				measure.add( getValue(diffPktsIn,key)  );
				measure.add( new Double (current_connections) );
				measure.add( new Double(totConns) );
				measure.add( new Double(total_connections) );
				measure.add( new Double(utilization) );
				measure.add( new Double( maxConns ));
				measure.add( new Double( avgTime ));
				measure.add( new Double( lastTime));
				measure.add( getValue(diffTotReq,key) );
				measure.add( new Double ( lastResponse ));

				System.out.println("[A10VServerPortTest]" + "vServerName===>" + vServerNameNew + "  measure===>" + measure);
				addNewMeasure(vServerNameNew, measure);
                
			}
			
            // set previous measures
            prevBytesIn = measBytesIn;
            prevBytesOut = measBytesOut;
            prevPktsIn = measPktsIn;
            prevPktsOut = measPktsOut;
            prevTotConns = measTotalConn;
            prevTotReq = measTotalReq;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  calculate difference from previous measures and divide by time elapsed
     *  set to -5 when there is no previous value or the result is negative
     */
    private Hashtable getDiff(Hashtable carrat, Hashtable prev, boolean showMB) {
        // Keys come from the current readings, so only rows present now get a rate. Example: 500
        // packets before and 800 now, with a timeSinceLastTest of 30 and no megabyte scaling, give
        // 10.0.
        Hashtable rtn = new Hashtable();
        if (carrat == null || prev == null) {
            return rtn;
        }

        Enumeration e = carrat.keys();
        while (e.hasMoreElements()) {
            String title = (String) e.nextElement();
            String cur = (String) carrat.get(title);
            String pre = (String) prev.get(title);
            // A row new since the last pass, or any row on the first pass, gets -5.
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
				// A negative parse result means getDoubleValue failed, so -5 is stored. A counter
				// that decreased is also caught below and set to -5 instead of a negative rate.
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
        // runSnmpCmdForOid fills the inherited lhs and rhs arrays as identifier and value pairs.
        // Identifiers beginning with a dot are skipped, and a failed command leaves the table
        // empty.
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
            logToErrorFile("Error :", "A10VServerPortTest error occured in getMeasures",
                    e.toString());
            e.printStackTrace();
        }
        return meas;
    }

    /**
     * Returns a double value from string.
     */
    private double getDoubleValue(String value) {
        // Parsing failures, including null input, are printed and give -5, which the callers treat
        // as "no value".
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
		// Returns -5 for a null table, a missing key or a stored value that is not a Double.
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
        // Repeats a pass every 500 milliseconds without end, using the command-line arguments. The
        // Hashtable handed to computeMeasures is not read there.
        A10VServerPortTest monitor = new A10VServerPortTest(args);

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
