import java.util.Hashtable;

/**
 * Detailed-diagnosis handler that reads the status and message tables the controller status test
 * filled.
 */
public class UspCntrlStatusTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private UspCntrlStatusTest sensor = null; 

    public UspCntrlStatusTest_DD(String arg0){ super(arg0); }

    public void Controller_status_dd( String arg1 ,String arg2 ,String arg3 ,String arg4 ,String arg5 ,String arg6 ,
    		String arg7, String arg8, String arg9 ,String arg10 ,EgTest test)
    {
        try{
            sensor = (UspCntrlStatusTest)test;
        	// drop the leading character to get the device name
        	String devIndex = arg6.substring(1, arg6.length());

    		Hashtable ddDeviceSts  = sensor.ddDeviceSts;
    		Hashtable ddDeviceMsg  = sensor.ddDeviceMsg;

	        if (ddDeviceSts == null  ||  ddDeviceMsg == null  ) return;

    		String sts = (String) ddDeviceSts.get(devIndex);
    		String msg = (String) ddDeviceMsg.get(devIndex);

    		// An empty or unknown entry adds no line, but the upload still runs.
    		if (sts != null && msg != null && sts.length() > 0 && msg.length() > 0  ) {
				addLine(sts + fieldSep + msg );
    		}
    		
			// arg3 is not passed on to the upload.
			uploadStatus = uploadResults(arg1, arg2, arg4, arg5, arg6, arg7, arg8, arg9, arg10);
            if(uploadStatus ==true)
                return;
        }catch(Exception e){
            logToErrorFile("[UspCntrlStatusTest_DD].Controller_status_dd()","Exception while uploading " + e.toString());
        }
    }
}
