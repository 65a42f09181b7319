import java.util.Hashtable;

public class FcPowerStatusTest_DD extends EgTest_DD 
{
  boolean uploadStatus = false;
  private FcPowerStatusTest sensor = null;
  public FcPowerStatusTest_DD(String args)
  {
    super(args);
  }
  public void PowerOperStatus_dd(String dataSource,String nodeName,
  String monitor,String connType,String duration, String historyParam,
  String rKey,String rAlertStr, String msg, String msgType, EgTest modObj)
  {
    try {
			sensor = (FcPowerStatusTest) modObj;
      // The first character of rKey is dropped so the rest matches the descriptor used in
      // computeMeasures.
      String key = rKey.substring(1,rKey.length());
      Hashtable ddOprStatusTbl = sensor.ddOprStatus;
			Hashtable ddOprMsgTbl = sensor.ddOprMsg;
      if((ddOprStatusTbl == null) || (ddOprMsgTbl == null))
        return;
      String statusVal = (String) ddOprStatusTbl.get(key);
			String msgVal = (String)ddOprMsgTbl.get(key);
      // A detail line is added only when both status and message are non-empty; results are
      // uploaded either way.
      if((statusVal != null) && statusVal.length() > 0 &&
				(msgVal != null) && (msgVal.length() > 0))
        addLine(statusVal+fieldSep+msgVal);
      uploadStatus = uploadResults(dataSource,nodeName,connType,
        duration,historyParam,rKey,rAlertStr,msg,msgType);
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
