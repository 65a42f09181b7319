import java.util.Hashtable;

public class HiVSPPSStTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	private HiVSPPSStTest sensor = null;

	public HiVSPPSStTest_DD(String testName) {
		super(testName);
	}

    /**
     * Adds one "status, message" line for the component named by info, then uploads whatever
     * lines were added.
     */
    public void Power_stupply_status_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObj){
		try{
			 
			sensor = (HiVSPPSStTest) testObj;
			
			// Drops the first character of info so the rest matches the names stored by the
			// test.
			String dynKey = info.substring(1, info.length());
			
			Hashtable ddDeviceSts = sensor.ddDeviceSts;
			Hashtable ddDeviceMsg = sensor.ddDeviceMsg;
			
			if(ddDeviceSts == null || ddDeviceMsg == null)
				return;
			
			String devSts = (String)ddDeviceSts.get(dynKey);
			String devMsg = (String)ddDeviceMsg.get(dynKey);
			
			// Rows without both a status and a message add no line, but the upload still runs.
			if(devSts != null && devMsg != null && devSts.length() > 0 && devMsg.length() > 0)
				addLine(devSts + fieldSep + devMsg);

			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

			if(uploadStatus){
				return;
			}
			else{
				return;
			}
			
		} catch(Exception e){
			logToErrorFile("[HiVSPPSStTest_DD].Power_stupply_status_dd()", "Exception while uploading "+e.toString());
		}
    }
	
	

}
