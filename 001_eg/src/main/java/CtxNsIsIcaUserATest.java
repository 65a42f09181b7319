import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * CtxNsIsIcaUserATest collects per-session ICA metrics for the reporting component
 * and keeps the session details for the dynamic dimension data driver.
 */
public class CtxNsIsIcaUserATest extends CtxNsIsTestBase {
	/*
	ddHash maps the session key (vserver key:sessionID) to a vector (array list object) of values
	where each value corresponds to a datapoint related to the session.
	*/
	public Hashtable ddHash = new Hashtable();
	
	private ArrayList currentSessionsList = new ArrayList();
	/*
	Approximate session start times of the sessions seen so far, keyed by session id.
	Sessions that are not seen in the current run are purged.
	*/
	private Hashtable previousSessionsHash = new Hashtable ();
	//Hashtable to maintain the previous run's counter values per session
	private Hashtable previousRetransmitHash = new Hashtable();
	
	//Constructor
	public CtxNsIsIcaUserATest(String args[]) {
		super(args);
		// Registers the measure count with the base class; isNewDynamicInfoTest marks this test as
		// feeding the dynamic dimension data driver.
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void freeTest() {
		ddHash = new Hashtable();
	}

	public void computeMeasures(Hashtable inputHash) {
		try {
			// ddHash and the current-session list are rebuilt on every run, so only sessions seen
			// in this run are reported.
			ddHash = new Hashtable();
			currentSessionsList = new ArrayList();
			collectMetrics();
			Hashtable sessionHash = null;
			if(icaSessionHash!=null && icaSessionHash.containsKey(reportingName)) {
				sessionHash = (Hashtable) icaSessionHash.get(reportingName);
			}
			// With no sessions for this reporting name, all carried-over state is dropped, so a
			// session returning later gets a new start time and no deltas on its first run.
			if(sessionHash == null || sessionHash.size()==0) {
				previousSessionsHash = new Hashtable ();
				previousRetransmitHash=new Hashtable();
				return;
			}
			Hashtable currentSessionHash = new Hashtable();
			/*
			 * sessionHash is in the following structure
			 * key - vserver key
			 * value - an arraylist of all the sessions from that vserver. Each session is an
			 * element in the arraylist. Each element is an arraylist by itself containing
			 * individual attributes (at least 37) like session id, start
			 * time, rx packets, tx packets, client version...etc
			 */
			Enumeration nsipKeysEnum = sessionHash.keys();
			while (nsipKeysEnum.hasMoreElements()) {
				String nsip = (String) nsipKeysEnum.nextElement();
				ArrayList sessionList = (ArrayList) sessionHash.get(nsip);
				if (sessionList == null || sessionList.size() == 0) {
					continue;
				}

				for (int j = 0; j < sessionList.size(); j++) {
					ArrayList icaSessionList = (ArrayList) sessionList.get(j);
					// Rows with fewer than 37 values are skipped one by one; unlike the data
					// drivers, the loop carries on with the next row.
					if (icaSessionList == null || icaSessionList.size() < 37) {
						continue;
					}
					String sessionID = (String) icaSessionList.get(0);
					Double valueStartTime = (Double) icaSessionList.get(1);
					Double valueLastSeen = (Double) icaSessionList.get(2);
					Double valueUptime = (Double) icaSessionList.get(3);
					Integer valueRxPackets = (Integer) icaSessionList.get(4);
					Integer valueTxPackets = (Integer) icaSessionList.get(5);
					Integer valueRxErrors = (Integer) icaSessionList.get(6);
					Double valueRxRate = (Double) icaSessionList.get(7);
					Integer valueTxErrors = (Integer) icaSessionList.get(8);
					Integer valueRxRetransmits = (Integer) icaSessionList.get(9);
					Integer valueTxRetransmits = (Integer) icaSessionList.get(10);
					Integer valueRxLost = (Integer) icaSessionList.get(11);
					Integer valueTxLost = (Integer) icaSessionList.get(12);
					Integer valueRxDropped = (Integer) icaSessionList.get(13);
					Double valueRTT = (Double) icaSessionList.get(14);
					Integer valueJitter = (Integer) icaSessionList.get(15);
					Integer valueBandwidthA = (Integer) icaSessionList.get(16);
					Integer valueBandwidthB = (Integer) icaSessionList.get(17);
					Integer valueDelayA = (Integer) icaSessionList.get(18);
					Integer valueDelayB = (Integer) icaSessionList.get(19);
					Integer valueQueueDepth = (Integer) icaSessionList.get(20);
					String valueClientName = (String) icaSessionList.get(21);
					String valueClientAddress = (String) icaSessionList.get(22);
					String valueClientVersion = (String) icaSessionList.get(23);
					String valueClientPlatform = (String) icaSessionList.get(24);
					String valueClientLocation = (String) icaSessionList.get(25);
					String valueServerName = (String) icaSessionList.get(26);
					Integer valueSessionFlags = (Integer) icaSessionList.get(27);
					Integer valueReconnectCounts = (Integer) icaSessionList.get(28);
					Integer valueWinsFrameCount = (Integer) icaSessionList.get(29);
					Integer valueFramesSkippedCount = (Integer) icaSessionList.get(30);
					String valueProtocolType = (String) icaSessionList.get(31);
					String valueEncryptionType = (String) icaSessionList.get(32);
					String valueCompressionType = (String) icaSessionList.get(33);
					String valueUsername = (String) icaSessionList.get(34);
					Double valueCpuLoad = (Double) icaSessionList.get(35);
					Double valueMemLoad = (Double) icaSessionList.get(36);

					// Keys join the vserver key and session id with a colon, e.g. "vs1:42"; the
					// data driver looks rows up by this same string.
					String finalKey = nsip + ":" + sessionID;

					// Every missing value becomes -5.0; start time is divided by 1000 only when
					// positive, so 0 and the -5.0 marker pass through unchanged.
					double tmpStartTime = -5.0;
					if (valueStartTime != null) {
						tmpStartTime = valueStartTime.doubleValue();
						//Convert start time from millis to seconds
						if (tmpStartTime > 0)
							tmpStartTime = tmpStartTime / 1000;
					}
					double tmpLastSeen = -5.0;
					if (valueLastSeen != null)
						tmpLastSeen = valueLastSeen.doubleValue();
					double tmpUptime = -5.0;
					if (valueUptime != null)
						tmpUptime = valueUptime.doubleValue();
					double tmpRxPackets = -5.0;
					if (valueRxPackets != null)
						tmpRxPackets = valueRxPackets.intValue();
					double tmpTxPackets = -5.0;
					if (valueTxPackets != null)
						tmpTxPackets = valueTxPackets.intValue();
					double tmpRxErrors = -5.0;
					if (valueRxErrors != null)
						tmpRxErrors = valueRxErrors.intValue();
					double tmpRxRate = -5.0;
					if (valueRxRate != null)
						tmpRxRate = valueRxRate.doubleValue();
					double tmpTxErrors = -5.0;
					if (valueTxErrors != null)
						tmpTxErrors = valueTxErrors.intValue();
					double tmpRxReTransmits = -5.0;
					if (valueRxRetransmits != null)
						tmpRxReTransmits = valueRxRetransmits.intValue();
					double tmpTxReTransmits = -5.0;
					if (valueTxRetransmits != null)
						tmpTxReTransmits = valueTxRetransmits.intValue();
					double tmpRxLost = -5.0;
					if (valueRxLost != null)
						tmpRxLost = valueRxLost.intValue();
					double tmpTxLost = -5.0;
					if (valueTxLost != null)
						tmpTxLost = valueTxLost.intValue();
					double tmpRxDropped = -5.0;
					if (valueRxDropped != null)
						tmpRxDropped = valueRxDropped.intValue();
					double tmpJitter = -5.0;
					if (valueJitter != null)
						tmpJitter = valueJitter.intValue();
					double tmpBandwidthA= -5.0;
					if (valueBandwidthA != null)
						tmpBandwidthA = valueBandwidthA.intValue();
					double tmpBandwidthB = -5.0;
					if (valueBandwidthB != null)
						tmpBandwidthB = valueBandwidthB.intValue();
					double tmpDelayA = -5.0;
					if (valueDelayA != null)
						tmpDelayA = valueDelayA.intValue();
					double tmpDelayB = -5.0;
					if (valueDelayB != null)
						tmpDelayB = valueDelayB.intValue();
					double tmpQueueDepth= -5.0;
					if (valueQueueDepth != null)
						tmpQueueDepth = valueQueueDepth.intValue();

					double tmpRTT = -5.0;
					if (valueRTT != null)
						tmpRTT = valueRTT.doubleValue();
					double tmpReconnectCounts = -5.0;
					if (valueReconnectCounts != null)
						tmpReconnectCounts = valueReconnectCounts.intValue();
					double tmpCpuLoad = -5.0;
					if (valueCpuLoad != null)
						tmpCpuLoad = valueCpuLoad.doubleValue();
					double tmpMemLoad = -5.0;
					if (valueMemLoad != null)
						tmpMemLoad = valueMemLoad.doubleValue();

					// Packet counts are divided by 1000 only when positive, e.g. 25000 becomes
					// 25.0; the -5.0 marker is left as it is.
					if (tmpRxPackets>0)
						tmpRxPackets/=1000.0;
					if (tmpTxPackets>0)
						tmpTxPackets/=1000.0;


					// add session id to the session list so that this can be checked if session ids are in the currentSessionsList arraylist
					// the check is done to clear up the previousSessionsHash - effectively, we need to prune the previousSessionsHash
					// for sessions that are no longer there
					currentSessionsList.add(sessionID);

					/*
					The approximate start time is computed only once, when a new session
					is observed. From then on, the same computed start time is used for all subsequent polls.
					*/
					String approxStartTime = (String) previousSessionsHash.get(sessionID);
					// The start time is fixed at first sighting and reused while the session keeps
					// appearing; it is dropped only by the pruning after the loop.
					if (approxStartTime == null) {
						// we have not computed approximate start time for this session, do it now
						approxStartTime = getSessionStartTime(tmpRTT);

						// now put it in the hashtable
						previousSessionsHash.put(sessionID, approxStartTime);
					}

					// remember this run's counter values; deltas are computed against the previous run's values
					ArrayList sessRtxnMapArrayList = new ArrayList();
					sessRtxnMapArrayList.add(new Double(tmpJitter));
					sessRtxnMapArrayList.add(new Double(tmpBandwidthA));
					sessRtxnMapArrayList.add(new Double(tmpTxLost));
					sessRtxnMapArrayList.add(new Double(tmpRxDropped));
					// Raw values are stored before the deltas below overwrite the same variables,
					// so the next run compares against raw values, not deltas.
					currentSessionHash.put(sessionID,sessRtxnMapArrayList);
					ArrayList sessRtxnList = (ArrayList) previousRetransmitHash.get(sessionID);
					// -5.0 marks "no previous value". The checks below treat values below
					// -1.0 as missing, so a first-seen session gets the -5.0 marker rather
					// than a delta.
					double sessTransMapTxJitter = -5.0;
					double sessTransMapTxBandwidthA = -5.0;
					double sessTransMapTxLost = -5.0;
					double sessTransMapTxDropped = -5.0;
					if(sessRtxnList != null && sessRtxnList.size() >= 4) {
						sessTransMapTxJitter = ((Double)sessRtxnList.get(0)).doubleValue();
						sessTransMapTxBandwidthA = ((Double)sessRtxnList.get(1)).doubleValue();
						sessTransMapTxLost = ((Double)sessRtxnList.get(2)).doubleValue();
						sessTransMapTxDropped = ((Double)sessRtxnList.get(3)).doubleValue();
					}
					// A negative timeSinceLastTest or a missing (-5.0) current value forces the
					// -5.0 marker, whatever the stored previous value is.
					if (timeSinceLastTest < 0 || sessTransMapTxJitter < -1.0 || tmpJitter < 0){
						tmpJitter = -5.0;
					}else{
						tmpJitter = tmpJitter-sessTransMapTxJitter;
					}

					if (timeSinceLastTest < 0 || sessTransMapTxBandwidthA < -1.0 || tmpBandwidthA < 0){
						tmpBandwidthA = -5.0;
					}else{
						tmpBandwidthA = tmpBandwidthA-sessTransMapTxBandwidthA;
					}

					if (timeSinceLastTest < 0 || sessTransMapTxLost < -1.0 || tmpTxLost < 0){
						tmpTxLost = -5.0;
					}else{
						tmpTxLost = tmpTxLost-sessTransMapTxLost;
					}

					if (timeSinceLastTest < 0 || sessTransMapTxDropped < -1.0 || tmpRxDropped < 0){
						tmpRxDropped = -5.0;
					}else{
						tmpRxDropped = tmpRxDropped-sessTransMapTxDropped;
					}


					String tmpWasActive = "-";
					// These yes/no flags come from raw values; a missing value (-5.0) is not 0.0,
					// so it gives "Yes".
					if (tmpBandwidthB == 0.0) tmpWasActive = "No";
					else tmpWasActive = "Yes";

					String tmpReconnected = "-";
					if (tmpDelayA == 0.0) tmpReconnected = "No";
					else tmpReconnected = "Yes";

					String tmpSkippedFrames = "-";
					if (tmpReconnectCounts == 0.0) tmpSkippedFrames = "No";
					else tmpSkippedFrames = "Yes";

					// values that go to the ddHash, which is dynamic dimension, will have the following:
					// vserver key
					// session id
					// start time
					// RTT
					// ... followed by the session's client and connection details
					ArrayList ddHashList = new ArrayList();
					// This 22-value layout (indexes 0 to 21) is read by position in
					// CtxNsIsIcaUserATest_DD.Bandwidth_dd, so order and length must match there.
					ddHashList.add(nsip);	// 0
					ddHashList.add(sessionID);
					ddHashList.add(approxStartTime);
					ddHashList.add(new Double(tmpRTT));
					ddHashList.add(tmpWasActive);	// 4
					ddHashList.add(tmpReconnected);
					ddHashList.add(valueClientName);
					ddHashList.add(valueClientAddress);
					ddHashList.add(valueClientVersion);
					ddHashList.add(valueClientPlatform);//"Platform"
					ddHashList.add(valueClientLocation);//Location
					ddHashList.add(valueServerName);
					ddHashList.add(valueSessionFlags);
					ddHashList.add(tmpSkippedFrames);
					ddHashList.add(valueWinsFrameCount);
					ddHashList.add(valueFramesSkippedCount);
					ddHashList.add(valueProtocolType);
					ddHashList.add(valueEncryptionType);	// 17
					ddHashList.add(valueCompressionType);
					ddHashList.add(valueUsername);
					ddHashList.add(new Double(tmpCpuLoad));
					ddHashList.add(new Double(tmpMemLoad));	// 21

					ddHash.put(finalKey, ddHashList);

					// values that go to the sessions list
					ArrayList sessionsHashList = new ArrayList();
					// Measure order is positional; 17 values, with jitter, bandwidth A, tx lost
					// and rx dropped already turned into deltas.
					sessionsHashList.add(new Double(tmpStartTime));    //tmpStartTime is converted from ms to seconds
					sessionsHashList.add(new Double(tmpLastSeen));
					sessionsHashList.add(new Double(tmpUptime));
					sessionsHashList.add(new Double(tmpRxPackets));
					sessionsHashList.add(new Double(tmpTxPackets));
					sessionsHashList.add(new Double(tmpRxErrors));
					sessionsHashList.add(new Double(tmpRxRate));
					sessionsHashList.add(new Double(tmpTxErrors));
					sessionsHashList.add(new Double(tmpRxReTransmits));
					sessionsHashList.add(new Double(tmpTxReTransmits));
					sessionsHashList.add(new Double(tmpRxLost));
					sessionsHashList.add(new Double(tmpTxLost));
					sessionsHashList.add(new Double(tmpRxDropped));
					sessionsHashList.add(new Double(tmpJitter));
					sessionsHashList.add(new Double(tmpBandwidthA));
					sessionsHashList.add(new Double(tmpDelayB));
					sessionsHashList.add(new Double(tmpQueueDepth));

					addNewMeasure(finalKey,sessionsHashList);
				}
			}
			//Keep this run's counter values for the next run
			previousRetransmitHash = (Hashtable)currentSessionHash.clone();

			// prune sessions from previousSessionsHash that are no longer there
			Enumeration enumKeys = previousSessionsHash.keys();
			while (enumKeys.hasMoreElements()) {
				String key = (String) enumKeys.nextElement();
				// currentSessionsList.contains is a linear scan, so pruning costs sessions
				// squared. Removing through Hashtable.keys() during the walk does not throw,
				// unlike a fail-fast iterator.
				if (!currentSessionsList.contains(key)) {
					//key is not found, so remove it from previousSessionsHash
					previousSessionsHash.remove(key);
				}
			}
		} catch (Exception ex) {
			// Errors are logged and swallowed; ddHash may then hold only the sessions processed
			// before the failure.
			System.out.println("[CtxNsIsIcaUserATest] Exception occured while calling the computeMeasures method " + ex);
			logToErrorFile("ERROR", "CtxNsIsICAUserATest", EgInstallInfo.getStackTraceAsString(ex));
			ex.printStackTrace();
		}
	}
}
