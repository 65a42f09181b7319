/*
 * Builds the detailed-diagnosis line for one sensor from the detail tables that the FcSwSensorTest
 * run filled, then uploads it. The sensor name from the info key selects the row, and its fields
 * are joined with fieldSep in a fixed order.
 */
import java.util.Hashtable;

public class FcSwSensorTest_DD extends EgTest_DD{
	boolean uploadStatus=false;
	private FcSwSensorTest sensor = null;

	public FcSwSensorTest_DD(String s) {
		super(s) ;
	}



	//Upload the detailed diagnosis of one sensor
	public void Sensor_status_dd(String methodName,String measureName,
			String targetHost,String reportingName,
			String portNo,String siteName,
			String info,String msmtHost,String msmtTime,
			String state,EgTest test) {

		try {

			// The passed test must be the FcSwSensorTest instance; any other type throws here and
			// ends in the error log with nothing uploaded.
			FcSwSensorTest sensor = (FcSwSensorTest) test;
			// the instance key carries a one-character prefix
			String ddKey = info.substring(1,info.length());

			Hashtable ddInfoAsString = sensor.ddSenMsg ;
			Hashtable ddInfoAsStringTow= sensor.ddType ;
			Hashtable ddInfoAsStringThree= sensor.ddChar;
			Hashtable ddInfoAsStringFour= sensor.ddStatus;
			Hashtable ddInfoAsStringFive= sensor.ddStateId;

			if ((ddInfoAsStringTow != null) && (ddInfoAsString != null) 
					&&(ddInfoAsStringThree != null) &&(ddInfoAsStringFour != null)
					&&(ddInfoAsStringFive != null)

			) 
			{

				String result_one = (String)ddInfoAsString.get(ddKey);
				String result_two= (String)ddInfoAsStringTow.get(ddKey);
				String result_three= (String)ddInfoAsStringThree.get(ddKey);
				String result_four= (String)ddInfoAsStringFour.get(ddKey);
				String result_five= (String)ddInfoAsStringFive.get(ddKey);
			
				
				// Field order is raw status code, status text, message, type, characteristic; for
				// example "3", "ok", the message, "Fan", "temperature".
				addLine(result_five+fieldSep+result_four+fieldSep+result_one+
						fieldSep+result_two+fieldSep+result_three
				);

			}

			// Upload is attempted even when no line was added above.
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,
					info,msmtHost,msmtTime,state);

			if (uploadStatus) 
			{
				return;
			}

		}catch(Exception e) 
		{
			logToErrorFile("[FcSwSensorTest_DD].Status_dd()","Exception while uploading "+e.toString()); 
		}
	}
}
