import java.util.Hashtable;
import java.util.Vector;

public class CSDatabaseSpace_DD extends EgTest_DD {
    private boolean uploadStatus = false;
    
    public CSDatabaseSpace_DD (String testName) { super (testName); }
    
    /**
     * method to dump the file list of a database and upload it.
     * @param methodName String containing the measure key.
     * @param measureName String containing the detailed-diagnosis measure names.
     * @param targetHost String containing the target host.
     * @param reportingName String containing the reporting name.
     * @param portNo String containing the port number.
     * @param siteName String containing the site name.
     * @param info String containing the info (descriptor).
     * @param msmtHost String containing the measurement host.
     * @param msmtTime String containing the measurement time.
     * @param state String containing the state.
     * @param test CSDatabaseSpace object holding the dump data.
     */
    public void File_count_dd (String methodName, String measureName, String targetHost,
			       String reportingName, String portNo,
			       String siteName, String info, String msmtHost,
			       String msmtTime, String state,
			       EgTest test) {
	// The test name minus its first character must equal a database name, or "Summary", as used in
	// CSDatabaseSpace.ht_DD.
	String key = info.substring(1);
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
	    uploadStatus = uploadResults (methodName, measureName, reportingName, portNo, 
					  siteName, info, msmtHost, msmtTime,state);
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
