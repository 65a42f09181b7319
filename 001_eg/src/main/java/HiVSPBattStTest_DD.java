/*
 * Builds the detailed-diagnosis line for one battery from the tables left by the last
 * HiVSPBattStTest run, then uploads it.
 */
import java.util.Hashtable;

/**
 * Detailed diagnosis for the battery status test
 *
 */

public class HiVSPBattStTest_DD extends EgTest_DD {


  boolean uploadStatus = false;


  private HiVSPBattStTest sensor=null;


  //Constructor
  public HiVSPBattStTest_DD(String args)
  {
    super(args);  

  }


  public void Battery_status_dd(String methodName, String measureName,
                             String targetHost,
                             String reportingName, String portNo,
                             String siteName, String info,
                             String msmtHost, String msmtTime,
                             String state,
                             EgTest test)
  {

      
      try
      {
          sensor = (HiVSPBattStTest)test;
	  
	      // Drops the first character of info to get the battery name used as key in the test's
	      // tables; an empty info throws here, and the exception is logged.
	      String deviceKey = info.substring(1,info.length());	      
	      Hashtable  delDeviceHash = sensor.ddDeviceSts;	
	      Hashtable  delDeviceHashMsg = sensor.ddDeviceMsg;	
	      
	      if(delDeviceHash == null || delDeviceHashMsg == null)
	      {
	          return;
	      }
		  
	      String deviceSts = (String)delDeviceHash.get(deviceKey);
	      String deviceMsg = (String)delDeviceHashMsg.get(deviceKey);

  		  // A status, separator, message line is added only when both values exist and are
  		  // non-empty; the upload still runs when no line was added.
  		  if((deviceSts != null && deviceMsg !=null) &&(deviceSts.length()>0 && deviceMsg.length()>0))
		    addLine(deviceSts + fieldSep + deviceMsg);
        
        uploadStatus = uploadResults( methodName,
                                     measureName,
                                     reportingName,
                                     portNo,
                                     siteName,
                                     info,
                                     msmtHost,
                                     msmtTime,
                                     state);


      }catch(Exception e)
      {

         logToErrorFile("[HiVSPBattStTest_DD].Battery_status_dd()","Exception while uploading "+e.toString());
      }

  }


}
