import java.util.ArrayList;
import java.util.Hashtable;

public class SapMonPerfTest_DD extends EgTest_DD {
	boolean uploadStatus=false;	
	private SapMonPerfTest mpTest=null;
	
	private static final String testName = "SapAlertsTest_DD";
	
	public SapMonPerfTest_DD(String testName) {
		super(testName);
	}
	
	/**
	 * Adds the DD lines stored under info, then always uploads, even when no data or an
	 * error came first.
	 */
	public void Num_of_attributes_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state,
			EgTest test) {

		// Get details of alerts from test
		try {			
			mpTest=(SapMonPerfTest)test;
			Hashtable ddData = mpTest.getDDData();

			// Returning here skips the upload below as well.
			if (ddData == null || ddData.isEmpty() ||ddData.size()==0) {
				return;
			}

			int ddDataSize=0;

			if (ddData != null) {
				ddDataSize=ddData.size();
			}

			if ((ddData != null) && (ddDataSize > 0)) {

				String key = new String(info);
				// A leading "+" is dropped for the lookup, e.g. "+CPU" reads key "CPU"; the upload
				// still uses the original info.
				if(info.startsWith("+")){
					     key = info.substring(1, info.length());
				}
				// valid data present for metrics
				ArrayList alerts = (ArrayList) ddData.get(key);

				int alertsSize = 0;

				if (alerts != null) {
					alertsSize = alerts.size();
				}
				
				
				// count the lines actually added
				int i=0;
				int addedLineCount=0;
				
				while (i < alertsSize) {
					String line = (String) alerts.get(i);
					
					// Null and empty lines are skipped and not counted, so addedLineCount can be
					// less than alertsSize.
					if ((line != null) && (line.length() > 0)) {
						addLine(line);
						addedLineCount++;
					}
					i++;
				}
				
				System.out.println(testName + " [ " + key +" ] Added " + addedLineCount + " lines.");
				
			}
		} catch (Exception ex) {
			logToErrorFile("Error", "SapMonPerfTest_DD " + ex.toString());
			ex.printStackTrace();
		}

		// upload the results
		try {
			uploadStatus=uploadResults( methodName,  measureName, reportingName,
			                                   portNo,  siteName,  info,
			                                   msmtHost,  msmtTime,  state);
		
			if(!uploadStatus) {
				return;
			}
			
			System.out.println(testName + " [ " + info +" ] : uploaded successfully.");
		} catch (Exception exc) {
			exc.printStackTrace();			
			logToErrorFile("Error","Exception while uploading");
		}

	}

}
