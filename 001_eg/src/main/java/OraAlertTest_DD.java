/*
 * Writes the stored context blocks for one error code from OraAlertTest's h_patternsAL as
 * diagnosis lines, then uploads them.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraAlertTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	String path;
	long oldTimeStamp;
	long charCnt;

	public OraAlertTest_DD(String testName) {
		super(testName);
	}

	/**
	 * The key is the part of info after the first '+', e.g. "x+ORA-00600" gives "ORA-00600";
	 * without a '+', the whole info is the key.
	 */
	public void Num_recent_errors_dd (String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, EgTest egTest) {

		OraAlertTest  oraAlertTest = (OraAlertTest)egTest;

		Hashtable h_patternsAL = oraAlertTest.h_patternsAL;
		String tempLine = new String (info);

		int position = tempLine.indexOf("+");
		if (position > -1) {

			tempLine = info.substring (position+1);
		}
		// Nothing is written or uploaded when the map is empty or lacks the key; a blank line
		// follows each block.
		if (h_patternsAL != null && h_patternsAL.size() != 0) {
			if (!oraAlertTest.h_patternsAL.containsKey(tempLine))
				return;
			ArrayList prevPostLine = (ArrayList)oraAlertTest.h_patternsAL.get(tempLine);
			for (int k = 0; k < prevPostLine.size(); k++) {
				ArrayList errLines = (ArrayList)prevPostLine.get(k);
				for (int m = 0; m < errLines.size(); m++)
					this.addLine ((String)errLines.get(m));
				this.addLine ("                                                     ");
			}

			try {


				uploadStatus = uploadResults (methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				if (uploadStatus == false)
				{
				
					return;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				logToErrorFile ("Error" , "Exception while uploading");
			}
		}
	}
}
