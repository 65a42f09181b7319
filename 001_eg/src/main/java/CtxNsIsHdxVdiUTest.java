/*
 * Reports eight per-user desktop measures for the current reporting name. For users with active
 * sessions, it also reports the VDI names of sessions that are new since the last run.
 * computeMeasures calls collectMetrics and flattens hdxDesktopSessionHash into currentSessionsHash
 * (user key to [sessionId, vdiName] pairs) and currentSessionsList (all session ids). Only then
 * does it walk hdxDesktopHash for the per-user values. getVdiName compares a user's sessions
 * against previousSessionsList, which each completed run replaces with a copy of
 * currentSessionsList; ddHash, read by CtxNsIsHdxVdiUTest_DD, maps each qualifying user to that
 * list of names.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsHdxVdiUTest extends CtxNsIsTestBase{
	public Hashtable ddHash = new Hashtable();
	/**
	 * Session ids of the last completed run; a session counts as new when its id is absent here,
	 * whichever user it was listed under.
	 */
	private ArrayList previousSessionsList = new ArrayList();
	private ArrayList currentSessionsList = new ArrayList();
	/**
	 * User key to this run's [sessionId, vdiName] pairs; getVdiName reads it, so it has to be
	 * filled before the per-user loop.
	 */
	private Hashtable currentSessionsHash = new Hashtable();
	
	public CtxNsIsHdxVdiUTest(String[] inputParams) {
		super(inputParams);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	/**
	* Releases the detailed diagnosis data
	*/
	public void freeTest() {				
		ddHash = new Hashtable();
	}

	public void computeMeasures(Hashtable params) {
		try {
			ddHash = new Hashtable();
			currentSessionsList = new ArrayList();
			currentSessionsHash = new Hashtable();
			
			// Collect Relevant metrics
			collectMetrics();
			Hashtable desktopHash = null;
			if (hdxDesktopHash != null && hdxDesktopHash.containsKey(reportingName)) {
				desktopHash = (Hashtable) hdxDesktopHash.get(reportingName);
			}

			// With no desktop data, the session list is cleared, so every session seen in a later
			// run counts as new.
			if(desktopHash == null || desktopHash.size() == 0) {
				previousSessionsList = new ArrayList();
				return;
			}

			// Fetch all the sessions available at this point of time
			// and parse out relevant information. Parse out all the sessions first
			// so that there is no dependency on order of hashtables in desktopHash
			Hashtable prevSessionHash = null;

			if (hdxDesktopSessionHash != null && hdxDesktopSessionHash.containsKey(reportingName)) {
				prevSessionHash = (Hashtable) hdxDesktopSessionHash.get(reportingName);
			}

			// A missing session table is treated as empty, so users still get measures but no
			// new-session names.
			if (prevSessionHash == null) {
				prevSessionHash = new Hashtable();
			}

			Enumeration keyVal = prevSessionHash.keys();
			while (keyVal.hasMoreElements()) {
				String keyName = (String) keyVal.nextElement();

				// Extract session where the session information is collected
				ArrayList sessionInformation = (ArrayList) prevSessionHash.get(keyName);

				int sessionCount = 0;
				if (sessionInformation != null) {
					sessionCount = sessionInformation.size();
				}

				for (int sessionLoop = 0; sessionLoop < sessionCount; sessionLoop++) {
					ArrayList singleSessionInfo = (ArrayList) sessionInformation.get(sessionLoop);

					// Entries with fewer than two values are skipped; only the id at 0 and the VDI
					// name at 1 are kept.
					if (singleSessionInfo == null || singleSessionInfo.size() < 2) {
						continue;
					}

					String sessionId = (String) singleSessionInfo.get(0);
					String vdiName = (String) singleSessionInfo.get(1);

					ArrayList bandUpgradeInfo = new ArrayList();
					bandUpgradeInfo.add(sessionId);
					bandUpgradeInfo.add(vdiName);

					ArrayList currentCollection = (ArrayList) currentSessionsHash.get(keyName);
					if (currentCollection == null) {
						currentCollection = new ArrayList();
					}

					currentCollection.add(bandUpgradeInfo);
					currentSessionsHash.put(keyName, currentCollection);
					currentSessionsList.add(sessionId);
				}
			}

			Enumeration userHashEnum = desktopHash.keys();
			while(userHashEnum.hasMoreElements()) {
				String tempUserID = (String) userHashEnum.nextElement();

				ArrayList bandInfo = (ArrayList) desktopHash.get(tempUserID);
				// Lists shorter than 9 are skipped; index 0 is not read here.
				if (bandInfo == null || bandInfo.size() < 9) {
					continue;
				}

				Integer currentActiveSessionsObj 	= (Integer) bandInfo.get(1);  	//1
				Double averageLogonDurationObj 		= (Double) bandInfo.get(2); 	//2
				Double idleTimeObj 					= (Double) bandInfo.get(3); 	//3
				Double avgVcRttMsObj 				= (Double) bandInfo.get(4); 	//4
				Double jitterMsObj 					= (Double) bandInfo.get(5); 	//5
				Integer numBadSessionsObj 			= (Integer) bandInfo.get(6);  	//6
				Integer numSessionReliabilityTerminationObj = (Integer) bandInfo.get(7); 	//7
				Double avgSessionUptimeObj 			= (Double) bandInfo.get(8); 	//8

				// Following Variables will be used in the tests, missing values are reported as -5
				double currentActiveSessions = 0;
				double averageLogonDuration = -5;               
				double idleTime = -5;              
				double avgVcRttMs = -5;            
				double jitterMs = -5;           
				double numBadSessions = -5;          
				double numSessionReliabilityTermination = -5; 
				double avgSessionUptime = -5;

				// Unlike the other values, active sessions default to 0 when missing, and a
				// reported -1 is also turned into 0.
				if (currentActiveSessionsObj != null) {
					currentActiveSessions = currentActiveSessionsObj.intValue();
					if (currentActiveSessions == -1) {
						currentActiveSessions = 0;
					}
				}

				if (averageLogonDurationObj != null) {
					averageLogonDuration = averageLogonDurationObj.doubleValue();
					// Conversion from milli secs to secs
					if (averageLogonDuration > 0) {
						// For example, 2500 ms becomes 2.5 s; zero and negative values stay
						// unchanged.
						averageLogonDuration /= 1000;
					}
				}

				if (idleTimeObj != null) {
					idleTime = idleTimeObj.doubleValue();
				}

				if (avgVcRttMsObj != null) {
					avgVcRttMs = avgVcRttMsObj.doubleValue();
				}

				if (jitterMsObj != null) {
					jitterMs = jitterMsObj.doubleValue();
				}

				if (numBadSessionsObj != null) {
					numBadSessions = numBadSessionsObj.intValue();
				}

				if (numSessionReliabilityTerminationObj != null) {
					numSessionReliabilityTermination = numSessionReliabilityTerminationObj.intValue();
				}

				if (avgSessionUptimeObj != null) {
					avgSessionUptime = avgSessionUptimeObj.doubleValue();
					// Values above 0 are divided by 60, so 180 becomes 3.0; negative values such
					// as the -5 marker are kept.
					if (avgSessionUptime > 0) {
						avgSessionUptime /= 60;
					}
				}

				// New-session names reach ddHash only when the user also reports more than 0
				// active sessions; otherwise the user gets measures without a detail entry.
				ArrayList vdiNames = getVdiName(tempUserID);

				if (vdiNames != null && vdiNames.size() > 0) {
					// Check if current Active sessions is greater than > 0
					if (currentActiveSessions > 0) {
						ddHash.put(tempUserID, vdiNames);
					}
				}

				// Eight values in a fixed order form this user's measure row.
				ArrayList al = new ArrayList();
				al.add(new Double(currentActiveSessions));
				al.add(new Double(averageLogonDuration));
				al.add(new Double(idleTime));
				al.add(new Double(avgVcRttMs));	
				al.add(new Double(jitterMs));
				al.add(new Double(numBadSessions));
				al.add(new Double(numSessionReliabilityTermination));
				al.add(new Double(avgSessionUptime));

				addNewMeasure(tempUserID, al);	

			}

			// This runs only after every user is handled. If an exception ends the run first, the
			// old list stays, and the same sessions are reported as new again next time.
			previousSessionsList = (ArrayList) currentSessionsList.clone(); 
		} catch (Exception e) {
			System.out.println("[CtxNsIsHdxVdiUTest] Exception occured while calling the computeMeasures method " + e);
			logToErrorFile("ERROR", "CtxNsIsHdxVdiUTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}		
	}

	/**
	 * Returns the VDI names of this user's sessions whose ids are not in previousSessionsList.
	 * With s1 and s2 last run and s2 and s3 now, only the name for s3 is returned; on the first
	 * run every name is. The result is empty, never null, when the user has no sessions.
	 */
	private ArrayList getVdiName(String tempUserID) {
		ArrayList returnArr = new ArrayList();

		ArrayList currentSession = (ArrayList) currentSessionsHash.get(tempUserID);

		if (currentSession == null || currentSession.size() == 0) {
			return returnArr;
		}

		int size = currentSession.size();
		for (int sessionLoop = 0; sessionLoop < size; sessionLoop++) {
			ArrayList bandUpgradeInfo = (ArrayList) currentSession.get(sessionLoop);
			if (bandUpgradeInfo == null || bandUpgradeInfo.size() < 2) {
				continue;
			}

			int Idx = 0;
			String sessionId = (String) bandUpgradeInfo.get(Idx++); 
			String vdiName = (String) bandUpgradeInfo.get(Idx++);

			if (previousSessionsList.contains(sessionId)) {
				continue;
			}

			// If the session id is not present it means that it is a new session
			// and hence add it to this list.
			returnArr.add(vdiName);
		}
		return returnArr;
	}

}
