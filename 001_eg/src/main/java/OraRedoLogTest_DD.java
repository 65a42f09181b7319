import java.util.ArrayList;

public class OraRedoLogTest_DD extends EgTest_DD 
{
  	//flag to handle the failure of uploadResults
	boolean uploadStatus = false;

	public OraRedoLogTest_DD(String entity) {
		super(entity);
	}

	public void Log_space_waits_dd(String emrEntity, String emrReportingName, String tid, 
                                    String loginID, String profileID, String tzOffset, String mkey, String repGrp, String msgGrp, String eTimestamp, EgTest eTest) 
	{
	  OraRedoLogTest oraTest = (OraRedoLogTest)eTest;

	  ArrayList data = oraTest.waitList;
	  // If no sessions were waiting on log buffer space, nothing is uploaded.
	  if(data == null || data.size() == 0) return;

	  int max = data.size();
	  for(int j=0; j<max; j++) {		  
		  addLine((String)data.get(j));
	  }

	  try{			  	    
	    // A failed upload is only recorded in uploadStatus and not acted on, and exceptions are
	    // logged instead of being rethrown.
	    uploadStatus = uploadResults( emrEntity, emrReportingName, loginID,  profileID,  tzOffset, mkey, repGrp,msgGrp,eTimestamp);
	  if(uploadStatus == false) {	        
	  }
	  }catch(Exception e){
	    logToErrorFile("Error", "Exception while uploading");
	  }
	}
	
}
