/*
 * Writes the detailed-diagnosis line for one controller row, using the maps filled by
 * UspCntrlStatusTest.computeMeasures, and then uploads the results. The test argument must be a
 * UspCntrlStatusTest, or the cast throws and the exception is logged. The line is status,
 * fieldSep, message, and it is added only when both exist and are non-empty. Upload happens
 * regardless, but an empty siteName throws in substring and skips it.
 */
import java.util.Hashtable;

public class UspCntrlStatusTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private UspCntrlStatusTest sensor = null; 

    public UspCntrlStatusTest_DD(String arg0){ super(arg0); }

    public void Controller_status_dd( String methodName ,String measureName ,String targetHost ,String reportingName ,String portNo ,String siteName ,
    		String info, String msmtHost, String msmtTime ,String state ,EgTest test)
    {
        try{
            sensor = (UspCntrlStatusTest)test;
        	// drop the leading character to get the device name
        	String devIndex = siteName.substring(1, siteName.length());

    		Hashtable ddDeviceSts  = sensor.ddDeviceSts;
    		Hashtable ddDeviceMsg  = sensor.ddDeviceMsg;

	        // Null maps mean the test has not yet run computeMeasures or freeTest.
	        if (ddDeviceSts == null  ||  ddDeviceMsg == null  ) return;

    		String sts = (String) ddDeviceSts.get(devIndex);
    		String msg = (String) ddDeviceMsg.get(devIndex);

    		if (sts != null && msg != null && sts.length() > 0 && msg.length() > 0  ) {
				addLine(sts + fieldSep + msg );
    		}
    		
			// targetHost is not passed on to the upload.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if(uploadStatus ==true)
                return;
        }catch(Exception e){
            logToErrorFile("[UspCntrlStatusTest_DD].Controller_status_dd()","Exception while uploading " + e.toString());
        }
    }
}
