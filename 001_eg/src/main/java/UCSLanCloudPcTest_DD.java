/*
 * Produces the detail line for one port channel from the seven strings UCSLanCloudPcTest stored in
 * pcDDHash, then uploads the results. The entity name comes from info after a leading "+". The
 * matching list is joined with fieldSep and passed to addLine, and uploadResults then runs in its
 * own try block.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class UCSLanCloudPcTest_DD extends EgTest_DD{

    boolean uploadStatus = false;
    public UCSLanCloudPcTest_DD(String name){
	super(name);
    }
	
    public void Overall_status_dd(String methodName, String measureName,
	    String targetHost, String reportingName, String portNo,
	    String siteName, String info, String msmtHost,
	    String msmtTime, String state, EgTest eg){

	String serviceName ="";
	try{

	    // When info lacks a leading "+", serviceName stays "" and can only match an entry stored
	    // under an empty name.
	    if(info.startsWith("+")){
		serviceName = info.substring(1);
	    }

	    // A failed cast is caught below, after which the upload step still runs.
	    Hashtable values = ((UCSLanCloudPcTest)eg).pcDDHash;
	
	    // An early return here also skips uploadResults.
	    if(values ==null || values.size() == 0){
		return ;
	    } 

	    if(!values.containsKey(serviceName)){
		return ;
	    }

	    ArrayList valueArr =(ArrayList)values.get(serviceName);
	
	    // The size check protects the seven reads at indexes 0 to 6.
	    if(valueArr == null || valueArr.size() < 7) {
		return ;
	    }

	    String  portId=(String) valueArr.get(0);   
	    String  switchId=(String) valueArr.get(1);
	    String type=(String) valueArr.get(2);
	    String ifType=(String) valueArr.get(3);
	    String transport=(String) valueArr.get(4);
	    String flowCtrlPolicy=(String) valueArr.get(5);
	    String VcName=(String) valueArr.get(6);

	   
	    // The output order matches the stored order, e.g.
	    // "portId|switchId|type|ifType|transport|flowCtrlPolicy|VcName" when fieldSep is "|".
	    String line =  portId + fieldSep + switchId + fieldSep + type + fieldSep + ifType +
		fieldSep + transport + fieldSep + flowCtrlPolicy + fieldSep + VcName;

	    
	    addLine(line);

	}
	catch(Exception e){
	    logToErrorFile("ERROR","UCSLanCloudPcTest_DD",EgInstallInfo.getStackTraceAsString(e));
	    e.printStackTrace();
	}
		  
	try{
	  
	    // Only exceptions are logged here; the stored result is not acted on further.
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
