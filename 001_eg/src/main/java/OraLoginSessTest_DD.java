/*
 * Uploads the detail lines that OraLoginSessTest stored for one user. Session_count_dd takes the
 * finished test, finds that user's lines in its ddHash and passes each to addLine, then calls
 * uploadResults once; it needs computeMeasures to have filled ddHash first.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraLoginSessTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	private OraLoginSessTest login = null;

	public OraLoginSessTest_DD(String aname) {
		super(aname);
	}
	// OraLoginSessTest_DD
	public void Session_count_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test) {
		try {
			String tempKey = null;
			ArrayList dataOfdd = null;
			login = (OraLoginSessTest) test;
			tempKey = new String(siteName);
			// The key is the text after the first "+" in siteName, so "site+SCOTT" gives "SCOTT";
			// without a "+", the whole siteName is used.
			int idx = tempKey.indexOf("+");
			if (idx >-1) {
				tempKey = siteName.substring(idx+1);
			}
			Hashtable ddHash = login.ddHash;
			if (ddHash == null)
				return;
			dataOfdd = (ArrayList) ddHash.get(tempKey);
			// A user with no stored lines returns without uploading anything.
			if (dataOfdd == null)
				return;

			String tempLine = null;
			for (int k=0; k < dataOfdd.size(); k++) {
				tempLine = (String) dataOfdd.get(k);
				System.out.println("[OraLoginSessTest_DD].Session_count_dd() addLine value ==> " + tempLine);
				if (tempLine != null)
					addLine(tempLine);
			}
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus)
				return;
		} catch(Exception e) {
			// Any exception, including a test that is not an OraLoginSessTest, is logged rather
			// than thrown.
			logToErrorFile("[OraLoginSessTest_DD].Session_count_dd()","Exception while uploading " + e.toString());
		}

	}
}
