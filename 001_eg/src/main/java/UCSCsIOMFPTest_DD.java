/*
 * Builds one detail row for a single measure instance of UCSCsIOMFPTest and then uploads the
 * measurement. OperState_dd takes the instance key from info and reads the nine-string list that
 * UCSCsIOMFPTest.computeMeasures stored under that key. It joins the list with the inherited
 * fieldSep, passes the line to addLine and finally calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class UCSCsIOMFPTest_DD extends EgTest_DD {

  /**
   * Holds the result of the most recent uploadResults call.
   */
  boolean uploadStatus = false;

  public UCSCsIOMFPTest_DD(String testName) {
   super(testName);
  }

  public void OperState_dd(String methodName, 
                                   String measureName, 
                                   String targetHost, 
                                   String reportingName, 
                                   String portNo, 
                                   String siteName, 
                                   String info, 
                                   String msmtHost, 
                                   String msmtTime, 
                                   String state, 
                                   EgTest egTest)
    {
      try
    {

	String mapKeyStr = "";
	// Only an info value starting with "+" yields a key, e.g. "+b/c" gives "b/c"; any other value
	// leaves the key empty.
	int plusIdx = info.indexOf("+");

	if (plusIdx == 0){
	   mapKeyStr = info.substring(1);
	}
      
    // egTest must be the UCSCsIOMFPTest that produced the data; any other type throws here, and
    // the catch below logs it.
    UCSCsIOMFPTest cTest = (UCSCsIOMFPTest)egTest;

    Hashtable chassisIOModuleFPHash = cTest.chassisIOModuleFPDDHash;

    // These returns leave the whole method, so uploadResults below runs only after a row was added
    // or after an exception was caught.
    if ((chassisIOModuleFPHash == null) || (chassisIOModuleFPHash.size() == 0) ){
			   return;
	}
         
    //Check if the metric Key exists
    if (!chassisIOModuleFPHash.containsKey(mapKeyStr)){
        return;
    }
                            	
    ArrayList discoveryDisplay = (ArrayList)chassisIOModuleFPHash.get(mapKeyStr); 
                               	
    //Check if the list is filled
    if ((discoveryDisplay == null) || (discoveryDisplay.size() < 9)){
          return;
    }
                                  	 
    // Indexes 0 to 8 follow the order computeMeasures writes them in; the size check above keeps a
    // shorter list from reaching these reads.
    String portId = (String)discoveryDisplay.get(0);
    String slotId = (String)discoveryDisplay.get(1);
    String chassisId = (String)discoveryDisplay.get(2);
    String switchId = (String)discoveryDisplay.get(3);
    String ifType = (String)discoveryDisplay.get(4);
    String ifRole = (String)discoveryDisplay.get(5);
    String type = (String)discoveryDisplay.get(6);
	String transport = (String)discoveryDisplay.get(7);
    String peerDn = (String)discoveryDisplay.get(8);
	   
	// Columns are joined with fieldSep in stored order, with no separator after the last one.
	String newline = portId + fieldSep +
					  slotId + fieldSep + 
					  chassisId + fieldSep +
					  switchId + fieldSep +
					  ifType + fieldSep + 
					  ifRole + fieldSep + 
					  type + fieldSep +
					  transport + fieldSep + 
					  peerDn;
	
	   addLine(newline);
	  
	}
	catch (Exception e)
	{
	    logToErrorFile("ERROR","UCSCsIOMFPTest_DD", EgInstallInfo.getStackTraceAsString(e));
	    e.printStackTrace();

	}
	 
	try{
		// Both branches simply return; the outcome is only kept in uploadStatus.
		uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		if (!uploadStatus){
			return;
		}else{
			return;
		}
	}catch(Exception e){
		e.printStackTrace();
		logToErrorFile("Error", "Exception while uploading");
	}
	
   }

}
