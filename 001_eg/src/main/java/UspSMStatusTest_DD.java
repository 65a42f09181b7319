/*
 * Detailed-diagnosis handler for the shared-memory status measure. It drops the first character of
 * the measure name and looks up the raw state and message that UspSMStatusTest stored on its last
 * run. It adds one line, the state and message joined by fieldSep, when both are non-empty, then
 * uploads the results in every case that reaches that point.
 */
import java.util.Hashtable;

public class UspSMStatusTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
    private UspSMStatusTest sensor = null;

	public UspSMStatusTest_DD(String testName){
		super(testName);
	}

	public void Shared_memory_status_dd(	String DD_ID, 
		String DIID_ID,
		String DD_Status,
		String DD_Value,
		String Handle,
		String ProfileID,
		String ProcessorName,
		String sysObjId,
		String DD_Msg,
		String MessageSeverity,
		EgTest eTest)
	{
		try {
            // If eTest is not a UspSMStatusTest, the cast throws; the exception is caught and
            // logged.
            sensor = (UspSMStatusTest) eTest;
			// the lookup key is the name without its first character
			String procKey = ProcessorName.substring(1, ProcessorName.length());
            Hashtable ddDeviceSts = sensor.ddDeviceSts;
            Hashtable ddDeviceMsg = sensor.ddDeviceMsg; 

			if ((ddDeviceSts == null) || (ddDeviceMsg == null))
				return;

            String state = (String)ddDeviceSts.get(procKey);
            String mesg = (String)ddDeviceMsg.get(procKey);

			if ((state!=null) && (mesg!=null) && (state.length()>0) && (mesg.length()>0))
			{
				addLine(state + fieldSep + mesg);
			}

			// Runs whether or not a line was added.
			uploadStatus = uploadResults(DD_ID, DIID_ID, DD_Value, Handle, ProfileID, ProcessorName, sysObjId, DD_Msg, MessageSeverity);
		}
		catch(Exception ex) {
			logToErrorFile("[UspSMStatusTest_DD].Battery_status_dd()", "Exception while uploading " + ex.toString());
		}
	}
}
