/*
 * Power_stupply_status_dd takes the parent test as a HiVSPGxPSStTest and reads the status code and
 * message that computeMeasures stored under each supply name. When both are non-empty it adds one
 * detail line, then uploads the results.
 */
import java.util.Hashtable;

public class HiVSPGxPSStTest_DD extends EgTest_DD
{
    boolean uploadStatus = false;
    private HiVSPGxPSStTest sensor = null;

    /**
     * Constructor 
     */
    public HiVSPGxPSStTest_DD(String name){
	super(name);
    }

    public void Power_stupply_status_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, 
				     String siteName, String info,
				     String msmtHost, String msmtTime, String state, EgTest denparent)
    {
	try{
	    sensor = (HiVSPGxPSStTest)denparent;
	    // Dropping the first character must give the supply name used as the table key, so "xPS1"
	    // looks up "PS1".
	    String realInstance = info.substring(1,info.length()); 

	    Hashtable ddDeviceSts = sensor.ddDeviceSts;
	    Hashtable ddDeviceMsg = sensor.ddDeviceMsg;
	    
	    // Returning here skips the upload as well.
	    if((ddDeviceSts == null) || (ddDeviceMsg == null))
		return;

	    String devSts = (String)ddDeviceSts.get(realInstance);
	    String devMsg = (String)ddDeviceMsg.get(realInstance);
	 
	    if((devSts != null) && (devMsg != null) && (devSts.length() > 0) && (devMsg.length() > 0)){
		String line = devSts + fieldSep + devMsg;
		addLine(line);
	    }
	    
	    // The upload runs whether or not a line was added. Its outcome is stored in uploadStatus.
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
	}catch(Exception e){
	    logToErrorFile("[HiVSPGxPSStTest_DD].Power_stupply_status_dd()", "Exception while uploading "+e.toString());
	}
    }
}
