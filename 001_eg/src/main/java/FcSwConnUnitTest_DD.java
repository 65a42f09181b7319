/*
 * Builds detail lines for the connectivity-unit measures from the dd tables that FcSwConnUnitTest
 * fills during computeMeasures, then uploads them. Each method is given the test object that
 * polled, strips the first character of info to get the unit name, looks that name up in its
 * tables and adds one field-separated line. Both always call uploadResults, whether or not a line
 * was added.
 */
import java.util.Hashtable;

public class FcSwConnUnitTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	private FcSwConnUnitTest sensor;

    public FcSwConnUnitTest_DD(String testName) {
	super(testName);
	sensor = null;
    }

    public void Connection_status_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, 
			String siteName, String info, String msmtHost, String msmtTime, String state, EgTest sensor) {

	try{
		// A sensor of another type or an empty info string throws here; the error is logged, and
		// that call skips the upload.
		FcSwConnUnitTest thisSensor = (FcSwConnUnitTest)sensor;

		// the measure name follows a one-character prefix
		String instance = info.substring(1, info.length ());

		Hashtable ddUnitType = thisSensor.ddUnitType;
		Hashtable ddSensors = thisSensor.ddSensors;
		Hashtable ddPorts = thisSensor.ddPorts;
                Hashtable ddStatus = thisSensor.ddStatus;
                Hashtable ddStatusId = thisSensor.ddStatusId;

		// The tables are null only before the first poll; a name missing from them still produces
		// a line, with the text "null" in its fields.
		if(ddUnitType != null && ddSensors != null && ddPorts != null && ddStatus != null && ddStatusId != null) { 

			String svUnitType = (String) ddUnitType.get (instance);
			String svsensors = (String) ddSensors.get (instance);
			String svports = (String) ddPorts.get (instance);
			String svstatus = (String) ddStatus.get(instance);
			String svstatusid = (String) ddStatusId.get(instance);

			// Field order: raw status code, status label, unit type, sensor count, port count.
			String sData = svstatusid + fieldSep + svstatus + fieldSep + svUnitType + fieldSep + svsensors  + fieldSep + svports ;

			addLine(sData);
		}//if closed

		// The result is stored in uploadStatus; neither outcome changes what this method does
		// next.
		uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		if(uploadStatus) ;
		else ;
	}catch(Exception e) {
		logToErrorFile("[FcSwConnUnitTest_DD].ConnStatus_dd()","Exception while uploading "+e.toString());
	}
    }

    public void Connection_state_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, 
	String siteName, String info, String msmtHost, String msmtTime, String state, EgTest sensor) {
	
	try{
		// Same cast and name derivation as for status, with the same logged failure on a wrong
		// sensor type or empty info.
		FcSwConnUnitTest thisSensor = (FcSwConnUnitTest)sensor;

		// the measure name follows a one-character prefix
		String instance = info.substring(1, info.length ());

		Hashtable ddState = thisSensor.ddState;
		Hashtable ddStateId = thisSensor.ddStateId;

		if(ddState != null && ddStateId != null) {

       			String svState = (String) ddState.get (instance);
	        	String svStateId = (String) ddStateId.get( instance);

			// Field order: raw state code, then its text from computeMeasures ("online",
			// "offline", "unknown" or "-").
			String sData = svStateId + fieldSep + svState ;

			addLine(sData);
		}//if closed

		// Uploads even when the state tables were null, so the measure is sent without a detail
		// line.
		uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		if(uploadStatus) ;
		else ;
	}catch(Exception e) {
		logToErrorFile("[FcSwConnUnitTest_DD].ConnState_dd()","Exception while uploading "+e.toString());
	}
    }
}//class ends
