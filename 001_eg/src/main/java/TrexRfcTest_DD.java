/**
 * Adds one detailed-diagnosis line per RFC check from the DD text that a TrexRfcTest run has
 * stored, then uploads it. Each of the three methods casts the test to TrexRfcTest and returns at
 * once when its DD field is null. Otherwise it adds the text with addLine and calls uploadResults
 * with its strings except targetHost. The fields are set only by debugComputeMeasures, so these
 * methods upload nothing unless called after a run on the same instance.
 */
public class TrexRfcTest_DD  extends EgTest_DD {
  /**
   * Keeps only the latest upload result; each method overwrites it.
   */
  boolean uploadStatus = false;

  public TrexRfcTest_DD(String testName){
  	super(testName);
  }
  
  //rfcConfigStat
  public void rfcConfigStat_dd( String methodName,  
  																String measureName,  
  																String targetHost,  
  																String reportingName,  
  																String portNo,  
  																String siteName, 
  																String info,  
  																String msmtHost,  
  																String msmtTime,  
  																String state, 
  																EgTest test  ) {
  	
  	TrexRfcTest egtest = (TrexRfcTest)test;
  	
  	// Null when the configuration check succeeded, its heading was absent or it had no Return Text
  	// line; nothing is uploaded then.
  	if(egtest.rfcErrorDD == null) {
  		return;
  	}
  	
  	addLine(egtest.rfcErrorDD);
  	
  	try {
      // A false result is only printed, while an exception is also written to the error file.
      uploadStatus = uploadResults( methodName,  measureName,  reportingName,  portNo,  siteName,  info,  msmtHost,  msmtTime,  state);
      if(uploadStatus == true) {
      } else {
        System.out.println("TrexRfcTest : rfcConfigStat :  Upload results failed");          
      }
    }  catch (Exception ufe){
      ufe.printStackTrace();
      System.out.println("TrexRfcTest : rfcConfigStat : Exception while uploading : " + ufe.toString());
      logToErrorFile("Error", "TrexRfcTest : rfcConfigStat : Exception while uploading : " + ufe.toString());
    }
  	
  } //end rfcConfigStat_dd
  
  
  public void rfcSrvrStat_dd( String methodName,  
  																String measureName,  
  																String targetHost,  
  																String reportingName,  
  																String portNo,  
  																String siteName, 
  																String info,  
  																String msmtHost,  
  																String msmtTime,  
  																String state, 
  																EgTest test  ) {
	  	
  	TrexRfcTest egtest = (TrexRfcTest)test;
  	
  	// Same rule for the server check: null means nothing to diagnose.
  	if(egtest.rfcServerErrorDD == null) {
  		return;
  	}
  	
  	addLine(egtest.rfcServerErrorDD);
  	
  	try {
      uploadStatus = uploadResults( methodName,  measureName,  reportingName,  portNo,  siteName,  info,  msmtHost,  msmtTime,  state);
      if(uploadStatus == true) {
      } else {
        System.out.println("TrexRfcTest : rfcSrvrStat : Upload results failed");          
      }
    }  catch (Exception ufe){
      ufe.printStackTrace();
      System.out.println("TrexRfcTest :rfcSrvrStat : Exception while uploading : " + ufe.toString());
      logToErrorFile("Error", "TrexRfcTest : rfcSrvrStat : Exception while uploading : " + ufe.toString());
    }
  	
  } //end rfcSrvrStat_dd
  
  
  public void numDest_dd( String methodName,  
  																String measureName,  
  																String targetHost,  
  																String reportingName,  
  																String portNo,  
  																String siteName, 
  																String info,  
  																String msmtHost,  
  																String msmtTime,  
  																String state, 
  																EgTest test  ) {
	  	
  	TrexRfcTest egtest = (TrexRfcTest)test;
  	
  	// Set only when the status held at the destination Return Text line is not okDbl.
  	if(egtest.availableDestErrorDD == null) {
  		return;
  	}
  	
  	addLine(egtest.availableDestErrorDD);
  	
  	try {
      uploadStatus = uploadResults( methodName,  measureName,  reportingName,  portNo,  siteName,  info,  msmtHost,  msmtTime,  state);
      if(uploadStatus == true) {
      } else {
        System.out.println("TrexRfcTest : numDest : Upload results failed");          
      }
    }  catch (Exception ufe){
      ufe.printStackTrace();
      System.out.println("TrexRfcTest : numDest : Exception while uploading : " + ufe.toString());
      logToErrorFile("Error", "TrexRfcTest : numDest : Exception while uploading : " + ufe.toString());
    }
  	
  } //end numDest_dd
  
} //end TrexRFC dd
