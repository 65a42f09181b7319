/*
 * Uploads the index rows that PgMissingIdxTest stored for one database. Number_of_index_dd finds
 * that database's row list in the test's ddHash, adds each non-null row with addLine, and then
 * calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class PgMissingIdxTest_DD extends EgTest_DD{
    boolean uploadStatus = false;
    private PgMissingIdxTest conn = null;

    public PgMissingIdxTest_DD(String s) {
	super(s);
    }
    
//pgt instance of EgTest instance 
    public void Number_of_index_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest pgt) {
	try {
	    	// The cast throws ClassCastException for any other test type. That failure and others,
	    	// such as an empty info string, are caught and logged.
	    	conn = (PgMissingIdxTest)pgt;
		// The first character of info is dropped to get the database key, so info "xsales" looks
		// up "sales" in ddHash.
		String dbName = info.substring(1,info.length());
	
		Hashtable ddhash = conn.ddHash;
		if (ddhash==null) 
			return ;
		ArrayList temp = (ArrayList) ddhash.get(dbName);
		if (temp == null)
			return ;	
		for (int i = 0; i < temp.size(); i++)
		{
			String value = (String)temp.get(i);
			System.out.println("[PgMissingIdxTest_DD].Number_of_index_dd() addLine value ==> "+value);
			if(value != null) 
				addLine(value);
		} 

	    	uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
	    	if (uploadStatus){
	    	}
    	} catch (Exception e) {
		logToErrorFile("[PgMissingIdxTest_DD].Number_of_index_dd()","Exception while uploading " + e.toString());
    	}
    }
 }
