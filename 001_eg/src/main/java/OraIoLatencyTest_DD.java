/*
 * Supplies the detailed-diagnosis rows for the I/O latency test: it reads the row strings that
 * OraIoLatencyTest stored in ddHash for one function, adds each one as a line and then uploads the
 * result.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraIoLatencyTest_DD extends EgTest_DD {
    
    boolean uploadStatus = false;
    private OraIoLatencyTest obj = null;

	
    public OraIoLatencyTest_DD(String testName) {
	super(testName);
    }
    
   
    public void Avg_io_latency_dd(String methodName , String measureName , String targetHost ,String reportingName ,String portNo,String siteName , String info, String msmtHost, String msmtTime, String state, EgTest handle){
		try{
			// The handle must be the OraIoLatencyTest instance; a cast failure is caught below,
			// and the upload still runs with no lines added.
			obj = (OraIoLatencyTest)handle;
			 
	    	Hashtable alertlog_info= obj.ddHash ;
	    	int dataSources = 0;
	    	if(alertlog_info != null)
	    		 dataSources = alertlog_info.size();
	    	
	    	String functionName = "";
	    	
	    	if(alertlog_info!= null && dataSources > 0){
	    		
	    		// the function name follows the "+" in the instance value
	    		functionName =info.substring(info.indexOf("+")+1,info.length()).trim();
	    		ArrayList ddValues = (ArrayList)alertlog_info.get(functionName);
	    		int ddCount = 0;
	    		if(ddValues != null)
	    		   ddCount = ddValues.size();
	    		
	    		if(ddValues != null){
	    			for(int i =0; i < ddCount; i++){
	    				String aRawLine = (String)ddValues.get(i);
	    				if(aRawLine != null){
	    					addLine(aRawLine);	
	    				}
	    			}				
	    		}
	    		
	    	}
	    	
	    	}catch(Exception ex){
					logToErrorFile("Error","OraConnectionsTest_DD "+ex.toString());
					ex.printStackTrace();
					
			}		
 
		
		// The upload runs whether or not any lines were added, and its status is not acted on.
		try{
			
		    uploadStatus= uploadResults( methodName , measureName , reportingName , portNo ,siteName,info,msmtHost,msmtTime,state);
		    if(uploadStatus){
		    	
		    }
		    else{
			
		    }
		}catch(Exception e){
		    e.printStackTrace();
		    logToErrorFile("Error","Exception while uploading");
		}
    }

}
