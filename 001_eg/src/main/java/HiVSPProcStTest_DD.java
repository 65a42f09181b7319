import java.util.Hashtable;

public class HiVSPProcStTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	private HiVSPProcStTest sensor = null;

	public HiVSPProcStTest_DD(String cls) {
		super(cls);
	}

    /**
     * Adds one "status, message" line for the processor named by dynClass, then uploads.
     */
    public void Processor_status_dd(String strRow, String version, String testName, String serverName, String applClass, String portNo, String dynClass, String fileDate, String serialNum, String metahost, EgTest testObj){
		try{
			 
			sensor = (HiVSPProcStTest) testObj;
			
			// The first character of dynClass is dropped so the rest matches the stored processor
			// names.
			String dynKey = dynClass.substring(1, dynClass.length());
			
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

			uploadStatus = uploadResults(strRow, version, serverName, applClass, portNo, dynClass, fileDate, serialNum, metahost);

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
