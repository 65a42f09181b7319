import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This Test is used to find the Memory Utilization For Async OS
 * 
 * The OIDS used are .1.3.6.1.4.1.15497.1.1.1.1.0 
 * .1.3.6.1.4.1.15497.1.1.1.7.0 
 * 
 * The Result that was fetched are: 
 * 1)Memory_Utilization: The memory_utilization in percentage
 * 2)Memory_Status: The memory status
 * 
 */

public class AsyncosMemTest extends EgSnmpGenericTest {
	/**
	 * Status text for AsyncosMemTest_DD, which shows only the first entry. freeTest resets it.
	 */
	public ArrayList ddlist=new ArrayList();

	/**
	 * The Constructor of this Test
	 * 
	 * @param args
	 *            The set of parameters for which the test has to be done
	 * 
	 */
	public AsyncosMemTest(String[] args) {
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
		double memutil=getMeasure(".1.3.6.1.4.1.15497.1.1.1.1.0");
		double memStatus=getMeasure(".1.3.6.1.4.1.15497.1.1.1.7.0");
		// Status codes 1 to 3 each add a text line. Any other code, including 0 from a failed
		// query, adds nothing.
		if(memStatus==1){
			ddlist.add(new String("Memory Available"));
		}
		else if(memStatus==2){
			ddlist.add(new String("Memory Shortage"));
		}
		else if(memStatus==3){
			ddlist.add(new String("Memory Full"));
		}
		ArrayList memlist=new ArrayList();
		memlist.add(new Double(memutil));
		// The second measure is the raw status code, not the text.
		memlist.add(new Double(memStatus));
		addNewMeasure(memlist);
	}
	
	/**
	 * Clears the status text so a later run does not show an old first entry.
	 */
	public void freeTest(){
		ddlist=new ArrayList();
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
		AsyncosMemTest test = new AsyncosMemTest(args);
		test.computeMeasures(hash);

	}
}
