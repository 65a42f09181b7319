/*
 * Builds one detail row for a measure instance of UCSCsIOModuleTest and then uploads the
 * measurement. ConfigState_dd takes the instance key from info and reads the eight-string list
 * that UCSCsIOModuleTest.computeMeasures stored under it. It joins the strings with the inherited
 * fieldSep, adds the line and finally calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class UCSCsIOModuleTest_DD extends EgTest_DD {

  boolean uploadStatus = false;

  public UCSCsIOModuleTest_DD(String testName) {
   super(testName);
  }

  public void ConfigState_dd(String methodName, 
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
	// The key is whatever follows a leading "+", e.g. "+b/c" gives "b/c"; without a leading "+"
	// the key stays empty.
	int plusIdx = info.indexOf("+");

	if (plusIdx == 0){
	   mapKeyStr = info.substring(1);
	}
      
    // egTest must be the UCSCsIOModuleTest whose computeMeasures ran; otherwise the cast throws
    // and the catch below logs it.
    UCSCsIOModuleTest cTest = (UCSCsIOModuleTest)egTest;
    Hashtable chassisServerModuleDDHash = cTest.chassisIOModuleDDHash;

    // Returning here ends the whole method, so nothing is uploaded when the table, the key or a
    // full list is missing.
    if ((chassisServerModuleDDHash == null) || (chassisServerModuleDDHash.size() == 0) ){
			   return;
	}
         
    //Check if the metric Key exists
    if (!chassisServerModuleDDHash.containsKey(mapKeyStr)){
        return;
    }
                            	
    ArrayList serverDisplay = (ArrayList)chassisServerModuleDDHash.get(mapKeyStr); 
                               	
    //Check if the list is filled
    if ((serverDisplay == null) || (serverDisplay.size() < 8)){
          return;
    }
                                  	 
    // The eight strings are read at indexes 0 to 7 in stored order, so index 2 holds the side
    // value written by UCSCsIOModuleTest.
    String serverId = (String)serverDisplay.get(0);
    String model = (String)serverDisplay.get(1);
    String serverPower = (String)serverDisplay.get(2);
    String chassisId = (String)serverDisplay.get(3);
    String switchId = (String)serverDisplay.get(4);
    String revision = (String)serverDisplay.get(5);
    String serial = (String)serverDisplay.get(6);
    String vendor = (String)serverDisplay.get(7);
	   
	String newline = serverId + fieldSep +
					  model + fieldSep + 
					  serverPower + fieldSep +
					  chassisId + fieldSep +
					  switchId + fieldSep + 
					  revision + fieldSep + 
					  serial + fieldSep +
					  vendor ;
	
	   addLine(newline);
	  
	}
	catch (Exception e)
	{
	    logToErrorFile("ERROR","UCSCsIOModuleTest_DD", EgInstallInfo.getStackTraceAsString(e));
	    e.printStackTrace();

	}
	 
	try{
		// The result is stored in uploadStatus; both branches return.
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
