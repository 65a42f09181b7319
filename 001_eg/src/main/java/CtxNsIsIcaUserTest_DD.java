/*
 * Writes detailed diagnosis lines for the measures of CtxNsIsIcaUserTest, reading the public
 * tables that its computeMeasures filled on the same test object. Each method takes the descriptor
 * in info, drops one leading "+", uses the rest as the user key, adds lines with addLine and then
 * calls uploadResults. The lookup and the upload sit in separate try blocks, so a failed lookup
 * still uploads. An early return from the first block, however, leaves the method without
 * uploading.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsIcaUserTest_DD extends EgTest_DD{

	boolean uploadStatus = false;
	/**
	 * Holds the test cast from egtest in the latest call; each method reassigns it before use.
	 */
	private CtxNsIsIcaUserTest obj = null;
	
	public CtxNsIsIcaUserTest_DD(String testName){
		super(testName);
	}
	
	/**
	 * Adds at most one line: the user name stored in ddHash for the key, skipped if blank after
	 * trimming. A null info throws a NullPointerException, which is logged before the upload runs.
	 */
	public void Application_launch_count_dd(String methodName,
			String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime,
			String state, EgTest egtest) {

		try {

			 // egtest must be a CtxNsIsIcaUserTest. Any other type throws ClassCastException,
			 // which is logged, and the upload still runs.
			 obj = (CtxNsIsIcaUserTest) egtest;
			 Hashtable appLaunchDDHash = obj.ddHash;
			 
		
			 // An empty or missing table returns from the whole method, so uploadResults below is
			 // not called.
			 if((appLaunchDDHash == null) || (appLaunchDDHash.size() == 0)){
				 return;
			 }
			 
			 String valArg = info;
			 if(valArg.startsWith("+")){
				 valArg = valArg.substring(1);
			 }
			 
			 String appLaunchDDValue = (String)appLaunchDDHash.get(valArg);
			 if((appLaunchDDValue != null) &&  (appLaunchDDValue.trim().length() > 0)){
			 		 addLine(appLaunchDDValue);
			 }
			 
		} catch (Exception e) {
			logToErrorFile("Error", new StringBuffer(" CtxNsIsIcaUserTest_DD ").append(e.toString()).toString());
			e.printStackTrace();
		}
		
		
		try {

			uploadStatus = uploadResults(methodName, measureName,
					reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);
			if (uploadStatus) {

			}

		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}
	
	
	/**
	 * Adds one line per stored session row of the user, in the order computeMeasures built them.
	 */
	public void Active_sessions_dd(String methodName,
			String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime,
			String state, EgTest egtest) {

		try {

			obj = (CtxNsIsIcaUserTest) egtest;
			Hashtable activeSessionsDDHash = obj.activeSessionsDDHash;

			
			if((activeSessionsDDHash == null) || (activeSessionsDDHash.size() == 0)){
				return;
			}
			
			
			String valArg = info;
			if(valArg.startsWith("+")){
				valArg = valArg.substring(1);
			}

			ArrayList activeSessionsList = (ArrayList)activeSessionsDDHash.get(valArg);
			// A user key with no rows also returns before the upload.
			if((activeSessionsList == null) || (activeSessionsList.size() == 0)){
				return;
			}
			
			
			int tempCount = activeSessionsList.size();
			for(int i = 0 ; i < tempCount ; i++){
				
				ArrayList tempList = (ArrayList)activeSessionsList.get(i);
				// Rows shorter than 22 entries are skipped; every row built by CtxNsIsIcaUserTest
				// has exactly 22.
				if((tempList == null) || (tempList.size() < 22)){
					continue;
				}
				
				String sessionId = (String)tempList.get(0);
				String sessionName = (String)tempList.get(1);
				String sessionType = (String)tempList.get(2);
				Double workTime_ObjVal = (Double)tempList.get(3);
				String lastClientname = (String)tempList.get(4);
				String operatingSystem = (String)tempList.get(5);
				String desktopIp = (String)tempList.get(6);
				String connectionmode = (String)tempList.get(7);
				String flash = (String)tempList.get(8);
				String startTime = (String)tempList.get(9);
				String networkAssessorVisible = (String)tempList.get(10);
				String screenResolution = (String)tempList.get(11);
				Integer dpi_ObjVal = (Integer)tempList.get(12);
				String connectedViaAIOCA = (String)tempList.get(13);
				Integer sessionReconnectCount_ObjVal = (Integer)tempList.get(14);
				Integer sessionTimerHDX_ObjVal = (Integer)tempList.get(15);
				String citrixCenter = (String)tempList.get(16);
				String citrixDesktop = (String)tempList.get(17);
				String domain = (String)tempList.get(18);
				String launchTime = (String)tempList.get(19);
				Double panningMetric_ObjVal = (Double)tempList.get(20);
				Double graphicsMetric_ObjVal = (Double)tempList.get(21);
				
				double workTime = -5;
				if(workTime_ObjVal != null){
					workTime = workTime_ObjVal.doubleValue();
				}
				// A missing value stays -5; otherwise minutes, for example 120 becomes 2.0.
				if(workTime >= 0)
					workTime = workTime / 60;
				
				double panningMetric = -5;
				if(panningMetric_ObjVal != null){
					panningMetric = panningMetric_ObjVal.doubleValue();
				}
				double graphicsMetric = -5;
				if(graphicsMetric_ObjVal != null){
					graphicsMetric = graphicsMetric_ObjVal.doubleValue();
				}
				
				
				// Integer columns become doubles, so a null prints as -5.0 and a count of 3 prints
				// as 3.0.
				double sessionReconnectCount = -5;
				if(sessionReconnectCount_ObjVal != null){
					sessionReconnectCount = sessionReconnectCount_ObjVal.intValue();
				}
				double sessionTimerHDX = -5;
				if(sessionTimerHDX_ObjVal != null){
					sessionTimerHDX = sessionTimerHDX_ObjVal.intValue();
				}
				double dpi = -5;
				if(dpi_ObjVal != null){
					dpi = dpi_ObjVal.intValue();
				}
			
				// Each line starts with "-" and the user key, followed by the 22 values joined by
				// fieldSep in the order written here.
				addLine( "-" + fieldSep + valArg + fieldSep + sessionId + fieldSep + sessionName + fieldSep +
						 sessionType + fieldSep + workTime + fieldSep + operatingSystem + fieldSep +
						 lastClientname + fieldSep + desktopIp + fieldSep + connectionmode + fieldSep +
						 flash + fieldSep + startTime + fieldSep + networkAssessorVisible + fieldSep + screenResolution + fieldSep +
						 dpi + fieldSep + connectedViaAIOCA + fieldSep +  sessionReconnectCount + fieldSep +
						 sessionTimerHDX + fieldSep + citrixCenter + fieldSep + citrixDesktop + fieldSep +
						 domain + fieldSep + launchTime + fieldSep + panningMetric + fieldSep + graphicsMetric);
				
			}
			
		} catch (Exception e) {
			logToErrorFile("Error", new StringBuffer(" CtxNsIsIcaUserTest_DD ").append(e.toString()).toString());
			e.printStackTrace();
		}
		
		
		try {

			uploadStatus = uploadResults(methodName, measureName,
					reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);
			if (uploadStatus) {

			}

		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}

}
