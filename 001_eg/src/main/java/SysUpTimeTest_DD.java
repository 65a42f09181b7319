import java.util.StringTokenizer;

/**
 * File name: SysUpTimeTest_DD.java
 *
 *
 */

public class SysUpTimeTest_DD extends EgTest_DD {

	/**
	 * Status 
	 */
	boolean uploadStatus = false ;
	/**
	 * Constructor
	 * @param testName
	 */
	public SysUpTimeTest_DD(String testName) {
		super(testName);
	}

	/**
	 * Rebooted_dd Method
	 * Called when the datadogear tag Rebooted_dd is found and parses and 
	 * sends the data to uploadResults method present in the base
	 * EgTest_DD class  
	 *
	 * @param methodName
	 * @param measureName
	 * @param targetHost
	 * @param reportingName
	 * @param portNo
	 * @param siteName
	 * @param info
	 * @param msmtHost
	 * @param msmtTime
	 * @param state
	 * @param test
	 */
	public void Rebooted_dd(String methodName,
							 String measureName,
							 String targetHost,
							 String reportingName,
							 String portNo,
							 String siteName, 
							 String info,
							 String msmtHost,
							 String msmtTime,
							 String state, 
							 EgTest test	){

		String mDate = "";
		String mTime = "";

		// The cast assumes the test passed in is always a SysUpTimeTest; another type throws
		// ClassCastException.
		SysUpTimeTest eguest = (SysUpTimeTest)test;

		if (eguest.ddStrTicks != null) {
			// The ticks string is expected as date~time; any other token count adds no line but
			// the upload below still runs.
			StringTokenizer stWord = new StringTokenizer(eguest.ddStrTicks,"~");
			if(stWord.countTokens() == 2) {
				mDate = stWord.nextToken();
				mTime = stWord.nextToken();
				// Each line is the date and time joined by the field separator.
				String tString = new StringBuffer(mDate)
										.append(fieldSep)
										.append(mTime).toString();
				addLine(tString);
			}

			//Upload the data
			uploadStatus = uploadResults(methodName, measureName,
						reportingName, portNo, siteName, info,
						msmtHost, msmtTime, state);
			//Return if the upload failed
			if(!uploadStatus) return;
		}

	}

}
