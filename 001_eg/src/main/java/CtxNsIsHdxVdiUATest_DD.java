/*
 * Builds the detailed-diagnosis line for one HDX session and uploads it. Bandwidth_dd takes the
 * CtxNsIsHdxVdiUATest instance it is given and looks up the session's 23-field list in that test's
 * ddHash, using info as the key. It converts numbers and missing values, then joins the fields
 * with fieldSep in a single addLine call. The upload runs after the line is built, and also when
 * building throws, but not when the method returns early for missing data.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsHdxVdiUATest_DD extends EgTest_DD {
	boolean uploadStatus = false;  
	/**
	 * Holds the last test passed to Bandwidth_dd; each call reassigns it.
	 */
	private CtxNsIsHdxVdiUATest obj = null;
	
	public CtxNsIsHdxVdiUATest_DD(String name) {
		super(name);
	}

	public void Bandwidth_dd(String methodName,
                             String measureName,
                             String targetHost,
                             String reportingName,
                             String portNo,
                             String siteName,
                             String info,
                             String msmtHost,
                             String msmtTime,
                             String state,
                             EgTest myTest) {
		try {
			// A test of any other type throws ClassCastException here; the catch logs it and the
			// upload below still runs.
			obj = (CtxNsIsHdxVdiUATest) myTest;
			Hashtable htheap = obj.ddHash;

			if(htheap == null || htheap.size() == 0) {
				return;
			}

			String genUniqueKey = info;	
		
			// info may carry a leading +, which is stripped so that it matches the
			// primaryUserId:sessionId keys written by computeMeasures; for example, +u:1 becomes
			// u:1.
			if(genUniqueKey.startsWith("+")){
				genUniqueKey = genUniqueKey.substring(1);
			}

			ArrayList ddInfo =	(ArrayList)htheap.get(genUniqueKey);
			// An unknown key or a list shorter than 23 returns at once, so no line is added and no
			// upload is attempted.
			if (ddInfo ==null || ddInfo.size() < 23 ) {
				return;
			}

			int Idx = 0;
			String userId 				= (String) ddInfo.get(Idx++);		// 0	
			String userName 			= (String) ddInfo.get(Idx++);		// 1			
			String sessionId        	= (String) ddInfo.get(Idx++);		// 2
			String startTimeVal			= (String) ddInfo.get(Idx++);		// 3
			Double duration 			= (Double) ddInfo.get(Idx++);		// 4   
			String remoteHost			= (String) ddInfo.get(Idx++);		// 5
			String remotePort			= (String) ddInfo.get(Idx++);		// 6	
			String vdiName				= (String) ddInfo.get(Idx++);		// 7
			String connStatus			= (String) ddInfo.get(Idx++);		// 8
			String clientName			= (String) ddInfo.get(Idx++);		// 9
			String sessionRel			= (String) ddInfo.get(Idx++);		// 10
			String colorDepthDowngraded	= (String) ddInfo.get(Idx++);		// 11
			String clientVersion		= (String) ddInfo.get(Idx++);		// 12
			Integer colorDepth			= (Integer) ddInfo.get(Idx++);		// 13
			String autoReconnect		= (String) ddInfo.get(Idx++);		// 14
			Integer reconnectCount		= (Integer) ddInfo.get(Idx++);		// 15
			Integer reconnectAbortCount	= (Integer) ddInfo.get(Idx++);		// 16
			String extraInfo1			= (String) ddInfo.get(Idx++);		// 17
			String extraInfo2			= (String) ddInfo.get(Idx++);		// 18
			String extraInfo3			= (String) ddInfo.get(Idx++);		// 19
			String extraInfo4			= (String) ddInfo.get(Idx++);		// 20
			Double cpuUsage         	= (Double) ddInfo.get(Idx++);		// 21
			Double memUsage         	= (Double) ddInfo.get(Idx++);		// 22

			// Duration is reported in minutes, missing values as -5
			double durationVal = (duration != null && duration.doubleValue() >= 0) ? duration.doubleValue()/60 : -5;
			// Under the rule above, a stored duration of 600 is written as 10.0, and the -5 marker
			// or any other negative value is written as -5.
			double cpuUsageVal = (cpuUsage != null) ? cpuUsage.doubleValue() : -5;
			double memUsageVal = (memUsage != null) ? memUsage.doubleValue() : -5;
			// Integer fields are widened to double, so a colour depth of 24 appears in the line as
			// 24.0.
			double colorDepthVal = (colorDepth != null) ? colorDepth.intValue() : -5;
			double reconnectCountVal = (reconnectCount != null) ? reconnectCount.intValue() : -5;
			double reconnectAbortCountVal = (reconnectAbortCount != null) ? reconnectAbortCount.intValue() : -5;

            StringBuffer bfDDLine = new StringBuffer();
			// Fields follow the stored order, except that the port is written before the host; a
			// null string field is appended as the text null.
			bfDDLine.append(userId)            
            .append(fieldSep).append(userName)
            .append(fieldSep).append(sessionId)
            .append(fieldSep).append(startTimeVal)
            .append(fieldSep).append(durationVal)
            .append(fieldSep).append(remotePort)
            .append(fieldSep).append(remoteHost)
            .append(fieldSep).append(vdiName)
            .append(fieldSep).append(connStatus)
            .append(fieldSep).append(clientName)
            .append(fieldSep).append(sessionRel)
            .append(fieldSep).append(colorDepthDowngraded)
            .append(fieldSep).append(clientVersion)
            .append(fieldSep).append(colorDepthVal)
            .append(fieldSep).append(autoReconnect)
            .append(fieldSep).append(reconnectCountVal)
            .append(fieldSep).append(reconnectAbortCountVal)
            .append(fieldSep).append(extraInfo1)
            .append(fieldSep).append(extraInfo2)
            .append(fieldSep).append(extraInfo3)
            .append(fieldSep).append(extraInfo4)
            .append(fieldSep).append(cpuUsageVal)
            .append(fieldSep).append(memUsageVal);
            addLine(bfDDLine.toString());

		} catch (Exception e) {
			logToErrorFile("Error", " CtxNsIsHdxVdiUATest_DD " + e.toString());
			e.printStackTrace();
		}

		try {
			// uploadResults receives info unchanged, including any leading +.
			uploadStatus = uploadResults(methodName, 
                                         measureName, 
                                         reportingName, 
                                         portNo, 
                                         siteName, 
                                         info, 
                                         msmtHost, 
                                         msmtTime, 
                                         state);

			if(uploadStatus) {
				return;
			}


		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");	
		}				
	}
}
