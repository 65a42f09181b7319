import java.util.Hashtable;
import java.util.Vector;

public class CSDatabaseSpace_DD extends EgTest_DD {
    private boolean uploadStatus = false;
    
    public CSDatabaseSpace_DD (String dir) { super (dir); }
    
    /**
     * method to dump the file list of a database and upload it.
     * @param host String containing host name.
     * @param port String containing port no.
     * @param user String containing user name.
     * @param password String containing password.
     * @param parameters String containing parameters.
     * @param info String passed on to the upload.
     * @param testName String containing test name.
     * @param startTime String containing start time.
     * @param virtualUser String containing virtual user.
     * @param frequency String containing frequency time for running the test.
     * @param test CSDatabaseSpace object holding the dump data.
     */
    public void File_count_dd (String host, String port, String user,
			       String password, String parameters,
			       String info, String testName, String startTime,
			       String virtualUser, String frequency,
			       EgTest test) {
	// The test name minus its first character must equal a database name, or "Summary", as used in
	// CSDatabaseSpace.ht_DD.
	String key = testName.substring(1);
	Hashtable ht_DD = ((CSDatabaseSpace)test).ht_DD;
	// Nothing is uploaded when the last run gathered no detail.
	if (ht_DD == null || ht_DD.size() == 0) return;
	Vector totallist = (Vector) ht_DD.get (key);
	
	if (totallist == null) {
	    System.out.println ("name: " + key);
	    return;
	}
	
	int size = totallist.size();
	for (int i = 0; i < size; i++) addLine ((String) totallist.elementAt(i));
	
	try {
	    // The user argument is not passed to the upload. A failure is printed and leaves
	    // uploadStatus unchanged.
	    uploadStatus = uploadResults (host, port, password, parameters, 
					  info, testName, startTime, virtualUser,frequency);
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
