import java.util.Hashtable;

public class HiVSPPSStTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	private HiVSPPSStTest sensor = null;

	public HiVSPPSStTest_DD(String cls) {
		super(cls);
	}

    /**
     * Adds one "status, message" line for the component named by dynClass, then uploads whatever
     * lines were added.
     */
    public void Power_stupply_status_dd(String strRow, String version, String testName, String serverName, String applClass, String portNo, String dynClass, String fileDate, String serialNum, String metahost, EgTest testObj){
		try{
			 
			sensor = (HiVSPPSStTest) testObj;
			
			// Drops the first character of dynClass so the rest matches the names stored by the
			// test.
			String dynKey = dynClass.substring(1, dynClass.length());
			
			Hashtable ddDeviceSts = sensor.ddDeviceSts;
			Hashtable ddDeviceMsg = sensor.ddDeviceMsg;
			
			if(ddDeviceSts == null || ddDeviceMsg == null)
				return;
			
			String devSts = (String)ddDeviceSts.get(dynKey);
			String devMsg = (String)ddDeviceMsg.get(dynKey);
			
			// Rows without both a status and a message add no line, but the upload still runs.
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
			logToErrorFile("[HiVSPPSStTest_DD].Power_stupply_status_dd()", "Exception while uploading "+e.toString());
		}
    }
	
	

}
