import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Writes the display line for one IO module of UCSCsIOModuleTest and uploads the results.
 */
public class UCSCsIOModuleTest_DD extends EgTest_DD {

  boolean uploadStatus = false;

  public UCSCsIOModuleTest_DD(String sessionName) {
   super(sessionName);
  }

  public void ConfigState_dd(String sessionName, 
                                   String entityName, 
                                   String testName, 
                                   String startTime, 
                                   String endTime, 
                                   String uploadDate, 
                                   String metric, 
                                   String timeZone, 
                                   String filePath, 
                                   String fileName, 
                                   EgTest egTest)
    {
      try
    {

	String mapKeyStr = "";
	int plusIdx = metric.indexOf("+");

	// A key is taken only from a metric starting with "+"; otherwise the empty key matches nothing
	// and no line is added.
	if (plusIdx == 0){
	   mapKeyStr = metric.substring(1);
	}
      
    // The cast fails for any other test type; the exception is logged and the upload below still
    // happens.
    UCSCsIOModuleTest cTest = (UCSCsIOModuleTest)egTest;
    Hashtable chassisServerModuleDDHash = cTest.chassisIOModuleDDHash;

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
                                  	 
    String serverId = (String)serverDisplay.get(0);
    String model = (String)serverDisplay.get(1);
    String serverPower = (String)serverDisplay.get(2);
    String chassisId = (String)serverDisplay.get(3);
    String switchId = (String)serverDisplay.get(4);
    String revision = (String)serverDisplay.get(5);
    String serial = (String)serverDisplay.get(6);
    String vendor = (String)serverDisplay.get(7);
	   
	// Column order of the display line; it mirrors the list order built in UCSCsIOModuleTest.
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
	 
	// Upload happens on every call, whether or not a line was written.
	try{
		uploadStatus = uploadResults(sessionName, entityName, startTime, endTime, uploadDate, metric, timeZone, filePath, fileName);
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
