/*
 * Uploads the session-wait rows that OraRedoLogTest gathered in its last cycle as detailed
 * diagnosis, one line per row, and returns without uploading when the list is null or empty.
 */
import java.util.ArrayList;

public class OraRedoLogTest_DD extends EgTest_DD 
{
  	//flag to handle the failure of uploadResults
	boolean uploadStatus = false;

	public OraRedoLogTest_DD(String entity) {
		super(entity);
	}

	public void Log_space_waits_dd(String methodName, String measureName, String targetHost, 
                                    String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest eTest) 
	{
	  OraRedoLogTest oraTest = (OraRedoLogTest)eTest;

	  ArrayList data = oraTest.waitList;
	  if(data == null || data.size() == 0) return;

	  int max = data.size();
	  for(int j=0; j<max; j++) {		  
		  addLine((String)data.get(j));
	  }

	  try{			  	    
	    // targetHost is not part of the upload. A false status is ignored.
	    uploadStatus = uploadResults( methodName, measureName, reportingName,  portNo,  siteName, info, msmtHost,msmtTime,state);
	  if(uploadStatus == false) {	        
	  }
	  }catch(Exception e){
	    logToErrorFile("Error", "Exception while uploading");
	  }
	}
	
}
