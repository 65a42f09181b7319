/*
 * Turns one session row stored by CtxNsIsIcaUserATest into a single output line, then uploads it.
 * Bandwidth_dd casts the given test, looks the row up in its ddHash by the info key, and turns
 * numeric values into doubles, using -5.0 when a value is missing. It joins the fields with
 * fieldSep and calls addLine. If an exception is thrown before addLine, it is logged and the
 * upload still runs. An empty table or a missing or short row returns at once, with no upload.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * CtxNsIsIcaUserATest_DD reports the session details collected by CtxNsIsIcaUserATest.
 */
public class CtxNsIsIcaUserATest_DD extends EgTest_DD {


	boolean uploadStatus = false;
 	
	/**
	 * Each call overwrites this with the test passed in, so it only refers to the most recent one.
	 */
	private CtxNsIsIcaUserATest obj=null;				
	
	public CtxNsIsIcaUserATest_DD(String testName) {
		super(testName);
	}

	/** 
	 * This data driver logs Bandwidth metrics
	 */	 
	public void Bandwidth_dd(String methodName, String measureName, String targetHost, 
			String reportingName, String portNo, 
			String siteName, String info, String msmtHost, 
			String msmtTime, String state,
			EgTest test) {
		try {
			// Only the row for this component is written; info with one leading "+" removed must
			// equal a vserver:session key made by CtxNsIsIcaUserATest.
			obj=(CtxNsIsIcaUserATest) test;
			Hashtable ddHash = obj.ddHash;
			
			// if ddHash is null or empty, don't upload any results
			if (ddHash == null || ddHash.size() == 0) return;

			// Only one leading "+" is removed: "+vs1:42" becomes "vs1:42", while "++vs1:42" stays
			// "+vs1:42" and finds no row.
			String sessionID = info;
			if(sessionID.startsWith("+")) sessionID = sessionID.substring(1);

			ArrayList ddHashList = (ArrayList) ddHash.get(sessionID);
			// Indexes 0 to 21 are read below, so a row needs at least 22 entries; a shorter one
			// ends the call without an upload.
			if (ddHashList == null || ddHashList.size() < 22) {
				return;
			}
	

			String nsip=(String) (ddHashList.get(0));
			String sessID=(String) ddHashList.get(1);
			String startTime=(String) ddHashList.get(2);
			Double RTT=(Double) ddHashList.get(3);
			String wasActive=(String) ddHashList.get(4);
			String reconnected=(String) ddHashList.get(5);
			String clientIP=(String) ddHashList.get(6);
			String clientName=(String) ddHashList.get(7);
			String clientVersion=(String) ddHashList.get(8);
			String clientPlatform=(String) ddHashList.get(9);
			String clientLocation=(String) ddHashList.get(10);
			String serverIP=(String) ddHashList.get(11);
			Integer sessFlags=(Integer) ddHashList.get(12);
			String skippedFrames=(String) ddHashList.get(13);
			Integer reconnectCount=(Integer) ddHashList.get(14);
			Integer countFramesSent=(Integer) ddHashList.get(15);
			String protocolType=(String) ddHashList.get(16);
			String encryptionType=(String) ddHashList.get(17);
			String compressionType=(String) ddHashList.get(18);
			String userName=(String) ddHashList.get(19);
			Double loadCPU=(Double) ddHashList.get(20);
			Double loadMemory=(Double) ddHashList.get(21);
										
			// This "duration" is the RTT value divided by 60; a missing RTT stays -5.0.
			double dDuration = -5.0;
			if (RTT != null) dDuration = RTT.doubleValue();
			// Only non-negative values are scaled: RTT 30.0 gives 0.5 and 0.0 stays 0.0, while the
			// -5.0 marker is left unchanged.
			if (dDuration >= 0) dDuration = dDuration/60.0;
				
			double dSessFlags = -5.0;
			// Integer counts become doubles, so a flag value of 3 is written as 3.0.
			if (sessFlags != null) dSessFlags = sessFlags.intValue();
			double dReconnectCount = -5.0;
			if (reconnectCount != null) dReconnectCount = reconnectCount.intValue();
			double dCountFramesSent = -5.0;
			if (countFramesSent != null) dCountFramesSent = countFramesSent.intValue();
			double dLoadCPU = -5.0;
			if (loadCPU != null) dLoadCPU = loadCPU.doubleValue();
			
			double dMemory = -5.0;
			if (loadMemory != null) dMemory = loadMemory.doubleValue();
						
			addLine(nsip
				+ fieldSep + sessID
				+ fieldSep + startTime
				+ fieldSep + dDuration
				+ fieldSep + wasActive
				+ fieldSep + reconnected
				+ fieldSep + clientName
				+ fieldSep + clientIP
				+ fieldSep + clientVersion
				+ fieldSep + clientPlatform
				+ fieldSep + clientLocation
				+ fieldSep + serverIP
				+ fieldSep + dSessFlags
				+ fieldSep + skippedFrames
				+ fieldSep + dReconnectCount
				+ fieldSep + dCountFramesSent
				+ fieldSep + protocolType
				+ fieldSep + encryptionType
				+ fieldSep + compressionType
				+ fieldSep + userName
				+ fieldSep + dLoadCPU
				+ fieldSep + dMemory
			);
			
		} catch (Exception ex) {	
			// A bad cast of the test or of a row entry lands here before addLine runs, so this
			// call adds no line.
			logToErrorFile("Error", " CtxNsIsIcaUserATest_DD " + ex.toString());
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
