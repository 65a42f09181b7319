/*
 * Reads four group-wide volume and connection figures, each a single SNMP value. It reports them
 * as one unlabelled list in the order total volumes, in use, online, connections. computeMeasures
 * calls getMeasure once per figure and then calls addNewMeasure once.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 *	Class: EqlGroupVolTest
 *	Type: Dynamic
 * 	Input: 
 *			
 *	Returns: 4 different metrics as follows
 * 1. eqlGroupVolumeTotal	.1.3.6.1.4.1.12740.1.1.2.1.12
 * 2. eqlGroupVolTotalInUse .1.3.6.1.4.1.12740.1.1.2.1.8
 * 3. eqlGroupVolTotalVolOnline .1.3.6.1.4.1.12740.1.1.2.1.10
 * 4. eqlGroupConnTotal .1.3.6.1.4.1.12740.1.1.2.1.24
 * 
 */




class EqlGroupVolTest extends EgSnmpGenericTest {

	public EqlGroupVolTest(String args[]) {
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
		// Four measures, matching the list built in computeMeasures.
		setMeasureCount(4);
	}// end of constructor



	public void computeMeasures(Hashtable params) {

		double grouptotal = getMeasure(".1.3.6.1.4.1.12740.1.1.2.1.12");
		double groupTotalInUse = getMeasure(".1.3.6.1.4.1.12740.1.1.2.1.8");
		double totalVolOnline = getMeasure(".1.3.6.1.4.1.12740.1.1.2.1.10");
		double  connTotal = getMeasure(".1.3.6.1.4.1.12740.1.1.2.1.24");

		
		if(debug==true){

			System.out.println("[EqlGrpVolTest]volumeCount=======>"+grouptotal);
			System.out.println("[EqlGrpVolTest]inUse=======>"+groupTotalInUse);
			System.out.println("[EqlGrpVolTest]online=======>"+totalVolOnline);
			System.out.println("[EqlGrpVolTest]connCount=======>"+connTotal);
			
		}	
		
		// The order must stay total, in use, online, connections to match the four measures.
		ArrayList measurelist = new ArrayList();
		measurelist.add(new Double(grouptotal));
		measurelist.add(new Double(groupTotalInUse));
		measurelist.add(new Double(totalVolOnline));
		measurelist.add(new Double(connTotal));
		if(debug==true){
			System.out.println("[EqlGrpVolTest]measureList=======>"+measurelist);
		}
			addNewMeasure(measurelist);	
		
	}	// end of ComputeMeasures()


	/**
	 * Returns the last value the query produced, parsed as a number; earlier rows are parsed but
	 * overwritten. A failed query, no rows, or a non-numeric last value gives -5.
	 */
	public double getMeasure(String oidNo) {
		boolean rst = runSnmpCmdForOid(oidNo);
		String tag = "";
		double dummyValue = -5;
		if(rst){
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
		EqlGroupVolTest testObj = new EqlGroupVolTest(args);
		testObj.computeMeasures(new Hashtable());	
	}

}
