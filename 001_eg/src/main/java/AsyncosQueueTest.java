import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This Test is used to find the Queue Utilization of Async OS
 * 
 * The OIDS used are .1.3.6.1.4.1.15497.1.1.1.4.0 
 * .1.3.6.1.4.1.15497.1.1.1.5.0 
 * single instance OIDS - that gives single value ra used 
 * 1)queueSpace:The percentage of free space available in the queue 
 * 2)queueStatus:The status of free space available in the queue
 * 
 */
public class AsyncosQueueTest extends EgSnmpGenericTest {
	/**
	 * Status text for AsyncosQueueTest_DD, which shows only the first entry. freeTest resets it.
	 */
	public ArrayList ddlist=new ArrayList();

	/**
	 * The Constructor of this Test
	 * 
	 * @param args
	 *            The set of parameters for which the test has to be done
	 * 
	 */
	public AsyncosQueueTest(String[] args) {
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
		double queueSpace=getMeasure(".1.3.6.1.4.1.15497.1.1.1.4.0");
		double queueStatus=getMeasure(".1.3.6.1.4.1.15497.1.1.1.5.0");
		// Status codes 1 to 3 each add a text line. Any other code, including 0 from a failed
		// query, adds nothing.
		if(queueStatus==1){
			ddlist.add(new String("Free queueSpace Available"));
		}
		else if(queueStatus==2){
			ddlist.add(new String("QueueSpace Nearing Full"));
		}
		else if(queueStatus==3){
			ddlist.add(new String("No Free queuespace"));
		}
		double qspace=queueSpace;
		double qstatus=queueStatus;
		ArrayList qlist=new ArrayList();
		qlist.add(new Double(qspace));
		// The second measure is the raw status code, not the text.
		qlist.add(new Double(qstatus));
		addNewMeasure(qlist);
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
		AsyncosQueueTest test = new AsyncosQueueTest(args);
		test.computeMeasures(hash);
	}
}
