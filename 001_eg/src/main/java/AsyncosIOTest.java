import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This Test is used to find the Number of I/O operations per second for Async
 * OS devices
 * 
 * The OIDS that were used for calculating the result is .1.3.6.1.4.1.15497.1.1.1.3.0
 * 
 * Generic OIDS - that gives single value are used
 * 
 * The Result that was fetched is: 
 * 1)Results:The Number of I/O operations per second
 * 
 */

public class AsyncosIOTest extends EgSnmpGenericTest {

	/**
	 * The Constructor of this Test
	 * 
	 * @param args
	 *            The set of parameters for which the test has to be done
	 * 
	 */
	public AsyncosIOTest(String[] args) {
		super(args);
		snmpPortNo=getValueForParam("snmpPort");
		snmpVersion=getValueForParam("snmpVersion");
		community=getValueForParam("snmpCommunity");
		// A single measure: I/O operations per second.
		setMeasureCount(1);
	}

	/**
	 * This method is the one that computes the measures and adds it to the
	 * framework
	 * 
	 * @param params
	 *            The results received as a param
	 */
	public void computeMeasures(Hashtable params) {
		// Stays 0 if the query fails or the value cannot be parsed, which looks the same as no
		// I/O.
		double io_result=0;
		//.1.3.6.1.4.1.15497.1.1.1.3.0
		io_result=getMeasure(".1.3.6.1.4.1.15497.1.1.1.3.0");
		ArrayList list= new ArrayList();
		// The raw device value is reported without any scaling.
		list.add(new Double(io_result));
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
		AsyncosIOTest test = new AsyncosIOTest(args);
		test.computeMeasures(hash);
	}
}
