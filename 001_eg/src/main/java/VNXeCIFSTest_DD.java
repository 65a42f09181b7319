/*
 * Adds detailed-diagnosis lines for five CIFS measures and uploads each measure. Every method
 * casts the given test to VNXeCIFSTest and picks one of its tables. It then looks up siteName with
 * a leading + removed, passes each stored String to addLine and calls uploadResults. The tables
 * must be filled by that test before these methods run. ddHashtable and uploadStatus are shared by
 * all five methods and overwritten on each call, so they only reflect the latest one.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VNXeCIFSTest_DD extends EgTest_DD{

  /**
   * Result of the most recent uploadResults call made by any method here.
   */
  boolean uploadStatus = false;
  /**
   * Points at whichever test table the latest method read; it is reassigned on every call and
   * never written to here.
   */
  Hashtable ddHashtable = null;
  /**
   * Runtime class name, used in console and error-log messages.
   */
  String className = getClass().getName();

  public VNXeCIFSTest_DD(String pTestName) {
    super(pTestName);
    System.out.println(className+" constructor");
  }

  /**
   * Diagnosis for read IOPS, taken from vnxECIFSReadIOPSDDHT.
   */
  public void readIOPS_dd(String methodName, String measureName, String targetHost, String reportingName,
      String portNo, String siteName, String info, String msmtHost,
      String msmtTime, String state, EgTest test) {

    try{
      ddHashtable = ((VNXeCIFSTest) test).vnxECIFSReadIOPSDDHT;
      ArrayList ddLineAray = null;

      String ddKey = "";
      // Only a siteName starting with + yields a key: for example "+abc" looks up "abc", while
      // "abc" leaves the key empty.
      if(siteName.startsWith("+")){
        ddKey = siteName.substring(1, siteName.length());
      }
      ddLineAray = (ArrayList)ddHashtable.get(ddKey);
      // No lines for the key returns before uploadResults, so the measure is not uploaded. A
      // failed cast or a null table instead falls into the catch, and the upload still runs.
      if(ddLineAray == null || ddLineAray.size()<1){
        return;
      }else{
        for(int i = 0; i < ddLineAray.size(); i++){
          // Each entry is cast to String. A value of another type throws, which skips the
          // remaining lines but still lets the upload happen, with the lines already added kept.
          addLine((String)ddLineAray.get(i));
        }
      }
    }catch(Exception e){
      System.out.println("Exception in "+className+".readIOPS_dd():" +e.toString());
      e.printStackTrace();
    }

    try{
      // All received values except targetHost and test are passed on, in the order they arrived.
      uploadStatus = uploadResults(methodName, measureName, reportingName,
          portNo, siteName, info, msmtHost,
          msmtTime, state);

      if(uploadStatus){
        return;
      }
    }catch(Exception e){
      // Upload failures are logged under the class name only, so the log does not show which of
      // the five measures failed.
      logToErrorFile("Error", "Exception while uploading "+className);
      e.printStackTrace();
    }

  }

  /**
   * Same steps as readIOPS_dd, reading vnxECIFSWriteIOPSDDHT instead.
   */
  public void writeIOPS_dd(String methodName, String measureName, String targetHost, String reportingName,
      String portNo, String siteName, String info, String msmtHost,
      String msmtTime, String state, EgTest test) {

    try{
      // The cast fails for any test that is not a VNXeCIFSTest; that is logged and the upload
      // still runs.
      ddHashtable = ((VNXeCIFSTest) test).vnxECIFSWriteIOPSDDHT;
      ArrayList ddLineAray = null;

      String ddKey = "";
      if(siteName.startsWith("+")){
        ddKey = siteName.substring(1, siteName.length());
      }
      ddLineAray = (ArrayList)ddHashtable.get(ddKey);
      if(ddLineAray == null || ddLineAray.size()<1){
        return;
      }else{
        for(int i = 0; i < ddLineAray.size(); i++){
          addLine((String)ddLineAray.get(i));
        }
      }
    }catch(Exception e){
      System.out.println("Exception in "+className+".writeIOPS_dd():" +e.toString());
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

  /**
   * Same steps again, reading vnxECIFSTotalIOPSDDHT.
   */
  public void totalIOPS_dd(String methodName, String measureName, String targetHost, String reportingName,
      String portNo, String siteName, String info, String msmtHost,
      String msmtTime, String state, EgTest test) {

    try{
      ddHashtable = ((VNXeCIFSTest) test).vnxECIFSTotalIOPSDDHT;
      ArrayList ddLineAray = null;

      String ddKey = "";
      if(siteName.startsWith("+")){
        ddKey = siteName.substring(1, siteName.length());
      }
      ddLineAray = (ArrayList)ddHashtable.get(ddKey);
      if(ddLineAray == null || ddLineAray.size()<1){
        return;
      }else{
        for(int i = 0; i < ddLineAray.size(); i++){
          addLine((String)ddLineAray.get(i));
        }
      }
    }catch(Exception e){
      System.out.println("Exception in "+className+".totalIOPS_dd():" +e.toString());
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

  /**
   * Same steps, reading vnxECIFSReadBandwidthDDHT.
   */
  public void readBandwidth_dd(String methodName, String measureName, String targetHost, String reportingName,
      String portNo, String siteName, String info, String msmtHost,
      String msmtTime, String state, EgTest test) {

    try{
      ddHashtable = ((VNXeCIFSTest) test).vnxECIFSReadBandwidthDDHT;
      ArrayList ddLineAray = null;

      String ddKey = "";
      if(siteName.startsWith("+")){
        ddKey = siteName.substring(1, siteName.length());
      }
      ddLineAray = (ArrayList)ddHashtable.get(ddKey);
      if(ddLineAray == null || ddLineAray.size()<1){
        return;
      }else{
        for(int i = 0; i < ddLineAray.size(); i++){
          addLine((String)ddLineAray.get(i));
        }
      }
    }catch(Exception e){
      System.out.println("Exception in "+className+".readBandwidth_dd():" +e.toString());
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

  /**
   * Same steps, reading vnxECIFSWriteBandwidthDDHT.
   */
  public void writeBandwidth_dd(String methodName, String measureName, String targetHost, String reportingName,
      String portNo, String siteName, String info, String msmtHost,
      String msmtTime, String state, EgTest test) {

    try{
      ddHashtable = ((VNXeCIFSTest) test).vnxECIFSWriteBandwidthDDHT;
      ArrayList ddLineAray = null;

      String ddKey = "";
      if(siteName.startsWith("+")){
        ddKey = siteName.substring(1, siteName.length());
      }
      ddLineAray = (ArrayList)ddHashtable.get(ddKey);
      if(ddLineAray == null || ddLineAray.size()<1){
        return;
      }else{
        // Lines are added in list order, so the diagnosis shows them in the order the test stored
        // them.
        for(int i = 0; i < ddLineAray.size(); i++){
          addLine((String)ddLineAray.get(i));
        }
      }
    }catch(Exception e){
      System.out.println("Exception in "+className+".writeBandwidth_dd():" +e.toString());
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
