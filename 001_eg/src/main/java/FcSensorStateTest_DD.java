/*
 * Builds detail lines for the SensorCount measure. It takes the state name after the first "+" in
 * info, finds that state's pair list in the FcSensorStateTest object's sensorStatusDD, and adds
 * one "index, separator, type name" line per pair. Results are uploaded even when no line was
 * added.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class FcSensorStateTest_DD extends EgTest_DD 
{
  boolean uploadStatus = false;
  public FcSensorStateTest_DD(String args)
  {
    super(args);
  }
  public void SensorCount_dd(String methodName,String measureName,
  String targetHost,String reportingName,String portNo, String siteName,
  String info,String msmtHost, String msmtTime, String state, EgTest modObj)
  {
		// The cast is outside the try, so a modObj of another type throws ClassCastException out
		// of this method.
		FcSensorStateTest sensor = (FcSensorStateTest)modObj;
		Hashtable subTable = sensor.sensorStatusDD;
		String key = "";
		// The state name follows the first "+" in info; without one the key stays empty and
		// nothing matches.
		if(info.indexOf("+") >= 0)
			key = info.substring(info.indexOf("+")+1);
		if((subTable != null) && subTable.containsKey(key))
		{
			ArrayList tmpLst = (ArrayList)subTable.get(key);
			if((tmpLst != null) && (tmpLst.size() >= 2))
			{
				// Stepping by 2 relies on computeMeasures always adding index and type name
				// together, which keeps the list length even.
				for(int i = 0; i < tmpLst.size(); i += 2)
				{
					String rec = (String)tmpLst.get(i);
					String sReason = (String)tmpLst.get(i+1);
					addLine(rec+fieldSep+sReason);
				}
			}
		}
    try{
    // An unknown state key still uploads, only without detail lines.
    uploadStatus = uploadResults(methodName,measureName,reportingName,
      portNo,siteName,info,msmtHost,msmtTime,state);
    if(uploadStatus)
    {
    }
  
    }
    catch(Exception e)
    {
    logToErrorFile("Error","Exception while uploading");
    }
  }
	public static void main(String args[])
	{
	}
}
