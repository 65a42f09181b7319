/*
 * Builds the detail line for the PowerOperStatus measure. It takes the descriptor from info, reads
 * that descriptor's status and message from the FcPowerStatusTest object's tables, and adds one
 * "status, separator, message" line. Results are uploaded whether or not a line was added.
 */
import java.util.Hashtable;

public class FcPowerStatusTest_DD extends EgTest_DD 
{
  boolean uploadStatus = false;
  private FcPowerStatusTest sensor = null;
  public FcPowerStatusTest_DD(String args)
  {
    super(args);
  }
  public void PowerOperStatus_dd(String methodName,String measureName,
  String targetHost,String reportingName,String portNo, String siteName,
  String info,String msmtHost, String msmtTime, String state, EgTest modObj)
  {
    try {
			// If modObj is not a FcPowerStatusTest, the ClassCastException is caught below and
			// nothing is uploaded.
			sensor = (FcPowerStatusTest) modObj;
      // The first character of info is dropped so the rest matches the descriptor used in
      // computeMeasures.
      String key = info.substring(1,info.length());
      Hashtable ddOprStatusTbl = sensor.ddOprStatus;
			Hashtable ddOprMsgTbl = sensor.ddOprMsg;
      if((ddOprStatusTbl == null) || (ddOprMsgTbl == null))
        return;
      String statusVal = (String) ddOprStatusTbl.get(key);
			String msgVal = (String)ddOprMsgTbl.get(key);
      // A line is added only when both values are present and non-empty.
      if((statusVal != null) && statusVal.length() > 0 &&
				(msgVal != null) && (msgVal.length() > 0))
        addLine(statusVal+fieldSep+msgVal);
      uploadStatus = uploadResults(methodName,measureName,reportingName,
        portNo,siteName,info,msmtHost,msmtTime,state);
      if(uploadStatus){
      
      }
    }
    catch(Exception e)
    {
      logToErrorFile("["
      +"FcPowerStatusTest_DD"
      + "].PowerOperStatus_dd()","Exception while uploading "+e.toString());
    }
  }
}
