import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsIcaLoginTest_DD extends EgTest_DD {


	boolean uploadStatus = false;
 	
	private CtxNsIsIcaLoginTest obj=null;				
	
	public CtxNsIsIcaLoginTest_DD(String testName) {
		super(testName);
	}

	/** 
	 * This data driver logs Current Sessions metrics
	 */	 
	public void Current_sessions_dd(String methodName, String measureName, String targetHost, 
			String reportingName, String portNo, 
			String siteName, String info, String msmtHost, 
			String msmtTime, String state,
			EgTest test) {
		try {
			// Each data driver recasts the passed test to CtxNsIsIcaLoginTest and reads one of its
			// session tables; a test of another type throws ClassCastException, which is logged
			// below and followed by an upload of whatever lines were added.
			obj=(CtxNsIsIcaLoginTest) test;
			Hashtable currentSessionsDDHash = obj.currentSessionsDDHash;
			
			// if currentSessionsDDHash is null or empty, don't upload any results
			if (currentSessionsDDHash == null || currentSessionsDDHash.size() == 0) return;

			Enumeration sessionsEnum = currentSessionsDDHash.keys();
			while (sessionsEnum.hasMoreElements()) {
				String currentSessionKey = (String) sessionsEnum.nextElement();
				ArrayList currentSession = (ArrayList) currentSessionsDDHash.get(currentSessionKey);
				// A short or missing row is skipped; the rows after it are still added.
				if(currentSession == null || currentSession.size()<14){
					continue;
				}

				// Rows hold 14 values: indexes 0 to 2 and 8 to 12 are strings, 3 to 7 and 13 are
				// Doubles. A value of another type throws ClassCastException and stops the loop.
				String sessionID=(String) currentSession.get(0);
				String clientName=(String) currentSession.get(1);
				String clientAddress=(String) currentSession.get(2);
				Double duration=(Double) (currentSession.get(3));
				Double latency=(Double) currentSession.get(4);
				Double loss=(Double) currentSession.get(5);
				Double jitter=(Double) currentSession.get(6);
				Double rtt=(Double) currentSession.get(7);
				String application=(String) currentSession.get(8);
				String userName=(String) currentSession.get(9);
				String sessionIp=(String) currentSession.get(10);
				String clientType=(String) currentSession.get(11);
				String status=(String) currentSession.get(12);
				Double score=(Double) currentSession.get(13);

				// A missing duration becomes -5.0 and is written as -5.0; only a known duration is
				// converted to minutes.
				double dur = -5.0;
				if (duration != null) dur = duration.doubleValue();
				
				// Output column order differs from the row order: user name is written before
				// application, and duration is written in minutes (e.g. 180 seconds gives 3.0).
				// Latency, loss, jitter, rtt and score are concatenated as objects, so a null one
				// appears as the text "null".
				addLine(sessionID
					+ fieldSep + clientName
					+ fieldSep + clientAddress
					+ fieldSep + (dur < 0 ? dur : dur/60.0)
					+ fieldSep + latency
					+ fieldSep + loss
					+ fieldSep + jitter 
					+ fieldSep + rtt 
					+ fieldSep + userName 
					+ fieldSep + application
					+ fieldSep + sessionIp
					+ fieldSep + clientType
					+ fieldSep + status
					+ fieldSep + score
				);
			}


		} catch (Exception ex) {	
			logToErrorFile("Error", " CtxNsIsIcaLoginTest_DD " + ex.toString());
			ex.printStackTrace();
		}
		// upload the collected results
		try{		
			// Upload runs even after an exception in the loop above, but not after the early
			// return on an empty table.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);	
			if (!uploadStatus) {
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}

	/** 
	 * This data driver logs New Sessions metrics
	 */	 
	public void New_sessions_dd(String methodName, String measureName, String targetHost, 
			String reportingName, String portNo, 
			String siteName, String info, String msmtHost, 
			String msmtTime, String state,
			EgTest test) {
		try {
			obj=(CtxNsIsIcaLoginTest) test;
			Hashtable newSessionsDDHash = obj.newSessionsDDHash;
			
			// if newSessionsDDHash is null or empty, don't upload any results
			if (newSessionsDDHash == null || newSessionsDDHash.size() == 0) return;

			Enumeration sessionsEnum = newSessionsDDHash.keys();
			while (sessionsEnum.hasMoreElements()) {
				String currentSessionKey = (String) sessionsEnum.nextElement();
				ArrayList currentSession = (ArrayList) newSessionsDDHash.get(currentSessionKey);
				// Same rule as in Current_sessions_dd: a row with fewer than 14 values is skipped
				// and the rest are still added.
				if(currentSession == null || currentSession.size()<14){
					continue;
				}

				String sessionID=(String) currentSession.get(0);
				String clientName=(String) currentSession.get(1);
				String clientAddress=(String) currentSession.get(2);
				Double duration=(Double) (currentSession.get(3));
				Double latency=(Double) currentSession.get(4);
				Double loss=(Double) currentSession.get(5);
				Double jitter=(Double) currentSession.get(6);
				Double rtt=(Double) currentSession.get(7);
				String application=(String) currentSession.get(8);
				String userName=(String) currentSession.get(9);
				String sessionIp=(String) currentSession.get(10);
				String clientType=(String) currentSession.get(11);
				String status=(String) currentSession.get(12);
				Double score=(Double) currentSession.get(13);

				// A missing duration stays -5.0 in the output.
				double dur = -5.0;
				if (duration != null) dur = duration.doubleValue();
				
				addLine(sessionID
					+ fieldSep + clientName
					+ fieldSep + clientAddress
					+ fieldSep + (dur < 0 ? dur : dur/60.0)
					+ fieldSep + latency
					+ fieldSep + loss
					+ fieldSep + jitter 
					+ fieldSep + rtt 
					+ fieldSep + userName 
					+ fieldSep + application
					+ fieldSep + sessionIp
					+ fieldSep + clientType 
					+ fieldSep + status
					+ fieldSep + score 

				);
			}


		} catch (Exception ex) {	
			logToErrorFile("Error", " CtxNsIsIcaLoginTest_DD " + ex.toString());
			ex.printStackTrace();
		}
		// upload the collected results
		try{		
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);	
			if (!uploadStatus) {
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}

	/** 
	 * This data driver logs Logging out sessions metrics
	 */	 
	public void Sessions_logging_out_dd(String methodName, String measureName, String targetHost, 
			String reportingName, String portNo, 
			String siteName, String info, String msmtHost, 
			String msmtTime, String state,
			EgTest test) {
		try {
			obj=(CtxNsIsIcaLoginTest) test;
			Hashtable logoutSessionsDDHash = obj.logoutSessionsDDHash;
			
			// if logoutSessionsDDHash is null or empty, don't upload any results
			if (logoutSessionsDDHash == null || logoutSessionsDDHash.size() == 0) return;

			Enumeration sessionsEnum = logoutSessionsDDHash.keys();
			while (sessionsEnum.hasMoreElements()) {
				String currentSessionKey = (String) sessionsEnum.nextElement();
				ArrayList currentSession = (ArrayList) logoutSessionsDDHash.get(currentSessionKey);
				if(currentSession == null || currentSession.size()<14){
					continue;
				}

				String sessionID=(String) currentSession.get(0);
				String clientName=(String) currentSession.get(1);
				String clientAddress=(String) currentSession.get(2);
				Double duration=(Double) (currentSession.get(3));
				Double latency=(Double) currentSession.get(4);
				Double loss=(Double) currentSession.get(5);
				Double jitter=(Double) currentSession.get(6);
				Double rtt=(Double) currentSession.get(7);
				String application=(String) currentSession.get(8);
				String userName=(String) currentSession.get(9);
				String sessionIp=(String) currentSession.get(10);
				String clientType=(String) currentSession.get(11);
				String status=(String) currentSession.get(12);
				Double score=(Double) currentSession.get(13);

				// A missing duration stays at the -5.0 marker; the measure period is added below
				// only to a known duration.
				double dur = -5.0;
				if (duration != null) dur = duration.doubleValue();

				// add the time that this test ran for in the final duration
				double adjustedDuration = (dur < 0) ? dur : (dur/60.0) + (obj.measurePeriod / 60000.0);
				
				addLine(sessionID
					+ fieldSep + clientName
					+ fieldSep + clientAddress
					+ fieldSep + adjustedDuration
					+ fieldSep + latency
					+ fieldSep + loss
					+ fieldSep + jitter 
					+ fieldSep + rtt 
					+ fieldSep + userName
					+ fieldSep + application
					+ fieldSep + sessionIp	
					+ fieldSep + clientType		
					+ fieldSep + status		
					+ fieldSep + score

				);
			}


		} catch (Exception ex) {	
			logToErrorFile("Error", " CtxNsIsIcaLoginTest_DD " + ex.toString());
			ex.printStackTrace();
		}
		// upload the collected results
		try{		
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);	
			if (!uploadStatus) {
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}

}
