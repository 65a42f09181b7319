/*
 * Polls one SNMP table and reports three values for each index that has a group name, keyed by the
 * group name and owner joined with an underscore. Packets passed are reported as read. Bytes
 * passed and bytes rewritten are differences from the previous poll of the same index, which
 * previousTable keeps between calls. The first poll of an index stores its counters without
 * reporting.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class CssGrpsvcTest extends EgSnmpGenericTest {	
	private static String oid = ".1.3.6.1.4.1.9.9.368.1.19.3.1";
	private Hashtable previousTable = new Hashtable();
	private Hashtable currentTable = new Hashtable();
	/**
	 * Three values are added to every reported list, and setMeasureCount receives the same number.
	 */
	private static int measureCount = 3;
	
	
public void freeTest(){
	currentTable = new Hashtable();
}	
	public CssGrpsvcTest(String[] args) {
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
	
	public void computeMeasures(Hashtable arguments){
		
		if(!runSnmpCmdForOid(oid)) {
			return;
		}
		
		// Both early returns leave previousTable and currentTable as they were, so the next poll
		// compares against the last poll that had rows.
		if((lhs == null) || (lhs.length == 0)) {
			return;
		}
	
		currentTable = new Hashtable();
		
		double currentMeasure[] = { 0, 0, 0 }; //None used
		double previousMeasure[] = { 0, 0, 0 };
		
		//Containers for the group name and owner
		//and three measures
		Hashtable cssGrpSvcGroupName = new Hashtable();
		Hashtable cssGrpSvcOwner = new Hashtable();
		
		Hashtable cssGrpSvcPktsPassed = new Hashtable(); 
		Hashtable cssGrpSvcBytesPassed = new Hashtable();  
		Hashtable cssGrpSvcBytesRewritten = new Hashtable(); 
	
		//Load various data into appropriate containers
		for (int i = 0; i < lhs.length; i++)
		{
			// All five columns use one-digit prefixes, so two characters are cut to get the index.
			// Text columns also lose their first and last characters after trimming.
			if (lhs[i].startsWith("1.")) {
				String orig = rhs[i].trim();
				orig = orig.substring(1, orig.length() - 1);
				cssGrpSvcGroupName.put(lhs[i].substring(2), orig);
			} else if (lhs[i].startsWith("2.")) {
				String orig = rhs[i].trim();
				orig = orig.substring(1, orig.length() - 1);
				cssGrpSvcOwner.put(lhs[i].substring(2), orig);
			}  else if (lhs[i].startsWith("3.")) {
				double value = getValue(i);
				cssGrpSvcPktsPassed.put(lhs[i].substring(2), new Double(value));
			} else if (lhs[i].startsWith("4.")) {
				double value = getValue(i);
				cssGrpSvcBytesPassed.put(lhs[i].substring(2), new Double(value));			
			} else if (lhs[i].startsWith("5.")) {
				double value = getValue(i);
				cssGrpSvcBytesRewritten.put(lhs[i].substring(2), new Double(value));				
			} 
		}
		
		ArrayList measurements = new ArrayList();
		
		//Reset currentTable
		currentTable = new Hashtable();

		//For each SNMP index, perform several processing sirectives
		Enumeration snmpIndices = cssGrpSvcGroupName.keys();
		while (snmpIndices.hasMoreElements()) {
			String snmpIndex = (String)snmpIndices.nextElement();
			String serviceName = (String)cssGrpSvcGroupName.get(snmpIndex);
			String ownerVal = (String)cssGrpSvcOwner.get(snmpIndex);
			// If the index has no owner, this key ends in "_null", because string concatenation
			// writes a null reference that way.
			String key = serviceName + "_" + ownerVal;
			
			ArrayList previousValues = (ArrayList)previousTable.get(snmpIndex);
			
			if (previousValues != null) { //Process measure from Previous values
				
				ArrayList currentValues = new ArrayList();
				//Load measure
				measurements = new ArrayList();
				// The list order is packets, bytes, bytes rewritten. The delta code below reads
				// positions 1 and 2 of the previous poll's list, so this order must stay in step
				// with it.
				currentValues.add(cssGrpSvcPktsPassed.get(snmpIndex));
				currentValues.add(cssGrpSvcBytesPassed.get(snmpIndex));
				currentValues.add(cssGrpSvcBytesRewritten.get(snmpIndex));
				
				//Update to new table
				currentTable.put(snmpIndex, currentValues);
				
				//Process number counted
				currentMeasure = new double[3];
				previousMeasure = new double[3];
				
				currentMeasure[1] = ((Double)cssGrpSvcBytesPassed.get(snmpIndex)).doubleValue();
				currentMeasure[2] = ((Double)cssGrpSvcBytesRewritten.get(snmpIndex)).doubleValue();
				
				previousMeasure[1] = ((Double)previousValues.get(1)).doubleValue();
				previousMeasure[2] = ((Double)previousValues.get(2)).doubleValue();
				
				// For example, 50000 bytes now and 42000 before give 8000. A value that failed to
				// parse is stored as -1 and enters the difference as -1.
				double byteMeasure = currentMeasure[1] - previousMeasure[1];
				double byteRwMeasure = currentMeasure[2] - previousMeasure[2];
				
				// Packets passed go out as the current reading, not as a delta.
				measurements.add(cssGrpSvcPktsPassed.get(snmpIndex));
				measurements.add(new Double(byteMeasure));
				measurements.add(new Double(byteRwMeasure));
				
				//Add to measure int table
				addNewMeasure(key, measurements);				
				

			} else {
				
				ArrayList currentValues = new ArrayList();
				//Load measure
				measurements = new ArrayList();
				currentValues.add(cssGrpSvcPktsPassed.get(snmpIndex));
				currentValues.add(cssGrpSvcBytesPassed.get(snmpIndex));				
				currentValues.add(cssGrpSvcBytesRewritten.get(snmpIndex));
				//Update to new table
				currentTable.put(snmpIndex, currentValues);
				
			}			
		
		}
		
		// This becomes the baseline for the next call; only indexes polled now remain in it.
		previousTable = (Hashtable)currentTable.clone();
		
		
	}
	
	public static void main(String[] args) {
		
		Hashtable ht = new Hashtable();
		
		CssGrpsvcTest test = new CssGrpsvcTest(args);
		// A fresh object has no baseline, so this single call reports nothing.
		test.computeMeasures(ht);
			
	}
	
}
