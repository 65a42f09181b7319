/*
 * Writes one drill-down line for the URL instance named by info, joining the four strings that
 * CtxNsIsWebUrlTest stored in ddHash with fieldSep, and then uploads it. Keys dropped by the hit
 * or exclude filters have no row, so nothing is written or uploaded for them.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsWebUrlTest_DD extends EgTest_DD {

	public CtxNsIsWebUrlTest_DD(String testName) {
		super(testName);
	}

	boolean uploadStatus = false;

	private CtxNsIsWebUrlTest obj = null;

	/**
	 * Writes the drill-down details of the requested instance and uploads the results.
	 */
	public void Hits_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest obj1) {

		try {
			obj =  (CtxNsIsWebUrlTest)obj1;
			Hashtable servers = obj.ddHash;

			// A return here leaves the method and skips the upload. Exceptions in this block, such
			// as a wrong test type or a null info, are only logged, and the upload still runs.
			if (servers == null || servers.size() == 0) {
				return;
			}
			String serverAndVIP =  info;
			// A leading "+" on info is removed so the id matches a ddHash key.
			if (info.startsWith("+")) {
				serverAndVIP =  info.substring(1,info.length());
			}

		    ArrayList ddAL = (ArrayList)servers.get(serverAndVIP);

		    // All four elements written by computeMeasures are required, and a shorter row ends
		    // the method without uploading.
		    if (ddAL == null || ddAL.size() < 4) {
		    	return;
		    }

		    String vperfServer 		= (String)ddAL.get(0);
		    String vperfUrl 		= (String)ddAL.get(1);
		    String vperfVserverBW	= (String)ddAL.get(2);
		    String vperfNSHost  	= (String)ddAL.get(3);


			this.addLine(vperfServer + fieldSep + vperfUrl + fieldSep + vperfVserverBW
					     + fieldSep + vperfNSHost);
		} catch (Exception e) {
			logToErrorFile("Error"," CtxNsIsWebUrlTest_DD "+e.toString());
			e.printStackTrace();
		}
		try {
		    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		    if (!uploadStatus) {
		    	return;
		    }
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}

	}
}
