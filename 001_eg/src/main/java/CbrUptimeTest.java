/*
 * Polls one SNMP object holding a device uptime string, converts it to seconds and reports three
 * measures per cycle: a reboot flag, the uptime gained since the previous poll, and the total
 * uptime in minutes. computeMeasures fetches the raw string through getMeasure, turns it into
 * seconds with uptimeCalculation, compares the result with prevValue kept from the prior call and
 * passes the list to addNewMeasure. defaultMeasure reports the same three slots filled with -5
 * instead.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CbrUptimeTest extends EgSnmpGenericTest {
	ArrayList currList  = new ArrayList();
	ArrayList prevList  = new ArrayList();
	/**
	 * Uptime in seconds from the previous poll; it starts at 0, so the first cycle reports the
	 * whole current uptime as the difference and no reboot.
	 */
	public double prevValue = 0.0;
	public double rebooted = 0.0;	
	double diffUptime = 0.0;
	double totuptimeMins = 0.0;
	double currVal = 0.0;

	// Constructor
	public CbrUptimeTest(String[] argv) {
		super(argv);
		snmpPortNo      = getValueForParam("snmpPort");
		snmpVersion     = getValueForParam("snmpVersion");
		community       = getValueForParam("snmpCommunity");

                // Three measures, in the order computeMeasures and defaultMeasure add them: reboot
                // flag, uptime difference, total minutes.
                setMeasureCount(3);
		isNewDynamicInfoTest = true; 
	} // constructor

	public void computeMeasures(Hashtable params) {
		String currentUptime = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.1.28.0");
		ArrayList measureList = new ArrayList();
		
		// the actual uptime calculation based on the string returned
		double curuptime = uptimeCalculation(currentUptime);
		diffUptime = curuptime - prevValue;
                // E.g. 7510 s / 60 = 125.17, rounded to 125 minutes; a negative reading leaves the
                // previous total in place.
                if(curuptime >= 0.0)
			totuptimeMins = Math.round(curuptime/60);
		// A drop in uptime means the counter restarted: previous 7510 s and current 300 s give
		// -7210, so rebooted becomes 100 and the difference is taken as the full 300 s since the
		// restart.
		if((diffUptime) >= 0){
			rebooted = 0.0;
		}else{
			rebooted = 100.0;
			diffUptime = curuptime;
		}
		measureList.add(new Double(rebooted));
		measureList.add(new Double(diffUptime));					
		measureList.add(new Double(totuptimeMins));
		
		System.out.println("[CbrUptimeTest]  measureList===>"+measureList);
		addNewMeasure(measureList);
		// Saved only after the measures are added, so the next cycle compares against this
		// reading.
		prevValue = curuptime;
	} // computeMeasures

	// Runs the SNMP query for the OID and returns the last value received
	public String getMeasure(String OID) {
		boolean success = runSnmpCmdForOid(OID);
		String var = "";
		String val = "";
		if(success) {
			// Keeps only the last variable/value pair of the reply; an unsuccessful query returns
			// the empty string.
			for(int i=0;i<lhs.length;i++) {
				var = lhs[i];
				val = rhs[i];
			}
		}
		return val;
	}

	private double getDoubleValue(String svalue) {
		// Returns -5.0, the same sentinel defaultMeasure reports, for null or unparseable text.
		if(svalue == null) { return -5.0; }
		double retVal = -5.0;
		try {
			retVal = Double.parseDouble(svalue);
		}catch(Exception e) { e.printStackTrace(); return -5.0; }
		return retVal;
	}
 
	// the calculation that determines the actual uptime is handled in this method
	public double uptimeCalculation(String fullStr) {
		StringTokenizer aStringTokener = new StringTokenizer("");
		
		String tmphour = "";
		String tmpminites = "";
		String tmpsecs = "";
		double uphourToSecs = 0.0;
		double upminToSecs = 0.0;
		double upsecs = 0.0;
		double upsec_tot = 0.0;
		
		// Expects alternating number and unit tokens, and the branch is picked by the largest unit
		// present: "2 hours 5 minutes 10 seconds" gives 2*3600 + 5*60 + 10 = 7510 seconds.
		if(fullStr.indexOf("hour") > -1) {
			aStringTokener = new StringTokenizer(fullStr, " ");
			while(aStringTokener.hasMoreTokens()) {
                
                tmphour = aStringTokener.nextToken();
                aStringTokener.nextToken();
                tmpminites = aStringTokener.nextToken();
                aStringTokener.nextToken();
                tmpsecs = aStringTokener.nextToken();
                aStringTokener.nextToken();
			} // while
			uphourToSecs = Double.parseDouble(tmphour) * 60 * 60;
			upminToSecs =  Double.parseDouble(tmpminites) * 60;
			upsecs = Double.parseDouble(tmpsecs);
			upsec_tot = (uphourToSecs + upminToSecs +upsecs);
		}else if(fullStr.indexOf("minutes") > -1) {
			aStringTokener = new StringTokenizer(fullStr, " ");
			while(aStringTokener.hasMoreTokens()) {
                
                tmpminites = aStringTokener.nextToken();
                aStringTokener.nextToken();
                tmpsecs = aStringTokener.nextToken();
                aStringTokener.nextToken();
			} // while
			upminToSecs =  Double.parseDouble(tmpminites) * 60;
			upsecs = Double.parseDouble(tmpsecs);
			upsec_tot = (upminToSecs + upsecs);
		}else{
			// Only seconds remain, e.g. "10 seconds" gives 10; an empty reply leaves tmpsecs
			// empty, and Double.parseDouble then throws NumberFormatException to the caller.
			aStringTokener = new StringTokenizer(fullStr, " ");
			while(aStringTokener.hasMoreTokens()) {
                
                tmpsecs = aStringTokener.nextToken();
                aStringTokener.nextToken();
			} // while
			upsecs = Double.parseDouble(tmpsecs);
			upsec_tot = upsecs;
		}
		return upsec_tot;
	}
	
	// Reports -5 for every measure when no values are available
	public void defaultMeasure() {
		ArrayList Al = new ArrayList();
		Al.add(new Double(-5.0));
		Al.add(new Double(-5.0));
		Al.add(new Double(-5.0));
		System.out.println("Al--->"+Al);
		addNewMeasure(Al);
	}
} // CbrUptimeTest
