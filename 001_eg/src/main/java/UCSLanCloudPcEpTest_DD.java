/*
 * Builds one detail line for a port-channel endpoint from the eleven strings UCSLanCloudPcEpTest
 * stored in pcDDHash, then uploads the results. Overall_status_dd takes the entity name from info,
 * finds its list in the test's table, joins the fields with fieldSep and passes the line to
 * addLine. Upload runs in a separate try block after that.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class UCSLanCloudPcEpTest_DD extends EgTest_DD{

    /**
     * Holds the result of the most recent uploadResults call.
     */
    boolean uploadStatus = false;
    public UCSLanCloudPcEpTest_DD(String name){
	super(name);
    }
	
    public void Overall_status_dd(String methodName, String measureName,
	    String targetHost, String reportingName, String portNo,
	    String siteName, String info, String msmtHost,
	    String msmtTime, String state, EgTest eg){

	String serviceName ="";
	try{

	    // The entity name is info without its leading "+", e.g. "+b/c" gives "b/c". Otherwise
	    // serviceName stays "" and only matches an entry stored under an empty name.
	    if(info.startsWith("+")){
		serviceName = info.substring(1);
	    }

	    // The cast assumes eg is the matching test. A ClassCastException lands in the catch below,
	    // and the upload still runs.
	    Hashtable values = ((UCSLanCloudPcEpTest)eg).pcDDHash;
	
	    // These returns leave the method entirely, so uploadResults is skipped when there is no
	    // table, no entry or too few fields.
	    if(values ==null || values.size() == 0){
		return ;
	    } 

	    if(!values.containsKey(serviceName)){
		return ;
	    }

	    ArrayList valueArr =(ArrayList)values.get(serviceName);
	
	    // Fewer than 11 elements would make the get(0) to get(10) calls below fail.
	    if(valueArr == null || valueArr.size() < 11) {
		return ;
	    }

	    String  portId=(String) valueArr.get(0);
	    String slotId =(String) valueArr.get(1);
	    String  switchId=(String) valueArr.get(2);
	    String membership=(String) valueArr.get(3);
	    String type=(String) valueArr.get(4);
	    String ifRole=(String) valueArr.get(5);
	    String ifType=(String) valueArr.get(6);
	    String transport=(String) valueArr.get(7);
	    String epDn=(String) valueArr.get(8);
	    String locale=(String) valueArr.get(9);
	    String Name=(String) valueArr.get(10);
	    
	   
	    // Fields join in the same order they were stored, e.g. with fieldSep "|" the line reads
	    // "portId|slotId|...|Name".
	    String line =  portId + fieldSep + slotId + fieldSep + switchId + fieldSep + membership + fieldSep + 
		type + fieldSep + ifRole + fieldSep + ifType + fieldSep + transport + fieldSep  + epDn + fieldSep + locale + fieldSep + Name ;
	    
	    addLine(line);

	}
	catch(Exception e){
		logToErrorFile("ERROR","UCSLanCloudPcEpTest_DD",EgInstallInfo.getStackTraceAsString(e));
	    	e.printStackTrace();
	}
		  
	try{
	  
	    // uploadResults is reached after addLine succeeds or after the first block throws, but not
	    // after its early returns.
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                                                                                                                             
	    if(!uploadStatus){
                                                                                                                             
	    }
	   }
	   catch(Exception e){
	    e.printStackTrace();
                                                                                                                             
	    logToErrorFile("Error","Exception while uploading");
                                                                                                                             
	  }
    }

}
