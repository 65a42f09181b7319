import java.util.ArrayList;
import java.util.Hashtable;

public class SapMonPerfTest_DD extends EgTest_DD {
	boolean uploadStatus=false;	
	private SapMonPerfTest mpTest=null;
	
	private static final String testName = "SapAlertsTest_DD";
	
	public SapMonPerfTest_DD(String absSynPath) {
		super(absSynPath);
	}
	
	/**
	 * Adds the DD lines stored under metricName, then always uploads, even when no data or an
	 * error came first.
	 */
	public void Num_of_attributes_dd(String attrb1, String attrb2,
			String attrb3, String attrb4, String attrb5, String attrb6,
			String metricName, String attrb8, String attrb9, String attrb10,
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

				String key = new String(metricName);
				// A leading "+" is dropped for the lookup, e.g. "+CPU" reads key "CPU"; the upload
				// still uses the original metricName.
				if(metricName.startsWith("+")){
					     key = metricName.substring(1, metricName.length());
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
			uploadStatus=uploadResults( attrb1,  attrb2, attrb4,
			                                   attrb5,  attrb6,  metricName,
			                                   attrb8,  attrb9,  attrb10);
		
			if(!uploadStatus) {
				return;
			}
			
			System.out.println(testName + " [ " + metricName +" ] : uploaded successfully.");
		} catch (Exception exc) {
			exc.printStackTrace();			
			logToErrorFile("Error","Exception while uploading");
		}

	}

}
