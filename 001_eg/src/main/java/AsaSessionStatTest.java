import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This Test is used to calculate the change in Active Sessions since the
 * previous run and the Active Sessions without compression
 * 
 * The OIDS that were used for calculating the result are are: 1)ActiveSSessions
 * :. 1.3.6.1.4.1.3076.2.1.2.26.1.1 2)Sessionswithoutcompression :.
 * 1.3.6.1.4.1.3076.2.1.2.26.1.2
 * 
 * The Result that was fetched are: 1)ActiveSessions: change in Active Sessions
 * 2)Sessionswithoutcompression: Active Sessions without Compression.
 * 
 */

class AsaSessionStatTest extends EgSnmpGenericTest {
	/**
	 * Holds the previous run's active and uncompressed session values. It is null until the first
	 * run finishes.
	 */
	ArrayList prevlist = null;

	/**
	 * The Constructor of this Test
	 * 
	 * @param args
	 *            The set of parameters for which the test has to be done
	 * 
	 */
	public AsaSessionStatTest(String[] args) {
		super(args);
		snmpPortNo=getValueForParam("snmpPort");
		snmpVersion=getValueForParam("snmpVersion");
		community=getValueForParam("snmpCommunity");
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
		double ActiveSessnum=0;
		double SessnwithoutCompression=0;
		double diff=0;
		double value=0;
		//1.3.6.1.4.1.3076.2.1.2.26.1.1
		ActiveSessnum=getMeasure(".1.3.6.1.4.1.3076.2.1.2.26.1.1");
		//1.3.6.1.4.1.3076.2.1.2.26.1.2
		SessnwithoutCompression=getMeasure(".1.3.6.1.4.1.3076.2.1.2.26.1.2");
		ArrayList list1=new ArrayList();
		list1.add(new Double(ActiveSessnum));
		list1.add(new Double(SessnwithoutCompression));
		// From the second run on, the first measure is the change since the previous run. For
		// example, 120 sessions now and 100 before give 20; a drop gives a negative value.
		if(prevlist!=null && prevlist.size()>0){
			ArrayList measureList=new ArrayList();
			diff= ActiveSessnum -(Double) prevlist.get(0);
			value=SessnwithoutCompression;

			measureList.add(new Double(diff));
			measureList.add(new Double(value));
			addNewMeasure(measureList);
			System.out.println("calculation===>"+measureList);
		}
		else{
			ArrayList measureList=new ArrayList();
			//first test instance
			measureList.add(new Double(-5));
			measureList.add(new Double(SessnwithoutCompression));
			
			//logging resuslt
			System.out.println("[sessionstatistic]" + "value :: " + measureList);
			//adding measure
			addNewMeasure(measureList);
		}
		
		// Stored after the measures are added, so the next run compares against this run's values.
		prevlist=(ArrayList)list1.clone();
		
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
		// runs the snmptest for the given OID
		boolean success=runSnmpCmdForOid(oidBase);
		
		String snmpdata="";
		// Stays 0 if the query fails. If several rows come back, only the last parsed value is
		// returned.
		double OID1CMD=0;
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
		Hashtable hash = new Hashtable();
		AsaSessionStatTest test = new AsaSessionStatTest(args);
		test.computeMeasures(hash);
	}
}
