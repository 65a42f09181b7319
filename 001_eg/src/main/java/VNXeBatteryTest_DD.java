/*
 * Adds detailed-diagnosis lines for the battery health measure and then uploads the measure.
 * healthStatus_dd reads vnxEBatteryDDHT from the VNXeBatteryTest passed in, so that test must have
 * run collectMeasures first, and looks the battery up by siteName with its leading + removed.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VNXeBatteryTest_DD extends EgTest_DD{

  boolean uploadStatus = false;
  Hashtable ddHashtable = null;
  String className = getClass().getName();

  public VNXeBatteryTest_DD(String pTestName) {
    super(pTestName);
    System.out.println(className+" constructor");
  }

  public void healthStatus_dd(String methodName, String measureName, String targetHost, String reportingName,
      String portNo, String siteName, String info, String msmtHost,
      String msmtTime, String state, EgTest test) {

    try{
      ddHashtable = ((VNXeBatteryTest) test).vnxEBatteryDDHT;
      ArrayList ddLineAray = null;

      String ddKey = "";
      // Without a leading + the key stays empty, and blank battery names are never stored, so
      // nothing is found.
      if(siteName.startsWith("+")){
        ddKey = siteName.substring(1, siteName.length());
      }
      ddLineAray = (ArrayList)ddHashtable.get(ddKey);
      // With no stored lines the method returns before uploadResults, so nothing is uploaded. An
      // exception above is logged instead, and the upload still runs.
      if(ddLineAray == null || ddLineAray.size()<1){
        return;
      }else{
        for(int i = 0; i < ddLineAray.size(); i++){
          addLine((String)ddLineAray.get(i));
        }
      }
    }catch(Exception e){
      System.out.println("Exception in "+className+".healthStatus_dd():" +e.toString());
      e.printStackTrace();
    }

    try{
    uploadStatus = uploadResults(methodName, measureName, reportingName,
        portNo, siteName, info, msmtHost,
        msmtTime, state);

    if(uploadStatus){
      return;
    }
  }catch(Exception e){
    logToErrorFile("Error", "Exception while uploading "+className);
    e.printStackTrace();
  }

  }

}
