/*
 * Builds detail output for the log-buffer-space wait measure: for one instance it takes the
 * waiting-session strings that OraRacRedoLogTest stored in waithash, adds each as a line, and then
 * uploads the results.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacRedoLogTest_DD extends EgTest_DD{

	/**
	 * Holds the outcome of the most recent upload.
	 */
	boolean uploadStatus = false;
	public OraRacRedoLogTest_DD(String s){
		super(s);
	}

	/**
	 * Adds one detail line per waiting session for the instance in info, then uploads the
	 * results.
	 */
	public void Log_space_waits_dd(
			String methodName,
			String measureName,
			String targetHost,
			String reportingName,
			String portNo,
			String siteName,
			String info,
			String msmtHost,
			String msmtTime,
			String state,
			EgTest dd){
		
		try {
			
			// dd must be an OraRacRedoLogTest; any other type throws ClassCastException, which is
			// logged, and the upload still runs.
			Hashtable waithash = ((OraRacRedoLogTest)dd).waithash;
			
			int size = 0;
			if(waithash != null)
				size = waithash.size();
			if(waithash != null && size>0)
			{
				// For example, info "host+DB01" gives the key "DB01"; with no '+', indexOf returns
				// -1 and the whole trimmed info is used.
				ArrayList sessionsList = null;
				// wait entries are keyed by the instance name after the '+' in the key
				sessionsList=(ArrayList)waithash.get(info.substring(info.indexOf("+")+1, info.length()).trim());
				int ListSize = 0;
				if(sessionsList != null)
				{
					ListSize = sessionsList.size();
				}
				// Null or empty entries are skipped.
				for (int i=0; i< ListSize; i++){
					String oneSession = (String)sessionsList.get(i);
					if(oneSession != null && oneSession.length()>0)
						addLine(oneSession);
				}
			}
		} catch (Exception e) {
			logToErrorFile("Error", "OraRacRedoLogTest_DD " + e.toString());		
			e.printStackTrace();		
		}
		
		try {

			// The upload runs even when no lines were added or the lookup failed.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
					siteName, info,msmtHost,msmtTime,state);
			if (uploadStatus)
				;
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading"); 
		}
		
	}

}
