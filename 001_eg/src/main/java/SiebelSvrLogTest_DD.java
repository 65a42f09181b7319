/*
 * Builds the detailed diagnosis for recent server log errors. Num_recent_errors_dd casts the test
 * object to SiebelSvrLogTest and looks up info in its h_patternsAL table, whose value is a list of
 * lists of message strings. It feeds each string to addLine and then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SiebelSvrLogTest_DD extends EgTest_DD {
    boolean uploadStatus = false;
    
    public SiebelSvrLogTest_DD(String args) {
        super(args);
    }
    
    /**
     * Adds every non-empty pattern line stored under info to the detailed diagnosis, then
     * uploads it.
     */
    public void Num_recent_errors_dd(String methodName, String measureName, String targetHost,
                                     String reportingName, 
                                     String portNo, String siteName, 
                                     String info, String msmtHost, 
                                     String msmtTime, String state, 
                                     EgTest tobj) {
        
			// A test object of another class throws ClassCastException here, outside any try.
			SiebelSvrLogTest sObj = (SiebelSvrLogTest) tobj;
        Hashtable AlertLog_dd_hash = sObj.h_patternsAL;
		String msgString = "";
        // With no patterns, or none for this info, nothing is uploaded.
        if (AlertLog_dd_hash == null || AlertLog_dd_hash.size() == 0) {
            return;
        }
		if (!sObj.h_patternsAL.containsKey(info))
			return;

		ArrayList alog_dd = (ArrayList) sObj.h_patternsAL.get(info);
		
		if (alog_dd == null)
			return;

		int sz1 = alog_dd.size();

		// Null inner lists are skipped; empty strings are not added.
		for (int ii = 0; ii < sz1; ii++) {
			ArrayList inner_DD_list = (ArrayList) alog_dd.get(ii);
			if (inner_DD_list == null)
				continue;
			int sz2 = inner_DD_list.size();

			for (int jj = 0; jj < sz2; ++jj) {
				String vv = (String) inner_DD_list.get(jj);

				msgString = vv;
				if (msgString.length()!=0)
					addLine(msgString);
			}
		}
        
		// Upload exceptions are logged rather than thrown, and a false result just ends the
		// method.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, 
				siteName, info, msmtHost, msmtTime, state);
            if(uploadStatus){
                
            } else{
                return;
            }
        } catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
        }        
    }
}
