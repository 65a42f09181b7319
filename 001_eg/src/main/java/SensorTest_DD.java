import java.util.ArrayList;
import java.util.Hashtable;

public class SensorTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	
	public SensorTest_DD(String testName) {
		super(testName);
	}

	/**
	 * Writes one line per sensor (index, description and status) for the type named after the
	 * first "+" in info, then uploads the result.
	 */
	public void Sensor_count_dd(String methodName,
												String measureName,
												String targetHost,
												String reportingName,
												String portNo,
												String siteName,
                                                String info,
                                                String msmtHost,
                                                String msmtTime,
                                                String state,
												EgTest mt) {
		
		Hashtable sensorDD = ((SensorTest)mt).sensorDD;
		String displaytype = "";
		String senType = info;
		
		// When info has no "+", displaytype stays empty, no key matches, and only the upload runs.
		if(senType.indexOf("+") >= 0)				
			displaytype = senType.substring(senType.indexOf("+") + 1);	
		if(sensorDD != null && sensorDD.containsKey(displaytype)){
			ArrayList tempInfo = (ArrayList)sensorDD.get(displaytype);
			if(tempInfo!=null && tempInfo.size() >= 3) {
				// Reads triples written by SensorTest; a list whose length is not a multiple of
				// three throws at the last partial triple.
				for(int s = 0; s < tempInfo.size(); s += 3) {
					String sensorIndex = (String) tempInfo.get(s);
					String type1 = (String) tempInfo.get(s+1);  
					String sensorStatus = (String) tempInfo.get(s+2);
						
					String tempString = sensorIndex + fieldSep + 
					type1 + fieldSep + sensorStatus;
						
					addLine(tempString);
				}
			}
		}
		// Upload failures are logged and are not thrown back to the caller.
		try{
			uploadStatus = uploadResults(methodName, measureName, reportingName,
											portNo, siteName, info,
											msmtHost, msmtTime, state);
			if(uploadStatus)
				return;
		}catch(Exception e){
			logToErrorFile("Error", "Exception while uploading");
			return;
		}
	}
	
	public static void main(String[] args)  {	
		
	}
}
