/*
 * Writes the per-connection detail lines for one user and uploads them. Total_session_dd takes the
 * ProConnectionsTest instance passed as init and reads the ddHash filled by its latest run. It
 * then adds each detail string stored for the user named in info after a leading plus sign. The
 * upload runs in its own try block, so it still happens when the lookup throws.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class ProConnectionsTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	private  ProConnectionsTest obj = null;

	public ProConnectionsTest_DD(String tn) {
		super(tn);
	}

	public void Total_session_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName,
			String info, String msmtHost,String msmtTime, String state, EgTest init) {

		try {

			obj = ((ProConnectionsTest) init);
			Hashtable ConnHashtable =  obj.ddHash;

			String userName = "";

			if (info.startsWith("+")) {
				userName = info.substring(1,info.length());
			}
			else {
				userName = "" ;
			}


			if ( ConnHashtable != null &&  ConnHashtable.size() > 0   ) {
				ArrayList arr = (ArrayList) ConnHashtable.get(userName);
				if ( arr != null && arr.size() > 0 ) {
					for ( int i = 0 ; i < arr.size(); i++ ) {
						addLine((String)arr.get(i));
					}
				}
			}
		}
		catch (Exception e) {

			logToErrorFile("Error", " ProConnectionsTest_DD " + e.toString() );
			e.printStackTrace();
		}
		try {

			uploadStatus = uploadResults(methodName, measureName,
					reportingName, portNo, siteName, info,
					msmtHost, msmtTime, state);

		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}


	}

}
