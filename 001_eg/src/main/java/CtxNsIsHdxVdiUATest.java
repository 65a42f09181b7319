/*
 * Turns per-session HDX records for the current reporting name into per-session measures and a
 * detail row for each session. computeMeasures calls collectMetrics, reads the record lists from
 * hdxDesktopSessionHash, maps missing values to -5, and keys every session as
 * primaryUserId:sessionId. Two hashtables persist between runs. previousRetransmitHash supplies
 * last run's raw counters, so errors and retransmits are reported as per-run deltas.
 * previousSessionsHash keeps a session's start time fixed. ddHash holds the 23-field detail row
 * that CtxNsIsHdxVdiUATest_DD reads for a session.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsHdxVdiUATest extends CtxNsIsTestBase{
	/**
	 * Rebuilt on every computeMeasures run and read directly by CtxNsIsHdxVdiUATest_DD; each value
	 * is a 23-element list in the order written further down.
	 */
	public Hashtable ddHash = new Hashtable();
	/**
	 * Keys (primaryUserId:sessionId) seen in the current run; at the end of the run, any start
	 * time whose key is not here is dropped from previousSessionsHash.
	 */
	private ArrayList currentSessionsList = new ArrayList();
	/**
	 * Session key to start time string; an entry survives across runs so the start time is computed
	 * once per session and stays fixed.
	 */
	private Hashtable previousSessionsHash = new Hashtable();
	/**
	 * Session key to the four raw counters of the last run (errors in/out, retransmits in/out),
	 * used only to compute per-run differences.
	 */
	private Hashtable previousRetransmitHash = new Hashtable();
	
	public CtxNsIsHdxVdiUATest(String[] inputParams) {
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
			// Both per-run collections are replaced before collecting, so a run that fails or
			// finds no data leaves no entries from the last run for the detail handler.
			ddHash = new Hashtable();
			currentSessionsList = new ArrayList();

			// Collect Relevant metrics
			collectMetrics();
			Hashtable sessionHash = null;

			// Only the entry for this test's reportingName is used; entries for other reporting
			// names are ignored.
			if (hdxDesktopSessionHash != null && hdxDesktopSessionHash.containsKey(reportingName)) {
				sessionHash = (Hashtable) hdxDesktopSessionHash.get(reportingName);
			}

			// With no sessions, both cross-run tables are emptied, so sessions that reappear later
			// count their first deltas from 0 and get their start times computed afresh.
			if(sessionHash == null || sessionHash.size() == 0) {
				previousSessionsHash = new Hashtable();
				previousRetransmitHash = new Hashtable();
				return;
			}

			// Counters of this run, used to compute the deltas in the next run
			Hashtable currentRetransmitHash = new Hashtable();

			// Each key maps to a list of session records, and each record is itself a list read by
			// position below.
			Enumeration iter = sessionHash.keys();
			while(iter.hasMoreElements()) {
				String primaryUserId = (String) iter.nextElement();
				ArrayList bandInfo = (ArrayList) sessionHash.get(primaryUserId);
				if (bandInfo == null || bandInfo.size() == 0) {
					continue;
				}

				int size = bandInfo.size();
				for (int loop = 0; loop < size; loop++) {
					ArrayList bandCollections = (ArrayList) bandInfo.get(loop);
					// Records shorter than 38 elements are skipped because the reads below go up
					// to index 37; an element of the wrong type instead throws ClassCastException,
					// and the outer catch then ends the whole run.
					if (bandCollections == null || bandCollections.size() < 38) {
						continue;
					}

					int Idx = 0;
					String sessionId 				= (String) bandCollections.get(Idx++);		//0
					String userName 				= (String) bandCollections.get(Idx++);		//1
					Double connectTimeObj 			= (Double) bandCollections.get(Idx++);		//2
					Double latencyObj 				= (Double) bandCollections.get(Idx++);		//3
					Double jitterObj 				= (Double) bandCollections.get(Idx++);		//4
					Integer clientToServerLostObj 	= (Integer) bandCollections.get(Idx++);		//5
					Integer serverToClientLostObj 	= (Integer) bandCollections.get(Idx++);		//6
					Integer retryObj 				= (Integer) bandCollections.get(Idx++);		//7
					Double resendObj 				= (Double) bandCollections.get(Idx++);		//8
					Integer autoResendObj 			= (Integer) bandCollections.get(Idx++);		//9
					Integer bandwidthObj 			= (Integer) bandCollections.get(Idx++);		//10
					Integer bytesInRateObj 			= (Integer) bandCollections.get(Idx++);		//11
					Integer bytesOutRateObj 		= (Integer) bandCollections.get(Idx++);		//12
					Integer errorsInObj 			= (Integer) bandCollections.get(Idx++);		//13
					Integer errorsOutObj 			= (Integer) bandCollections.get(Idx++);		//14
					Double durationObj 				= (Double) bandCollections.get(Idx++);		//15
					String remoteHost 				= (String) bandCollections.get(Idx++);		//16
					String remotePort 				= (String) bandCollections.get(Idx++);		//17
					String vdiName 					= (String) bandCollections.get(Idx++);		//18
					Integer retransmitsInObj 		= (Integer) bandCollections.get(Idx++);		//19
					Integer retransmitsOutObj 		= (Integer) bandCollections.get(Idx++);		//20
					Integer sessionReliabilityObj 	= (Integer) bandCollections.get(Idx++);		//21
					Integer downgradeColorDepthObj 	= (Integer) bandCollections.get(Idx++);		//22
					Integer packetsInRateObj 		= (Integer) bandCollections.get(Idx++);		//23
					Integer packetsOutRateObj 		= (Integer) bandCollections.get(Idx++);		//24
					String connectionStatus 		= (String) bandCollections.get(Idx++);		//25
					String clientName 				= (String) bandCollections.get(Idx++);		//26
					String clientVersion 			= (String) bandCollections.get(Idx++);		//27
					Integer colorDepth 				= (Integer) bandCollections.get(Idx++);		//28
					Integer autoReconnectObj 		= (Integer) bandCollections.get(Idx++);		//29
					Integer reconnectCount 			= (Integer) bandCollections.get(Idx++);		//30
					Integer reconnectAbortCount 	= (Integer) bandCollections.get(Idx++);		//31
					String extraInfo1 				= (String) bandCollections.get(Idx++);		//32
					String extraInfo2 				= (String) bandCollections.get(Idx++);		//33
					String extraInfo3 				= (String) bandCollections.get(Idx++);		//34
					String extraInfo4 				= (String) bandCollections.get(Idx++);		//35
					Double cpuUsageObj 				= (Double) bandCollections.get(Idx++);		//36
					Double memUsageObj 				= (Double) bandCollections.get(Idx++);		//37

					// Combining user and session gives one user with several sessions a separate
					// measure row, detail row and start time per session; for example, user u with
					// sessions 1 and 2 gives u:1 and u:2.
					String tempUserId = primaryUserId + ":" + sessionId;

					// Missing values are reported as -5
					double connectTime = (connectTimeObj != null) ? connectTimeObj.doubleValue() : -5;
					// Conversion from milli secs to secs
					if (connectTime > 0) {
						connectTime /= 1000;
					}
					double latency = (latencyObj != null) ? latencyObj.doubleValue() : -5;
					double jitter = (jitterObj != null) ? jitterObj.doubleValue() : -5;
					double clientToServerLost = (clientToServerLostObj != null) ? clientToServerLostObj.intValue() : -5;
					double serverToClientLost = (serverToClientLostObj != null) ? serverToClientLostObj.intValue() : -5;
					double retry = (retryObj != null) ? retryObj.intValue() : -5;
					double resend = (resendObj != null) ? resendObj.doubleValue() : -5;
					double autoResend = (autoResendObj != null) ? autoResendObj.intValue() : -5;
					double bandwidth = (bandwidthObj != null) ? bandwidthObj.intValue() : -5;
					double bytesInRate = (bytesInRateObj != null) ? bytesInRateObj.intValue() : -5;
					double bytesOutRate = (bytesOutRateObj != null) ? bytesOutRateObj.intValue() : -5;
					double errorsIn = (errorsInObj != null) ? errorsInObj.intValue() : -5;
					double errorsOut = (errorsOutObj != null) ? errorsOutObj.intValue() : -5;
					double duration = (durationObj != null) ? durationObj.doubleValue() : -5;
					double retransmitsIn = (retransmitsInObj != null) ? retransmitsInObj.intValue() : -5;
					double retransmitsOut = (retransmitsOutObj != null) ? retransmitsOutObj.intValue() : -5;
					double sessionReliability = (sessionReliabilityObj != null) ? sessionReliabilityObj.intValue() : -5;
					double downgradeColorDepth = (downgradeColorDepthObj != null) ? downgradeColorDepthObj.intValue() : -5;
					double packetsInRate = (packetsInRateObj != null) ? packetsInRateObj.intValue() : -5;
					double packetsOutRate = (packetsOutRateObj != null) ? packetsOutRateObj.intValue() : -5;
					double autoReconnect = (autoReconnectObj != null) ? autoReconnectObj.intValue() : -5;
					double cpuUsageNo = (cpuUsageObj != null) ? cpuUsageObj.intValue() : -5;
					double memUsageNo = (memUsageObj != null) ? memUsageObj.intValue() : -5;

					// Conversion from milli secs to secs
					if (clientToServerLost > 0) {
						// The > 0 guard keeps 0 and the -5 marker unchanged; 2500 becomes 2.5
						// because the value is already a double.
						clientToServerLost /= 1000;
					}
					if (serverToClientLost > 0) {
						serverToClientLost /= 1000;
					}

					// Put the current counters in the currentRetransmitHash
					ArrayList currentRetransmitRecord = new ArrayList();
					// Raw counters, with -5 for missing ones, are stored in this fixed order; the
					// next run's delta step reads them back by index 0 to 3.
					currentRetransmitRecord.add(new Double(errorsIn));
					currentRetransmitRecord.add(new Double(errorsOut));            
					currentRetransmitRecord.add(new Double(retransmitsIn));
					currentRetransmitRecord.add(new Double(retransmitsOut));

					// Put in list for a particular session
					currentRetransmitHash.put(tempUserId, currentRetransmitRecord);

					// 0 marks "no previous record"; it passes the "< -1" test, so a new session's
					// first delta is the full counter value.
					double previousErrorsIn = 0;
					double previousErrorsOut = 0;
					double previousRetransmitsIn = 0;
					double previousRetransmitsOut = 0;

					// Over here we are calculating the differences to the previous run
					ArrayList previousRetransmitHashInfo = (ArrayList) previousRetransmitHash.get(tempUserId);
					// A stored record with fewer than four values is ignored, so the deltas fall
					// back to the full counter values.
					if(previousRetransmitHashInfo != null && previousRetransmitHashInfo.size() >= 4) {
						previousErrorsIn = (Double) previousRetransmitHashInfo.get(0);
						previousErrorsOut = (Double) previousRetransmitHashInfo.get(1);
						previousRetransmitsIn = (Double) previousRetransmitHashInfo.get(2);
						previousRetransmitsOut = (Double) previousRetransmitHashInfo.get(3);
					}

					double calculatedErrorsIn = -5;
					double calculatedErrorsOut = -5;

					double calculatedRetransmitsIn = -5;
					double calculatedRetransmitsOut = -5;

					// Deltas stay at -5 when timeSinceLastTest is negative, when the stored
					// previous value was the -5 marker, or when the current counter is missing.
					// Otherwise, 10 last run and 14 now give 4. The check on the current value
					// sits in the condition for errors in and in a ternary for the other three,
					// with the same outcome.
					if(timeSinceLastTest < 0 || previousErrorsIn < -1 || errorsIn < -1) {
					} else {
						calculatedErrorsIn = (errorsIn - previousErrorsIn); 
					}

					if(timeSinceLastTest < 0 || previousErrorsOut < -1) {	        		
					} else {
						calculatedErrorsOut = (errorsOut < -1) ? -5 : (errorsOut - previousErrorsOut);
					}

					if(timeSinceLastTest < 0 || previousRetransmitsIn < -1) {

					} else {	            	
						calculatedRetransmitsIn = (retransmitsIn < -1) ? -5 : (retransmitsIn - previousRetransmitsIn);
					}

					if(timeSinceLastTest < 0 || previousRetransmitsOut < -1) {	        		
					} else {
						calculatedRetransmitsOut = (retransmitsOut < -1) ? -5 : (retransmitsOut - previousRetransmitsOut);
					}

					// Flag fields become text: only 0 gives No and any other value gives Yes; the
					// two flags below follow the same rule.
					String s_sessionReliability = "-";
					if(sessionReliability == 0) {
						s_sessionReliability = "No";
					} else {
						s_sessionReliability = "Yes";
					}

					String s_downgradeColorDepth = "-";
					if(downgradeColorDepth == 0) {
						s_downgradeColorDepth = "No";
					} else {
						s_downgradeColorDepth = "Yes";
					}

					String s_autoReconnect = "-";
					if(autoReconnect == 0) {
						s_autoReconnect = "No";
					} else {
						s_autoReconnect = "Yes";
					}

					// Put currect session key into current List
					currentSessionsList.add(tempUserId);

					// To populate the Session Start Time we need to check if it is there in the shared 
					// collection
					String mStartTime = (String) previousSessionsHash.get(tempUserId);
					// The start time is computed from duration only the first time a key is seen.
					// It is then reused while the key stays in previousSessionsHash, so later runs
					// do not shift it as duration grows.
					if(mStartTime == null) {
						mStartTime = getSessionStartTime(duration);
						previousSessionsHash.put(tempUserId, mStartTime);
					}

					// Fill up the information for the DD call later
					ArrayList ddCollection = new ArrayList();
					// Positions here must match the reads in CtxNsIsHdxVdiUATest_DD, which needs
					// at least 23 elements; duration is stored unconverted and the detail handler
					// divides it by 60.
					ddCollection.add(primaryUserId);  			//0				
					ddCollection.add(userName); 				//1
					ddCollection.add(sessionId); 				//2
					ddCollection.add(mStartTime); 				//3
					ddCollection.add(new Double(duration)); 	//4
					ddCollection.add(remoteHost);				//5
					ddCollection.add(remotePort);				//6
					ddCollection.add(vdiName);  				//7
					ddCollection.add(connectionStatus);  		//8
					ddCollection.add(clientName);  				//9
					ddCollection.add(s_sessionReliability); 	//10
					ddCollection.add(s_downgradeColorDepth); 	//11
					ddCollection.add(clientVersion); 			//12
					ddCollection.add(colorDepth); 				//13
					ddCollection.add(s_autoReconnect); 			//14
					ddCollection.add(reconnectCount); 			//15
					ddCollection.add(reconnectAbortCount); 		//16
					ddCollection.add(extraInfo1); 				//17
					ddCollection.add(extraInfo2); 				//18
					ddCollection.add(extraInfo3); 				//19
					ddCollection.add(extraInfo4); 				//20
					ddCollection.add(new Double(cpuUsageNo)); 	//21
					ddCollection.add(new Double(memUsageNo)); 	//22
					ddHash.put(tempUserId, ddCollection);

					// Values are added in a fixed order: these 13 first, then four more only when
					// measureCount is above 13, so the list length follows measureCount.
					ArrayList al = new ArrayList();
					al.add(new Double(connectTime));	    
					al.add(new Double(latency));
					al.add(new Double(jitter));
					al.add(new Double(clientToServerLost));
					al.add(new Double(serverToClientLost));	    
					al.add(new Double(retry));
					al.add(new Double(resend));	
					al.add(new Double(autoResend));	
					al.add(new Double(bandwidth));
					al.add(new Double(bytesInRate));
					al.add(new Double(bytesOutRate));
					al.add(new Double(calculatedErrorsIn));
					al.add(new Double(calculatedErrorsOut));

					if (measureCount > 13) {
						al.add(new Double(calculatedRetransmitsIn));
						al.add(new Double(calculatedRetransmitsOut));
						al.add(new Double(packetsInRate));
						al.add(new Double(packetsOutRate));
					}

					// The list is reported under the session key; it carries the error and
					// retransmit deltas, while previousRetransmitHash keeps the raw counters.
					addNewMeasure(tempUserId, al);
				}
			}
			// Replacing the table rather than merging it drops the counters of sessions missing
			// from this run, so a session that returns later starts again from 0. An exception
			// earlier in the run skips this line and leaves last run's counters in place.
			previousRetransmitHash = (Hashtable)currentRetransmitHash.clone();

			// For removing the stale session ID list
			Enumeration dICATable = previousSessionsHash.keys();
			String TmpClientIdKey;

			// Keys not seen in this run are removed, so a session id that comes back later gets a
			// fresh start time.
			while (dICATable.hasMoreElements()) {
				TmpClientIdKey = (String) dICATable.nextElement();
				if(!currentSessionsList.contains(TmpClientIdKey)) {
					previousSessionsHash.remove(TmpClientIdKey);
				}
			}
		} catch (Exception e) {
			// Any exception ends the run at that point; measures already added stay, and the
			// counter update and cleanup above may not have run.
			System.out.println("[CtxNsIsHdxVdiUATest] Exception occured while calling the computeMeasures method " + e);
			logToErrorFile("ERROR", "CtxNsIsHdxVdiUATest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}		
	}

}
