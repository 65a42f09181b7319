import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This Test is used to find the Active mail Transfer threads and Total resource
 * saver socket test
 * 
 * The OIDS used are .1.3.6.1.4.1.15497.1.1.1.19.0 .1.3.6.1.4.1.15497.1.1.1.20.0
 * 
 * the single instance OIDS - that gives single value are used
 * 
 * The Result that was fetched are: 1)FilesOrSock: change in resource
 * conservation files or sockets 2)MailTransfer threads : change in the number
 * of mail transfer threads
 * 
 */

public class AsynMailThreadTest extends EgSnmpGenericTest {
	/**
	 * -5 means there has been no previous run. Both fields are overwritten at the end of every
	 * computeMeasures call.
	 */
	double PrevFilesOrSockTest = -5;
	double PrevMailTransferThreads = -5;

	/**
	 * The Constructor of this Test
	 * 
	 * @param args
	 *            The set of parameters for which the test has to be done
	 * 
	 */
	public AsynMailThreadTest(String[] args) {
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
		ArrayList list = new ArrayList();
		double FilesOrSock = 0;
		double MailTransferThreads = 0;
		//1.3.6.1.4.1.15497.1.1.1.19.0
		FilesOrSock = getMeasure(".1.3.6.1.4.1.15497.1.1.1.19.0");
		//1.3.6.1.4.1.15497.1.1.1.20.0
		MailTransferThreads = getMeasure(".1.3.6.1.4.1.15497.1.1.1.20.0");
		double diffval1 = 0;
		double diffval2 = 0;
		// Only one field is checked because both are always updated together.
		if (PrevFilesOrSockTest == -5) {
			//first instance
			list.add(new Double(-5));
			// On the first run both measures report -5, since there is nothing to take a
			// difference from.
			list.add(new Double(-5));
			addNewMeasure(list);
		} else {
			// Change since the previous run. For example, 12 now and 9 before give 3; the value
			// can be negative.
			diffval1 = FilesOrSock - PrevFilesOrSockTest;
			diffval2 = MailTransferThreads - PrevMailTransferThreads;
			list.add(new Double(diffval1));
			list.add(new Double(diffval2));
			addNewMeasure(list);
		}
		//setting it in the fields which are used for next instance
		PrevFilesOrSockTest = FilesOrSock;
		PrevMailTransferThreads = MailTransferThreads;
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
			// Stays 0 if the query fails. Only the last row's value is kept; a row that cannot be
			// parsed gives 0.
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
		AsynMailThreadTest test = new AsynMailThreadTest(args);
		test.computeMeasures(hash);
	}
}
