/*
 * Builds the detail report line for one chassis fan from the data kept by UCSChassisFanTest, then
 * uploads it. The fan name is taken from value after its leading "+" and used to look up the seven
 * stored fields in chassisFanDDHash. The fields are joined with the inherited fieldSep into a
 * single report line.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class UCSChassisFanTest_DD extends EgTest_DD 
{    
  boolean uploadStatus = false;

  public UCSChassisFanTest_DD(String testUid) {
    super(testUid);
  }

    public void OperStat_dd(String onTime,String offTime,String hLevel,String forStartTime,String forEndTime,String value,String startTime,String nodeName,String fileName,String userEmail,EgTest TestObject) {

    UCSChassisFanTest obj = null;

    try {
      obj = (UCSChassisFanTest) TestObject;
      String measureName = "";
      
      // Without a leading "+", measureName stays empty and the lookup below normally finds
      // nothing.
      if(value.startsWith("+"))
        measureName = value.substring(1);
      
      ArrayList dDValHashTemp = null;
      String dDValHashTempLine = null;
      
      Hashtable chassisFanDDHash = obj.chassisFanDDHash;

      // Each early return here also skips the upload step.
      if((chassisFanDDHash == null) || (chassisFanDDHash.size() == 0)) {
        return;
      }

      if(!chassisFanDDHash.containsKey(measureName)) {
        return;
      }
      
      dDValHashTemp = (ArrayList) chassisFanDDHash.get(measureName);
      
      // Fewer than seven stored fields means no line is written.
      if((dDValHashTemp == null) || (dDValHashTemp.size() < 7)) {
        return;
      }
      
      String id = (String) dDValHashTemp.get(0);
      String model = (String) dDValHashTemp.get(1);
      String module = (String) dDValHashTemp.get(2);
      String revision = (String) dDValHashTemp.get(3);
      String serial = (String) dDValHashTemp.get(4);
      String tray = (String) dDValHashTemp.get(5);
      String vendor = (String) dDValHashTemp.get(6);
      
      // Example: fields 1, M, X, A, S, T, V give "1", sep, "M", sep, and so on through "V", in the
      // order the test stored them.
      dDValHashTempLine = id + fieldSep + model + fieldSep + module + fieldSep 
      			+ revision + fieldSep + serial + fieldSep + tray + fieldSep + vendor ;

      addLine(dDValHashTempLine);  


    } 
    catch (Exception e) {
          logToErrorFile("ERROR","UCSChassisFanTest_DD", EgInstallInfo.getStackTraceAsString(e));
          e.printStackTrace();
    }

    try {
      
      // The upload runs even if building the line threw in the block above.
      uploadStatus = uploadResults(onTime,offTime,forStartTime,forEndTime,value,startTime,nodeName,fileName,userEmail);
      
      if (uploadStatus) {
      }
            
    }catch(Exception e){
      e.printStackTrace();
      logToErrorFile("Error","Exception while uploading");
      return;
    }
  }
}
