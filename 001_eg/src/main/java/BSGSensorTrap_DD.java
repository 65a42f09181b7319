/*
 * Writes detail lines for the sensor trap test and uploads them. It looks for the stored trap
 * lists whose call name matches info, then walks each one from the last entry to the first. Each
 * entry holds a host, a Date, a trap name and then text fields. It adds one line made of host,
 * time, trap name and the joined text, separated by fieldSep. Text equal to "trapName=any" is
 * dropped, and empty text becomes "-".
 */
import java.util.ArrayList;
import java.util.Date;

public class BSGSensorTrap_DD extends EgTest_DD
{
	/**
	 * Holds the result of the last uploadResults call.
	 */
	boolean uploadStatus = false;

	public BSGSensorTrap_DD(String arg) {
		super(arg);
	}

	public void Sensor_failure_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{

		BSGSensorTrap thisme = (BSGSensorTrap ) test;
		String result = "";
		Object object = null;
		String dataTime = "";
		String tmp = "";
		Object txt = null;

		try
		{
			if(thisme.al_StoreOutput != null)
			{
				// checks for the sensorName and store the respective values of that sensor only
				for(int k=0; k< thisme.al_StoreOutput.length; k++)
				{
					// info is compared without its first character, so the caller passes it
					// with one leading character before the sensor name.
					if(!thisme.callName[k].equalsIgnoreCase(info.substring(1)) || thisme.al_StoreOutput[k] == null  ){
						// Lists for other sensors and missing lists are skipped.
						continue;
					}else{

						if(thisme.al_StoreOutput[k] != null && thisme.al_StoreOutput[k].size() > 0){

							// The walk runs from the end, so the last stored trap is written
							// first.
							for(int i=thisme.al_StoreOutput[k].size() - 1; i>=0; i--){
								txt = "";
								ArrayList outputFromLog =(ArrayList) thisme.al_StoreOutput[k].get(i);
								if(outputFromLog != null && outputFromLog.size() > 0){

									String host =(String) outputFromLog.get(0);
									Date time = (Date) outputFromLog.get(1);
									String TrapName = (String) outputFromLog.get(2);
									String sensorlogCondition = TrapName + "=any";
									int p = 3;

									while(p < outputFromLog.size()) {

										String oidValue =(String) outputFromLog.get(p);
										// The last text field has its final two characters cut
										// off. A field shorter than two characters throws here,
										// which skips the upload through the catch below.
										if(p+1 == outputFromLog.size())	{
											oidValue= oidValue.substring(0,oidValue.length() -2) ;
										}
										// Kept fields are joined with no separator between them.
										if(!oidValue.equalsIgnoreCase(sensorlogCondition))
											txt= txt + oidValue;
										p++;
									} // inner while
									if(txt == null||((String)txt).length() == 0 ){
										txt = "-";
									}
									String strContentLine = host + fieldSep + time + fieldSep + TrapName + fieldSep + txt ;
									addLine(strContentLine);
								}
							} // middle for
						}				
					}
				}// outer for
			}
			// Upload runs even when no sensor matched or nothing was stored, in which case no
			// lines were added.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus)
				return;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
