import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This Test is used to calculate the Current active RAS Session For Cisco ASA
 * devices and Total active RAS Session
 * 
 * The OIDS that were used for calculating the result are are: 1)CurrentRAActive
 * :. 1.3.6.1.4.1.9.9.392.1.3.1.0 2)AllRAActive :. 1.3.6.1.4.1.9.9.392.1.3.3.0
 * 
 * the single instance OIDS - that gives single value are used
 * 
 * 
 * The Result that was fetched are: 1)CurrentRAActive: The Current Active
 * Remote Access Sessions 2)AllRAActive: The Total Current Active Remote Access
 * Sessions
 * 
 */
class AsaRasTest extends EgSnmpGenericTest {
	/**
	 * The Constructor of this Test
	 * 
	 * @param args
	 *            The set of parameters for which the test has to be done
	 * 
	 */
	public AsaRasTest(String[] args) {
		super(args);
		snmpPortNo=getValueForParam("snmpPort");
		snmpVersion=getValueForParam("snmpVersion");
		community=getValueForParam("snmpCommunity");
		// Two measures: current active sessions and all active sessions, in that order.
		setMeasureCount(2);
	}

	/**
	 * This method is the one that computes the measures and adds it to the
	 * framework
	 * 
	 * @param params
	 *            The results received as a param
	 */
	public void computeMeasures(Hashtable params) {
		// Each value stays 0 if its query fails or its value cannot be parsed.
		double curRASval =0;
		double allRASval=0;
		//1.3.6.1.4.1.9.9.392.1.3.1.0
		curRASval = getMeasure(".1.3.6.1.4.1.9.9.392.1.3.1.0");
		//1.3.6.1.4.1.9.9.392.1.3.3.0
		allRASval = getMeasure(".1.3.6.1.4.1.9.9.392.1.3.3.0");
		// The position in this list decides which measure each value fills.
		ArrayList RASList=new ArrayList();
		RASList.add(new Double(curRASval));
		RASList.add(new Double(allRASval));
		//logging results
		System.out.println("measure===>" +RASList);
		//adding the Measures
		addNewMeasure(RASList);
	}
	
	/**
	 * This method is the one that actually executes the snmptest and fetches
	 * the result
	 * 
	 * @return The computed Measure is returned.
	 * @param oidBase
	 *            The OID that has to be queried
	 */
	public double getMeasure(String oidBase) {
                //runs the snmptest for the given OID
		boolean success = runSnmpCmdForOid(oidBase);
                
		String snmpdata="";
		double OID1CMD=0;
		// If several rows come back, only the last one counts. A row that cannot be parsed sets
		// the result back to 0.
		if(success){
		for (int i=0;i<lhs.length;i++){
			snmpdata=rhs[i];
			//to handle null pointer exception
			try{
				OID1CMD=Double.parseDouble(snmpdata);
			}catch(Exception e){
				OID1CMD=0;
			}
			
		 }
		}
		return OID1CMD;
	}

	/**
	 * This method is used to test this test
	 * 
	 */
	public static void main(String[] args) {
		// Entry point for running the test by hand; the empty table is not read.
		Hashtable hash = new Hashtable();
		AsaRasTest test = new AsaRasTest(args);
		test.computeMeasures(hash);
	}
}
