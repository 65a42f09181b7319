/*
 * Polls one SNMP table through runSnmpCmdForOid, groups the rows by instance index, and reports
 * four values per index, keyed by service name and content name. Each call stores the raw counters
 * in currentTable and then copies that table into previousTable, so packet counts become the
 * difference between two consecutive polls. The first poll of an index only records a baseline and
 * reports nothing for it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class CssCntSvcTest extends EgSnmpGenericTest {	
	private static String oid = ".1.3.6.1.4.1.9.9.368.1.18.2.1";
	private Hashtable previousTable = new Hashtable();
	private Hashtable currentTable = new Hashtable();
	private static int measureCount = 4;
	
	public CssCntSvcTest(String[] args) {
		super( args );
		setMeasureCount( measureCount );
	}
	
	public void freeTest(){
		currentTable = new Hashtable();
	}
	
	/**
	 * Parses the value column of row i. On an unparseable string it prints the trace and returns
	 * -1, which is then stored like a real reading.
	 */
	private double getValue(int i) {
		double value = -1;
		try {
			value = Double.parseDouble(rhs[i]);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public void computeMeasures(Hashtable arguments){
		// A failed SNMP run or an empty result returns before previousTable is touched, so the
		// next good poll still compares against the last good one.
		if(!runSnmpCmdForOid(oid)) {
			return;
		} else {
		
		if((lhs == null) || (lhs.length == 0)) {
			return;
		}
		
		currentTable = new Hashtable();
		double currentMeasure[] = { 0,0,0,0,0 }; //None used
		double previousMeasure[] = { 0,0,0,0,0 }; //None used
		
		Hashtable svcCntServiceName = new Hashtable();
		Hashtable svcCntContentName = new Hashtable();
		
		
		Hashtable svcCntTotalPktsIn = new Hashtable();
		Hashtable svcCntTotalPktsOut = new Hashtable();
		Hashtable svcCntBytesIn = new Hashtable();
		Hashtable svcCntBytesOut = new Hashtable();
		

		//Load various data into appropriate containers
		for (int i = 0; i < lhs.length; i++)
		{
			// Row names are a column number, a dot, then the index, so substring drops the prefix:
			// "3.17" gives index "17". After trimming, text values lose their first and last
			// characters, so a value read as "web" with its quotes is stored as web.
			if (lhs[i].startsWith("1.")) {
				String orig = rhs[i].trim();
				orig = orig.substring(1, orig.length() - 1);
				svcCntServiceName.put(lhs[i].substring(2), orig);
			} else if (lhs[i].startsWith("3.")) {
				String orig = rhs[i].trim();
				orig = orig.substring(1, orig.length() - 1);
				svcCntContentName.put(lhs[i].substring(2), orig);
			}  else if (lhs[i].startsWith("4.")) {
				double value = getValue(i);
				svcCntTotalPktsIn.put(lhs[i].substring(2), new Double(value));
			} else if (lhs[i].startsWith("5.")) {
				double value = getValue(i);
				svcCntTotalPktsOut.put(lhs[i].substring(2), new Double(value));
			} else if (lhs[i].startsWith("8.")) {
				double value = getValue(i);
				svcCntBytesIn.put(lhs[i].substring(2), new Double(value));
			} else if (lhs[i].startsWith("12.")) {
				double value = getValue(i);
				// This prefix is three characters long, so three are cut instead of two.
				svcCntBytesOut.put(lhs[i].substring(3), new Double(value));
			} 
		}
		
		ArrayList measurements = new ArrayList();
		
		//Reset currentTable
		currentTable = new Hashtable();

		//For each SNMP index, perform several processing sirectives
		Enumeration snmpIndices = svcCntContentName.keys();
		// Only indexes with a content name are visited. Each of them also needs packet-in and
		// packet-out rows, because doubleValue is called on whatever those tables return.
		while (snmpIndices.hasMoreElements()) {
			String snmpIndex = (String)snmpIndices.nextElement();
			String serviceName = (String)svcCntServiceName.get(snmpIndex);
			String contentName = (String)svcCntContentName.get(snmpIndex);
			String key = serviceName + "_" + contentName;
			
			ArrayList previousValues = (ArrayList)previousTable.get(snmpIndex);
			
			if (previousValues != null) { //Process measure from Previous values
				
				ArrayList currentValues = new ArrayList();
				//Load measure
				measurements = new ArrayList();
				currentValues.add(svcCntTotalPktsIn.get(snmpIndex));
				currentValues.add(svcCntTotalPktsOut.get(snmpIndex));
				currentValues.add(svcCntBytesIn.get(snmpIndex));
				currentValues.add(svcCntBytesOut.get(snmpIndex));
				//Update to new table
				currentTable.put(snmpIndex, currentValues);
				
				//Process number counted
				currentMeasure = new double[5];
				previousMeasure = new double[5];
				
				currentMeasure[0] = ((Double)svcCntTotalPktsIn.get(snmpIndex)).doubleValue();
				currentMeasure[1] = ((Double)svcCntTotalPktsOut.get(snmpIndex)).doubleValue();
				
				previousMeasure[0] = ((Double)previousValues.get(0)).doubleValue();
				previousMeasure[1] = ((Double)previousValues.get(1)).doubleValue();
				
				// Counters are compared with the previous poll: 1500 packets now and 1200 last
				// time give 300. Byte counts are passed on as read.
				double pktsIn = currentMeasure[0] - previousMeasure[0];
				double pktsOut = currentMeasure[1] - previousMeasure[1];
				
				measurements.add(new Double(pktsIn));
				measurements.add(new Double(pktsOut));
				measurements.add(svcCntBytesIn.get(snmpIndex));
				measurements.add(svcCntBytesOut.get(snmpIndex));
				
				//Add to measure int table
				addNewMeasure(key, measurements);				
				

			} else {
				
				ArrayList currentValues = new ArrayList();
				//Load measure
				measurements = new ArrayList();
				currentValues.add(svcCntTotalPktsIn.get(snmpIndex));
				currentValues.add(svcCntTotalPktsOut.get(snmpIndex));
				currentValues.add(svcCntBytesIn.get(snmpIndex));
				currentValues.add(svcCntBytesOut.get(snmpIndex));
				//Update to new table
				currentTable.put(snmpIndex, currentValues);
				
			}			
		
		}
		
		// Indexes absent from this poll drop out of the baseline. The clone is shallow, but each
		// call builds new lists and a new currentTable, so the stored lists are not changed
		// afterwards.
		previousTable = (Hashtable)currentTable.clone();
		
		}
	}
	
	public static void main(String[] args) {
		
		Hashtable ht = new Hashtable();
		
		CssCntSvcTest test = new CssCntSvcTest(args);
		// A single call from a fresh object only sets the baseline, so this run reports no
		// measures.
		test.computeMeasures(ht);
			
		
	}

}
