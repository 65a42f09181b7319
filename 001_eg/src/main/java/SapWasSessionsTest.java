/*
 * Polls eleven security and session-manager counters and reports, for each descriptor, how the
 * values compare with the previous poll. computeMeasures and displayMeasures both call
 * storeMeasures, fetch the current values for keysList through getMeasures, run procHash on them,
 * and keep the result in prevHash for the next poll. From the second poll on, each descriptor seen
 * in both polls has its previous and current lists passed with skippedIndicesList to
 * returnDiffMeasures. computeMeasures reports that result through addNewMeasure, while
 * displayMeasures only prints it, and main chooses between them by the debug parameter.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SapWasSessionsTest extends SapWasGenericTest {

	private static final String FAILED_LOGON_ATTEMPTS ="\"/Services/Security/Aggregated Data/UnsuccessfulLogonAttemptsCount\"";
	private static final String TOTAL_SESSIONS ="\"/Services/Security/Aggregated Data/TotalSessionsCount\"";
	private static final String ACTIVE_SESSIONS ="\"/Services/Security/Aggregated Data/ActiveSessionsCount\"";
	private static final String INVALID_SESSIONS ="\"/Services/Security/Aggregated Data/InvalidSessionsCount\"";
	private static final String LOGGED_OFF_SESSIONS ="\"/Services/Security/Aggregated Data/LoggedOffSessionsCount\"";
	private static final String TIMED_OUT_SESSIONS ="\"/Services/Security/Aggregated Data/TimedOutSessionsCount\"";
	private static final String LOGGED_IN_USERS ="\"/Kernel/Session Manager/Logged-In Users Count\"";
	private static final String OPENED_WEB_SESSIONS ="\"/Kernel/Session Manager/Opened Web Sessions Count\"";
	private static final String ACTIVE_WEB_SESSIONS ="\"/Kernel/Session Manager/Active Web Sessions Count\"";
	private static final String SECURITY_SESSIONS ="\"/Kernel/Session Manager/Opened Security Sessions Count\"";
	private static final String EJB_SESSIONS ="\"/Kernel/Session Manager/Opened EJB Sessions Count\"";

	/**
	 * Counter paths queried on each poll; their positions 0 to 10 are the indices that
	 * skippedIndicesList refers to, and the count matches the 11 passed to setMeasureCount.
	 */
	ArrayList keysList;
	/**
	 * Snapshot from the last poll, keyed by descriptor; it starts empty rather than null, so the
	 * first poll takes the else branch and only stores its values.
	 */
	private Hashtable prevHash=new Hashtable();
	private ArrayList skippedIndicesList;

   	public SapWasSessionsTest(String[] args)  {
		super(args);
		setMeasureCount(11);
		isDynamicInfoTest=true;
		if(keysList==null) {
			keysList =new ArrayList();
			keysList.add(FAILED_LOGON_ATTEMPTS);
			keysList.add(TOTAL_SESSIONS);
			keysList.add(ACTIVE_SESSIONS);
			keysList.add(INVALID_SESSIONS);
			keysList.add(LOGGED_OFF_SESSIONS);
			keysList.add(TIMED_OUT_SESSIONS);
			keysList.add(LOGGED_IN_USERS);
			keysList.add(OPENED_WEB_SESSIONS);
			keysList.add(ACTIVE_WEB_SESSIONS);
			keysList.add(SECURITY_SESSIONS);
			keysList.add(EJB_SESSIONS);
		}
		// Positions 6, 9 and 10 (logged-in users, security sessions and EJB sessions) are the only
		// keysList positions left out of this list.
		if(skippedIndicesList==null){
			skippedIndicesList=new ArrayList();
			skippedIndicesList.add(new Integer(0));
			skippedIndicesList.add(new Integer(1));
			skippedIndicesList.add(new Integer(2));
			skippedIndicesList.add(new Integer(3));
			skippedIndicesList.add(new Integer(4));
			skippedIndicesList.add(new Integer(5));
			skippedIndicesList.add(new Integer(7));
			skippedIndicesList.add(new Integer(8));
		}
	}


	public void computeMeasures(Hashtable params) {

		Hashtable hash=new Hashtable();
		Hashtable absValHash=null;

		try {
			storeMeasures();
			absValHash=getMeasures(keysList,2);
			procHash(absValHash);
			// An empty previous snapshot, including one left by a poll that returned no
			// descriptors, makes this poll count as the first again.
			if(prevHash!=null && prevHash.size()!= 0) {
				ArrayList measures=null;
				String descriptor=null;
				Enumeration keys=absValHash.keys();
				while(keys.hasMoreElements()) {
					ArrayList prevList=new ArrayList();
					measures=null;
					descriptor=(String)keys.nextElement();
					prevList=(ArrayList)prevHash.get(descriptor);
					measures=(ArrayList)absValHash.get(descriptor);
					// A descriptor absent from the last poll has no baseline, so its raw values
					// are printed and not reported; descriptors present only in the last poll are
					// dropped.
					if(prevList!=null) {
						ArrayList diffVals=returnDiffMeasures(prevList,measures,skippedIndicesList);
						addNewMeasure(descriptor,diffVals);
						printOut("Added new measure for descriptor "+descriptor+" measures : "+diffVals);
					}
					else	{
						printOut("Got new measure for descriptor "+descriptor+" measures : "+measures);
					}
				}
				// Replacing the snapshot only after the loop keeps every descriptor compared
				// against the same earlier poll.
				prevHash=absValHash;
			}
			else {
				prevHash=absValHash;
				printOut("Set prevHash for first time. Returning.");
			}
		} catch(Exception e) {
			logToErrorFile("ERROR",entity,"Error in computeMeasures() : "+e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as computeMeasures but without addNewMeasure, so it still advances prevHash while
	 * only printing the differences.
	 */
	public void displayMeasures() {

		Hashtable hash=new Hashtable();
		Hashtable absValHash=null;

		try {
			storeMeasures();
			absValHash=getMeasures(keysList,2);
			procHash(absValHash);
			if(prevHash!=null && prevHash.size()!= 0) {
				ArrayList measures=null;
				String descriptor=null;
				Enumeration keys=absValHash.keys();
				while(keys.hasMoreElements()) {
					ArrayList prevList=new ArrayList();
					measures=null;
					descriptor=(String)keys.nextElement();
					prevList=(ArrayList)prevHash.get(descriptor);
					measures=(ArrayList)absValHash.get(descriptor);
					if(prevList!=null) {
						ArrayList diffVals=returnDiffMeasures(prevList,measures,skippedIndicesList);
						printOut("Added new measure for descriptor "+descriptor+" measures : "+diffVals);
					}
					else  {
						printOut("Got new measure for descriptor "+descriptor+" measures : "+measures);
					}
				}
				prevHash=absValHash;
			}
			else {
				prevHash=absValHash;
				printOut("Set prevHash for first time. Returning.");
			}
		} catch(Exception e) {
			logToErrorFile("ERROR",entity,"Error in computeMeasures() : "+e.toString());
			e.printStackTrace();
		}
	}

	public static  void main(String args[])  {

			SapWasSessionsTest sapTest=new SapWasSessionsTest(args);
			sapTest.decryptPassword();
			int count = 0;
			String tempValue="false";
			boolean debug=Boolean.valueOf(sapTest.getValueForParam("debug")).booleanValue();
			sapTest.printOut("debug value is "+debug);
			// Three polls separated by forceRepoll: the first only sets prevHash, so differences
			// are printed on the second and third.
			if(debug){
				sapTest.displayMeasures();
				sapTest.forceRepoll();
				sapTest.displayMeasures();
				sapTest.forceRepoll();
				sapTest.displayMeasures();
				sapTest.printOut("Keys : "+sapTest.keysList);
			}
			else{
				sapTest.computeMeasures(new Hashtable());
			}
	}
}
