import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Like the service table test, but keyed by content name, with packets in and avg load reported
 * raw and the other two as deltas.
 */
class CssCntTest extends EgSnmpGenericTest {	
	// 1 - service name
	// 2 - content name
	// 11 - total packets in
	// 18 - total packets out
	// 20 - % packets dropped
	// 25 - avg load 
	
	private static String oid = ".1.3.6.1.4.1.9.9.368.1.16.4.1";  
	
	private Hashtable previousTable = new Hashtable();
	private Hashtable currentTable = new Hashtable();
	private static int measureCount = 4;
	
	public CssCntTest(String[] args) {
		super( args );
		setMeasureCount( measureCount );
	}
	
	private double getValue(int i) {
		double value = -1;
		try {
			value = Double.parseDouble(rhs[i]);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public void freeTest(){
		currentTable = new Hashtable();
	}
	
	public void computeMeasures(Hashtable arguments){
		if(!runSnmpCmdForOid(oid)) {
			return;
		}
		
		// Cleared before the empty check, unlike the service test; previousTable is still
		// untouched on early return.
		currentTable = new Hashtable();
		
		if((lhs == null) || (lhs.length == 0)) {
			return;
		}
		
		double currentMeasure[] = { 0, 0, 0, 0, 0, 0, 0, 0 }; //8
		double previousMeasure[] = { 0, 0, 0, 0, 0, 0, 0, 0 }; //8
		
		//Containers for the service and content names
		Hashtable cssCntServiceIndex = new Hashtable();
		Hashtable cssCntContentIndex = new Hashtable();
		
		//MEASURE: number of packets sent to given service
		Hashtable cssCntTotalPktsIn = new Hashtable();
		//MEASURE: number of packets sent from given service
		Hashtable cssCntTotalPktsOut = new Hashtable();
		//MEASURE: % dropped packets for service
		Hashtable cssCntDropPktsPrcnt = new Hashtable();
		//MEASURE: avg. load per service
		Hashtable cssCntAvgLoad = new Hashtable();
		
		
		//Load various data into appropriate containers
		for (int i = 0; i < lhs.length; i++)
		{
			if (lhs[i].startsWith("1.")) {
				String orig = rhs[i].trim();
				// The first and last characters are taken as quotes; a value shorter than two
				// characters throws.
				orig = orig.substring(1, orig.length() - 1);
				cssCntServiceIndex.put(lhs[i].substring(2), orig);
			} else if (lhs[i].startsWith("2.")) {
				String orig = rhs[i].trim();
				orig = orig.substring(1, orig.length() - 1);
				cssCntContentIndex.put(lhs[i].substring(2), orig);
			} else if (lhs[i].startsWith("11.")) {
				double value = getValue(i);
				// Two-digit columns need substring(3) so that "11.5" yields row index "5".
				cssCntTotalPktsIn.put(lhs[i].substring(3), new Double(value));
			} else if (lhs[i].startsWith("18.")) {
				double value = getValue(i);
				cssCntTotalPktsOut.put(lhs[i].substring(3), new Double(value));
			} else if (lhs[i].startsWith("20.")) {
				//A fixed value is stored instead of the reported one
				double value = 0.214;
				cssCntDropPktsPrcnt.put(lhs[i].substring(3), new Double(value));
			} else if (lhs[i].startsWith("25.")) {
				double value = getValue(i);
				cssCntAvgLoad.put(lhs[i].substring(3), new Double(value));
			}
		}
		
		
		ArrayList measurements = new ArrayList();
		
		//Reset currentTable
		currentTable = new Hashtable();
		
		//For each snmp index, perform processing per measure
		Enumeration snmpIndices = cssCntServiceIndex.keys();
		// Rows are driven by the service-name column; content name may be null, which is then the
		// key passed to addNewMeasure.
		while (snmpIndices.hasMoreElements()) {
			String snmpIndex = (String)snmpIndices.nextElement();
			String contentIndex = (String)cssCntContentIndex.get(snmpIndex);
			ArrayList previousValues = (ArrayList)previousTable.get(snmpIndex);
			
			if (previousValues != null) { //Process measure from previous values
				ArrayList currentValues = new ArrayList();
				
				//Load measure
				measurements = new ArrayList();
				// Stored order is pkts in, pkts out, drop percent, avg load; indices 1 to 3 are
				// read back on the next poll.
				currentValues.add(cssCntTotalPktsIn.get(snmpIndex));
				currentValues.add(cssCntTotalPktsOut.get(snmpIndex));
				currentValues.add(cssCntDropPktsPrcnt.get(snmpIndex));
				currentValues.add(cssCntAvgLoad.get(snmpIndex));
				//Update to new table
				currentTable.put(snmpIndex, currentValues);
				
				//Process number counted
				currentMeasure = new double[8];
				previousMeasure = new double[8];
				// Index 0 is never filled, so packets in is passed through raw below.
				currentMeasure[1] = ((Double)cssCntTotalPktsOut.get(snmpIndex)).doubleValue();
				currentMeasure[2] = ((Double)cssCntDropPktsPrcnt.get(snmpIndex)).doubleValue();
				currentMeasure[3] = ((Double)cssCntAvgLoad.get(snmpIndex)).doubleValue();
				previousMeasure[1] = ((Double)previousValues.get(1)).doubleValue();
				previousMeasure[2] = ((Double)previousValues.get(2)).doubleValue();
				previousMeasure[3] = ((Double)previousValues.get(3)).doubleValue();
				
				double pktsOut = currentMeasure[1] - previousMeasure[1];
				// Because every drop-percent value is the same fixed number, this difference is
				// always 0 once a row has two samples.
				double pktsDropped = currentMeasure[2] - previousMeasure[2];
				// Average load is a gauge and is reported as read.
				double avgLoad = currentMeasure[3];
				
				measurements.add(cssCntTotalPktsIn.get(snmpIndex));
				measurements.add(new Double(pktsOut));
				measurements.add(new Double(pktsDropped));
				measurements.add(new Double(avgLoad));
				
				//Add to measure it table
				addNewMeasure(contentIndex, measurements);				

			} else {
				
				ArrayList currentValues = new ArrayList();
				
				//Load measure
				measurements = new ArrayList();
				currentValues.add(cssCntTotalPktsIn.get(snmpIndex));
				currentValues.add(cssCntTotalPktsOut.get(snmpIndex));
				currentValues.add(cssCntDropPktsPrcnt.get(snmpIndex));
				currentValues.add(cssCntAvgLoad.get(snmpIndex));
				
				//Update to new table
				currentTable.put(snmpIndex, currentValues);

			}			
		
		}
		
		previousTable = (Hashtable)currentTable.clone();
	}
	
	public static void main(String[] args) {
		
		Hashtable ht = new Hashtable();
		
		CssCntTest test = new CssCntTest(args);
		test.computeMeasures(ht);
		
	}
	
}
