/*
 * Writes one drill-down line for the instance named by info, built from the row that
 * CtxNsIsWebSrvTest stored in ddHash, and then calls uploadResults. If obj1 is not a
 * CtxNsIsWebSrvTest, or info is null, the first try throws. That exception is only logged, and the
 * upload still runs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsWebSrvTest_DD extends EgTest_DD {

	public CtxNsIsWebSrvTest_DD(String testName) {
		super(testName);
	}

	boolean uploadStatus = false;

	private CtxNsIsWebSrvTest obj = null;

	/**
	 * Writes the drill-down details of the requested instance and uploads the results.
	 */
	public void Hits_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest obj1) {

		try {
			obj =  (CtxNsIsWebSrvTest)obj1;
			Hashtable servers = obj.ddHash;

			// These returns leave the whole method, so nothing is uploaded when ddHash is empty or
			// has no row of three or more elements for info.
			if (servers == null || servers.size() == 0) {
				return;
			}
			String serverAndVIP =  info;
			// A leading "+" on info is removed so the id matches a ddHash key.
			if (info.startsWith("+")) {
				serverAndVIP =  info.substring(1,info.length());
			}

		    ArrayList ddAL = (ArrayList)servers.get(serverAndVIP);

		    if (ddAL == null || ddAL.size() < 3) {
		    	return;
		    }

		    String vperfServer 		= (String)ddAL.get(0);
		    String vperfVserverBW	= (String)ddAL.get(1);
		    String vperfNSHost  	= (String)ddAL.get(2);


			this.addLine(vperfServer + fieldSep + vperfVserverBW
					     + fieldSep + vperfNSHost);
		} catch (Exception e) {
			logToErrorFile("Error"," CtxNsIsWebSrvTest_DD "+e.toString());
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
