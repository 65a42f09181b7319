/*
 * Reads three group-wide snapshot counts, each a single SNMP value, and reports them as one
 * unlabelled list in the order total, in use, online. computeMeasures calls getMeasure once per
 * count and then calls addNewMeasure once.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 *	Class: EqlGroupSnapTest 
 *	Type: Dynamic
 * 	Input: 
 *			
 *	Returns: 3 different metrics as follows
 * 1. eqlGroupSnapTotal	.1.3.6.1.4.1.12740.1.1.2.1.11
 * 2. eqlGroupSnapTotalInUse .1.3.6.1.4.1.12740.1.1.2.1.7
 * 3. eqlGroupSnapTotalOnline .1.3.6.1.4.1.12740.1.1.2.1.9
 *
 */




class EqlGroupSnapTest extends EgSnmpGenericTest {

	public EqlGroupSnapTest(String args[]) {
		super(args);
		isDynamicInfoTest = true;
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");			
		String debugStr = getValueForParam("debug");
		if (debugStr==null){
			debug=false;		
		}
		if(debugStr!=null && (debugStr.equalsIgnoreCase("true")||(debugStr.equalsIgnoreCase("yes")))){
			debug=true;
		}
		// Three measures, matching the list built in computeMeasures.
		setMeasureCount(3);
	}

	public void computeMeasures(Hashtable params) {
		
		double snapTotal = getMeasure(".1.3.6.1.4.1.12740.1.1.2.1.11");
		double inUseSnapTotal = getMeasure(".1.3.6.1.4.1.12740.1.1.2.1.7");
		double onlineSnapTotal = getMeasure(".1.3.6.1.4.1.12740.1.1.2.1.9");	
		
		ArrayList measurelist = new ArrayList();
		measurelist.add(new Double(snapTotal));
		measurelist.add(new Double(inUseSnapTotal));
		measurelist.add(new Double(onlineSnapTotal));			
		
		if(debug==true){
			System.out.println("[EqlGroupSnapTest]count=======>"+snapTotal);
			System.out.println("[EqlGroupSnapTest]inUse=======>"+inUseSnapTotal);
			System.out.println("[EqlGroupSnapTest]online=======>"+onlineSnapTotal);
			System.out.println("[EqlGroupSnapTest]measureList=======>"+measurelist);
		}

		addNewMeasure(measurelist);	
		
	}



	/**
	 * Parses every returned value and keeps the last, so a column with several rows yields only
	 * its final row. A failed query, no rows, or a non-numeric last value gives -5.
	 */
	public double getMeasure(String oidNo) {
		boolean rst = runSnmpCmdForOid(oidNo);
		String tag = "";
		double dummyValue = -5;
		if(rst)	{
			for (int i = 0; i < lhs.length; i++) {
				tag = rhs[i];
				try{
					dummyValue = Double.parseDouble(tag);							
				}catch(Exception e){
					dummyValue = -5;
				}
			}
		}
	return dummyValue;
	}


	public static void main(String args[]) {
		EqlGroupSnapTest testObj = new EqlGroupSnapTest(args);
		testObj.computeMeasures(new Hashtable());	
	}

}
