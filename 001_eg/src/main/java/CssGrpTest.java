/*
 * Polls one SNMP table and collects the name, type, packet and low and high byte columns for each
 * instance index. It reports four values per group name. Packets passed are the difference from
 * the previous poll of the same index, which previousTable holds between calls. Type and both byte
 * halves are reported as read. An index seen for the first time is only stored as a baseline.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class CssGrpTest extends EgSnmpGenericTest {	
	private static String oid = ".1.3.6.1.4.1.9.9.368.1.17.2.1";
	private Hashtable previousTable = new Hashtable();
	private Hashtable currentTable = new Hashtable();
	private static int measureCount = 4;
	
	public CssGrpTest(String[] args) {
		super( args );
		setMeasureCount( measureCount );
	}
	
	public void freeTest(){
		currentTable = new Hashtable();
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
		// currentTable is emptied before the empty-result check, but previousTable keeps its
		// contents until a poll that has rows completes.
		currentTable = new Hashtable();
		
		if((lhs == null) || (lhs.length == 0)) {
			return;
		}
		
		double currentMeasure[] = { 0, 0, 0, 0 };
		double previousMeasure[] = { 0, 0, 0, 0 };
		
		//Container for the group name
		Hashtable cssGrpGroupName= new Hashtable();
		//Container for SNMP well-known attribute and MEASURE
		Hashtable cssGrpType = new Hashtable();
		//MEASURE: Number of Packets Passed for entire group. 
		Hashtable cssGrpPktsPassed = new Hashtable();
		//Bytes passed for this group, low and high 32 bits
		Hashtable cssGrpBytesPassedLow32 = new Hashtable();
		// The two halves are kept and reported as separate measures; they are not combined into
		// one number here.
		Hashtable cssGrpBytesPassedHigh32 = new Hashtable();
		
		
		//Load various data into appropriate containers
		for (int i = 0; i < lhs.length; i++)
		{
			if (lhs[i].startsWith("1.")) {
				String orig = rhs[i].trim();
				orig = orig.substring(1, orig.length() - 1);
				cssGrpGroupName.put(lhs[i].substring(2), orig);
			} else if (lhs[i].startsWith("6.")) {
				double value = getValue(i);
				cssGrpType.put(lhs[i].substring(2), new Double(value));
			} 
			else if (lhs[i].startsWith("11.")) {
				double value = getValue(i);
				cssGrpPktsPassed.put(lhs[i].substring(3), new Double(value));
			} 
			else if (lhs[i].startsWith("13.")) {
				double value = getValue(i);
				cssGrpBytesPassedLow32.put(lhs[i].substring(3), new Double(value));
			} 
			 else if (lhs[i].startsWith("14.")) {
				double value = getValue(i);
				cssGrpBytesPassedHigh32.put(lhs[i].substring(3), new Double(value));
			} 
			 
		}
		
		ArrayList measurements = new ArrayList();
		
		//Reset currentTable
		currentTable = new Hashtable();
		
		//For each SNMP index, perform several processing directives
		Enumeration snmpIndices = cssGrpGroupName.keys();
		// Only indexes with a group name are visited. The packets-passed lookup for each of them
		// must return a value, because doubleValue is called on it.
		while (snmpIndices.hasMoreElements()) {
			String snmpIndex = (String)snmpIndices.nextElement();
			String groupName = (String)cssGrpGroupName.get(snmpIndex);
			
			// The group name alone is the key, so two indexes with the same name report under the
			// same key.
			String key = groupName;
			ArrayList previousValues = (ArrayList)previousTable.get(snmpIndex);
			
			if (previousValues != null) { //Process measure from Previous values
				ArrayList currentValues = new ArrayList();
				
				//Load measure
				measurements = new ArrayList();
				// The stored order is type, packets, low bytes, high bytes. Position 1 of this
				// list is what the next poll reads as the previous packet count.
				currentValues.add(cssGrpType.get(snmpIndex));
				currentValues.add(cssGrpPktsPassed.get(snmpIndex));
				currentValues.add(cssGrpBytesPassedLow32.get(snmpIndex));
				currentValues.add(cssGrpBytesPassedHigh32.get(snmpIndex));
				//Update to new table
				currentTable.put(snmpIndex, currentValues);
				
				//Process number counted
				currentMeasure = new double[4];
				previousMeasure = new double[4];
				
				currentMeasure[1] = ((Double)cssGrpPktsPassed.get(snmpIndex)).doubleValue();
				previousMeasure[1] = ((Double)previousValues.get(1)).doubleValue();
				
				// For example, 900 packets now and 600 at the last poll give 300.
				double PktsPassed = currentMeasure[1] - previousMeasure[1];
				
				measurements.add(cssGrpType.get(snmpIndex));
				measurements.add(new Double(PktsPassed));
				measurements.add(cssGrpBytesPassedLow32.get(snmpIndex));
				measurements.add(cssGrpBytesPassedHigh32.get(snmpIndex));
				
				//Add to measure int table
				addNewMeasure(key, measurements);
				

			} else {
				ArrayList currentValues = new ArrayList();
				
				//Load measure
				measurements = new ArrayList();
				currentValues.add(cssGrpType.get(snmpIndex));
				currentValues.add(cssGrpPktsPassed.get(snmpIndex));
				currentValues.add(cssGrpBytesPassedLow32.get(snmpIndex));
				currentValues.add(cssGrpBytesPassedHigh32.get(snmpIndex));
				//Update to new table
				currentTable.put(snmpIndex, currentValues);
					
			}			
		
		}
		
		// This becomes the baseline for the next call; indexes missing from this poll are dropped
		// from it.
		previousTable = (Hashtable)currentTable.clone();
		
	}
	
	public static void main(String[] args) {
		
		Hashtable ht = new Hashtable();
		
		CssGrpTest test = new CssGrpTest(args);
		// One call from a fresh object only stores baselines and adds no measure.
		test.computeMeasures(ht);
			
	}

}
