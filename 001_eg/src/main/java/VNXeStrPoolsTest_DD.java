/*
 * Serves the detailed-diagnosis lines for one storage pool: it strips a leading plus from the info
 * string to get the pool name, looks that name up in the VNXeStrPoolsTest detail table and adds
 * each stored line before uploading the result.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Pass a Hashtable to check if there is any DD to collect
 */

public class VNXeStrPoolsTest_DD extends EgTest_DD {

  /**
   * Holds the outcome of the last uploadResults call.
   */
  boolean uploadStatus = false;
  Hashtable ddHashtable = null;

  String className = this.getClass().getName();

  public VNXeStrPoolsTest_DD(String args) {
    super(args);
    System.out.println(className+" constructor");
  }

  public void healthStatus_dd(
      String methodName,
      String measureName,
      String targetHost,
      String reportingName,
      String portNo,
      String siteName,
      String info,
      String msmtHost,
      String msmtTime,
      String state,
      EgTest egt) {

    try {

      // The test object must be a VNXeStrPoolsTest, or the cast throws and no lines are added.
      ddHashtable = ((VNXeStrPoolsTest)egt).vnxeStrPoolDDHT;
      ArrayList lineList = null;
      String strKey = "" ;
      // The key is the pool name without the leading plus.
      if(info.startsWith("+"))
         strKey = info.substring(1,info.length());
      lineList = (ArrayList)ddHashtable.get(strKey);
      if ((lineList != null) && (lineList.size() >= 1)) {
        String line;
          for(int i = 0; i < lineList.size(); i++) {
            line = (String)lineList.get(i);
            addLine(line);
          }
      }
      else{
          // With no details for the pool, nothing is uploaded.
          return;
      }
    } catch(Exception e) {
      System.out.println("Exception in "+className+".healthStatus_dd():"+e.toString());
      e.printStackTrace();
    }
    try {
			
      // Also reached after a failed lookup, since the first catch does not return.
      uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName
                                   ,info,msmtHost,msmtTime,state);

    }
    catch(Exception e) {
      logToErrorFile("Error","Exception while uploading "+className);
      e.printStackTrace();
    }
  }

}
