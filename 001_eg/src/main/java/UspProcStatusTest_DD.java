/*
 * Builds the detailed-diagnosis line for one processor measure from data that UspProcStatusTest
 * stored during its last run. It drops the first character of ProcessorName, then looks up the raw
 * state and message in the test's ddDeviceSts and ddDeviceMsg maps. It adds a line of the form
 * "state", fieldSep, "message" only when both values are non-empty, then uploads the results in
 * every case that reaches that point.
 */
import java.util.Hashtable;

public class UspProcStatusTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
    private UspProcStatusTest sensor = null;

	public UspProcStatusTest_DD(String testName){
		super(testName);
	}

	public void Processor_status_dd(String DD_ID, 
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
            // A ClassCastException occurs if eTest is another test type; it is caught and logged
            // below.
            sensor = (UspProcStatusTest) eTest;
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

			// Runs even when no line was added.
			uploadStatus = uploadResults(DD_ID, DIID_ID, DD_Value, Handle, ProfileID, ProcessorName, sysObjId, DD_Msg, MessageSeverity);
		}
		catch(Exception ex) {
			logToErrorFile("[UspProcStatusTest_DD].Processor_status_dd()", "Exception while uploading " + ex.toString());
		}
	}
}
