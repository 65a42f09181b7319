/*
 * Builds and uploads the detail line for one power supply measure, using the tables that
 * UspPSStatusTest filled on its last run. The key is info minus its first character, for example
 * "xPS-1" becomes "PS-1", and it must match an instance name stored by that test.
 */
import java.util.Hashtable;

public class UspPSStatusTest_DD extends EgTest_DD {

  boolean uploadStatus = false;
  private UspPSStatusTest sensor = null;
  
  public UspPSStatusTest_DD( String args ) {
    super( args );
  }
  
  public void Power_stupply_status_dd( String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
    
    try {

      sensor = (UspPSStatusTest) test;
      
      //Get the device details
      String key = info.substring(1,info.length());
      
      Hashtable stsHash = sensor.ddDeviceSts;
      Hashtable msgHash = sensor.ddDeviceMsg;
      
      // Null tables mean the test has not run computeMeasures yet, so nothing is uploaded.
      if(stsHash == null || msgHash == null)
        return;

      String fText = (String)stsHash.get(key);
      String bText = (String)msgHash.get(key);
      
      // A line is added only when both texts are non-empty; the upload still happens without it.
      if(fText != null && bText != null && fText.length() > 0 && bText.length() > 0)
        addLine(fText+fieldSep+bText);
      
      //Upload results..
      uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

      if( !uploadStatus )
        return;
      
    } catch(Exception e) {
      logToErrorFile("[UspPSStatusTest_DD].Power_stupply_status_dd()", "Exception while uploading "+e.toString());
    }

  }
}
