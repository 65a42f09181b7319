import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This Test is used to find the Time spent on forward dns lookup and Time spent
 * on reverse dns lookup
 * 
 * The OIDS that were used for calculating the result are are:
 * 1)ReverseDNSlookUptime :. 1.3.6.1.4.1.15497.1.1.1.15.0 
 * 2)ForwardDNSLookUptime :. 1.3.6.1.4.1.15497.1.1.1.16.0
 * 
 * generic OIDS - that gives single value are used
 * 
 * The Result that was fetched are: 1)ReverseDNSlookUptime: in milliseconds
 * 2)ForwardDNSLookUptime: in milliseconds
 * 
 */

public class AsyncosDnsTest extends EgSnmpGenericTest {

	/**
	 * The Constructor of this Test
	 * 
	 * @param args
	 *            The set of parameters for which the test has to be done
	 * 
	 */
	public AsyncosDnsTest(String[] args) {
		super(args);
		snmpPortNo=getValueForParam("snmpPort");
		snmpVersion=getValueForParam("snmpVersion");
		community=getValueForParam("snmpCommunity");
		// Two measures: reverse lookup time, then forward lookup time, both in milliseconds.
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
		// DNSresult1 is the reverse lookup time and DNSresult2 is the forward lookup time. Each is
		// 0 if its query fails.
		double DNSresult1=0;
		double DNSresult2=0;
		//1.3.6.1.4.1.15497.1.1.1.15.0
		DNSresult1=getMeasure(".1.3.6.1.4.1.15497.1.1.1.15.0");
		//1.3.6.1.4.1.15497.1.1.1.16.0
		DNSresult2=getMeasure(".1.3.6.1.4.1.15497.1.1.1.16.0");
	
		// The list order must stay reverse then forward to match the measure order.
		ArrayList list=new ArrayList();
		list.add(new Double(DNSresult1));
		list.add(new Double(DNSresult2));
		//adding the measures
		addNewMeasure(list);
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
		double OID1CMD=0;
		if(success){
			// Only the last row's value is kept. A row that cannot be parsed resets the result to
			// 0.
			for (int i=0;i<rhs.length;i++){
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
		AsyncosDnsTest test = new AsyncosDnsTest(args);
		test.computeMeasures(hash);
	}
}
