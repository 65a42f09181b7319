import java.util.Hashtable;

public class HiVSPProcStTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	private HiVSPProcStTest sensor = null;

	public HiVSPProcStTest_DD(String testName) {
		super(testName);
	}

    /**
     * Adds one "status, message" line for the processor named by info, then uploads.
     */
    public void Processor_status_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObj){
		try{
			 
			sensor = (HiVSPProcStTest) testObj;
			
			// The first character of info is dropped so the rest matches the stored processor
			// names.
			String dynKey = info.substring(1, info.length());
			
			Hashtable ddDeviceSts = sensor.ddDeviceSts;
			Hashtable ddDeviceMsg = sensor.ddDeviceMsg;
			
			if(ddDeviceSts == null || ddDeviceMsg == null)
				return;
			
			String devSts = (String)ddDeviceSts.get(dynKey);
			String devMsg = (String)ddDeviceMsg.get(dynKey);
			
			// Entries with an empty or missing status or message add no line, but the upload still
			// runs.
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
			logToErrorFile("[HiVSPProcStTest_DD].Processor_status_dd()", "Exception while uploading "+e.toString());
		}
    }
	
	

}
