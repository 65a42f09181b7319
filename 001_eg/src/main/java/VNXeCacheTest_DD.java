/*
 * Adds detailed-diagnosis lines for five cache measures (read hits, read misses, write hits, write
 * misses and dirty bytes) and uploads each measure. Every method casts the given test to
 * VNXeCacheTest, reads one of its tables by siteName with a leading + removed, feeds each stored
 * String to addLine and then calls uploadResults. The test must have filled its tables first.
 * ddHashtable and uploadStatus are shared and overwritten on every call.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VNXeCacheTest_DD extends EgTest_DD{

  /**
   * Holds the result of whichever uploadResults call ran last.
   */
  boolean uploadStatus = false;
  /**
   * Set to the table read by the latest method; this class never fills it.
   */
  Hashtable ddHashtable = null;
  /**
   * Runtime class name used in the console and error-log messages.
   */
  String className = getClass().getName();

  public VNXeCacheTest_DD(String pTestName) {
    super(pTestName);
    System.out.println(className+" constructor");
  }

  /**
   * Diagnosis for read hits, taken from vnxECacheReadHitDDHT.
   */
  public void readHits_dd(String methodName, String measureName, String targetHost, String reportingName,
      String portNo, String siteName, String info, String msmtHost,
      String msmtTime, String state, EgTest test) {

    try{
      ddHashtable = ((VNXeCacheTest) test).vnxECacheReadHitDDHT;
      ArrayList ddLineAray = null;

      String ddKey = "";
      // The leading + is stripped to form the key, so "+abc" looks up "abc"; a siteName without +
      // leaves the key empty.
      if(siteName.startsWith("+")){
        ddKey = siteName.substring(1, siteName.length());
      }
      ddLineAray = (ArrayList)ddHashtable.get(ddKey);
      // An absent or empty list returns early and skips uploadResults. Exceptions from the cast or
      // lookup go to the catch, after which the upload still runs.
      if(ddLineAray == null || ddLineAray.size()<1){
        return;
      }else{
        for(int i = 0; i < ddLineAray.size(); i++){
          // A non-String entry throws here and stops adding further lines, but the upload below
          // still happens.
          addLine((String)ddLineAray.get(i));
        }
      }
    }catch(Exception e){
      System.out.println("Exception in "+className+".readHits_dd():" +e.toString());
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
      // The log message names only the class, not which cache measure failed.
      logToErrorFile("Error", "Exception while uploading "+className);
      e.printStackTrace();
    }
}

  /**
   * Same steps as readHits_dd, reading vnxECacheReadMissDDHT.
   */
  public void readMisses_dd(String methodName, String measureName, String targetHost, String reportingName,
      String portNo, String siteName, String info, String msmtHost,
      String msmtTime, String state, EgTest test) {

    try{
      // Any test that is not a VNXeCacheTest makes this cast throw; the failure is printed and the
      // upload still proceeds.
      ddHashtable = ((VNXeCacheTest) test).vnxECacheReadMissDDHT;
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
      System.out.println("Exception in "+className+".readMisses_dd():" +e.toString());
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
   * Same steps, reading vnxECacheWriteHitDDHT.
   */
  public void writeHits_dd(String methodName, String measureName, String targetHost, String reportingName,
      String portNo, String siteName, String info, String msmtHost,
      String msmtTime, String state, EgTest test) {

    try{
      ddHashtable = ((VNXeCacheTest) test).vnxECacheWriteHitDDHT;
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
      System.out.println("Exception in "+className+".writeHits_dd():" +e.toString());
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
   * Same steps, reading vnxECacheWriteMissDDHT.
   */
  public void writeMisses_dd(String methodName, String measureName, String targetHost, String reportingName,
      String portNo, String siteName, String info, String msmtHost,
      String msmtTime, String state, EgTest test) {

    try{
      ddHashtable = ((VNXeCacheTest) test).vnxECacheWriteMissDDHT;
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
      System.out.println("Exception in "+className+".writeMisses_dd():" +e.toString());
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
   * Same steps, reading vnxECacheDirtyDDHT.
   */
  public void dirtyBytes_dd(String methodName, String measureName, String targetHost, String reportingName,
      String portNo, String siteName, String info, String msmtHost,
      String msmtTime, String state, EgTest test) {

    try{
      ddHashtable = ((VNXeCacheTest) test).vnxECacheDirtyDDHT;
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
          // Lines are added in stored order, so the diagnosis keeps the order the test built them
          // in.
          addLine((String)ddLineAray.get(i));
        }
      }
    }catch(Exception e){
      System.out.println("Exception in "+className+".dirtyBytes_dd():" +e.toString());
      e.printStackTrace();
    }

    try{
      // All received values except targetHost and test are handed to uploadResults in the order
      // they arrived.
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
