/*
 * Fan_status_dd takes the parent test as a HiVSPGxFanStTest and reads that instance's status and
 * message from the parent's ddDeviceSts and ddDeviceMsg tables. When both values are non-empty it
 * adds one detail line, then uploads the results.
 */
import java.util.Hashtable;

public class HiVSPGxFanStTest_DD extends EgTest_DD
{
    boolean uploadStatus = false;
    private HiVSPGxFanStTest sensor = null;

    /**
     * Constructor 
     */
    public HiVSPGxFanStTest_DD(String name){
	super(name);
    }

    public void Fan_status_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, 
				     String siteName, String info,
				     String msmtHost, String msmtTime, String state, EgTest denparent)
    {
	try{
	    sensor = (HiVSPGxFanStTest)denparent;
	    // The first character of info is dropped to get the table key, so "xFAN1" looks up "FAN1".
	    // An empty info throws here, and the catch below logs it.
	    String realInstance = info.substring(1,info.length()); 

	    Hashtable ddDeviceSts = sensor.ddDeviceSts;
	    Hashtable ddDeviceMsg = sensor.ddDeviceMsg;
	    
	    // This return also skips uploadResults, so no detail is uploaded while the parent has no
	    // tables.
	    if((ddDeviceSts == null) || (ddDeviceMsg == null))
		return;

	    String devSts = (String)ddDeviceSts.get(realInstance);
	    String devMsg = (String)ddDeviceMsg.get(realInstance);
	 
	    if((devSts != null) && (devMsg != null) && (devSts.length() > 0) && (devMsg.length() > 0)){
		String line = devSts + fieldSep + devMsg;
		addLine(line);
	    }
	    
	    // The upload runs even when no line was added. Its outcome is kept in uploadStatus.
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
	}catch(Exception e){
	    logToErrorFile("[HiVSPGxFanStTest_DD].Fan_status_dd()", "Exception while uploading "+e.toString());
	}
    }
}
