import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Uploads the detailed diagnosis lines collected by PgConnectionTest for
 * idle, active and waiting PostgreSQL connections.
 */
public class PgConnectionTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	private PgConnectionTest conn = null;

	public PgConnectionTest_DD(String args) {
		super(args);
	}

	/**
	 * egTest must be a PgConnectionTest, or the cast throws and the exception is only logged.
	 * info must not be null; an empty info makes substring throw.
	 */
	public void Idle_connection_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,
			EgTest egTest) {
		try {
			conn = (PgConnectionTest) egTest;
			// For example, a info of "xdb1" looks up "db1".
			String s1 = info.substring(1, info.length()); // lookup key is info without its first character
			Hashtable h1 = conn.idleHash;
			// Without a table or a matching entry nothing is added and nothing is uploaded.
			if (h1 == null)  		
				return;
			 ArrayList idle = (ArrayList) h1.get(s1);
			 if (idle == null) 
				return;
			for (int j = 0; j < idle.size(); j++) {
				String s2 = (String) idle.get(j);
				System.out.println("[PgConnectionTest_DD].Idleconnection_dd() addLine value ==> " + s2);
				// Null entries are skipped so that addLine only gets real lines.
				if (s2 != null)
					addLine(s2);
			}
			// Both outcomes of the upload return in the same way; the result stays only in
			// uploadStatus.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus)
				return;
			else
				return;
		} catch (Exception e) {
			logToErrorFile("[PgConnectionTest_DD].Idleconnection_dd()",
					"Exception while uploading " + e.toString());
			return;
		}
	}

	/**
	 * Same steps as Idle_connection_dd, but reading the actHash table.
	 */
	public void Active_connection_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,
			EgTest egTest) {
		try {
			conn = (PgConnectionTest) egTest;
			String s1 = info.substring(1, info.length()); // lookup key is info without its first character
			Hashtable h1 = conn.actHash;
			if (h1 == null)  		
				return;
			 ArrayList idle = (ArrayList) h1.get(s1);
			 if (idle == null) 
				return;
			for (int j = 0; j < idle.size(); j++) {
				String s2 = (String) idle.get(j);
				System.out.println("[PgConnectionTest_DD].Active_connection_dd() addLine value ==> " + s2);
				if (s2 != null)
					addLine(s2);
			}
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus)
				return;
			else
				return;
		} catch (Exception e) {
			logToErrorFile("[PgConnectionTest_DD].ActiveConnection_dd()",
					"Exception while uploading " + e.toString());
			return;
		}
	}
	
	/**
	 * Same steps as Idle_connection_dd, but reading the waitHash table.
	 */
	public void Waiting_connection_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,
			EgTest egTest) {
		try {
			conn = (PgConnectionTest) egTest;
			String s1 = info.substring(1, info.length()); // lookup key is info without its first character
			Hashtable h1 = conn.waitHash;
			if (h1 == null)  		
				return;
			 ArrayList idle = (ArrayList) h1.get(s1);
			 if (idle == null) 
				return;
			for (int j = 0; j < idle.size(); j++) {
				String s2 = (String) idle.get(j);
				System.out.println("[PgConnectionTest_DD].Waiting_connection_dd() addLine value ==> " + s2);
				if (s2 != null)
					addLine(s2);
			}
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus)
				return;
			else
				return;
		} catch (Exception e) {
			logToErrorFile("[PgConnectionTest_DD].Waitingconnection_dd()",
					"Exception while uploading " + e.toString());
			return;
		}
	}
}
