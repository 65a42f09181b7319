import java.util.ArrayList;
import java.util.Hashtable;

public class AsAbapStdJobTest_DD extends EgTest_DD {
  
  boolean uploadStatus = false;

  private AsAbapStdJobTest obj = null;
  public AsAbapStdJobTest_DD(String testName) {
	  super (testName);
  }

  //this function will handle upload of the DD data	
  public void Status_dd(String methodName, String measureName, String targetHost,
                              String reportingName, String portNo, String siteName,
                              String info, String msmtHost, String msmtTime,
                              String state, EgTest objTest) {

    // The caller must pass an AsAbapStdJobTest, otherwise the cast throws and the upload still
    // runs with no new lines.
    try {
    	//get the job status table 
      obj = (AsAbapStdJobTest) objTest;

      Hashtable statusTbl =obj.getStatusTbl();
      
      // A null or empty status table ends the call before the upload step, so nothing is uploaded
      // for this key.
      if ((statusTbl == null) || statusTbl.isEmpty() || statusTbl.size()==0) 
    	  return;
      
      // If the key lacks a leading "+", realKey stays empty and the lookup uses "" as the key.
      String realKey="";
      if(info.startsWith("+")) {
              realKey=info.substring(1, info.length());
     }
     
      //get the lines for this key and add them to the lines to be uploaded later
      
      ArrayList jobNamesList= (ArrayList)statusTbl.get(realKey);
      // No job lines for this key also returns before the upload, unlike an exception, which still
      // falls through to it.
      if ((jobNamesList == null) ||  (jobNamesList.size() < 1)){
    	  return;
      }
      
      //has all the lines to add
      for(int i =0; i<jobNamesList.size(); i++)
      {
    	  addLine((String) jobNamesList.get(i));	
      }   

    } catch (Exception ex) {
      logToErrorFile("Error", this.getClass().getName() + " " + ex.toString());
      ex.printStackTrace();
    }

    // Uploads the lines queued by addLine; uploadStatus keeps the result of the last call made on
    // this instance.
    try {
    	//upload this DD before exiting
      uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,siteName, info, msmtHost, msmtTime, state);

      if (uploadStatus) {
      }
    } catch (Exception e) {
      e.printStackTrace();
      logToErrorFile("Error", this.getClass().getName() +
                                    "    Exception while uploading");
      return;
    }
  }
  //this function will handle upload of the DD data	
  public void prevstatus_dd(String methodName, String measureName, String targetHost,
                            String reportingName, String portNo, String siteName,
                            String info, String msmtHost, String msmtTime,
                            String state, EgTest objTest) {

    // Same flow as Status_dd, but it reads the previous job status table instead of the current
    // one.
    try {
    	//get the previous job status table 
      obj = (AsAbapStdJobTest) objTest;

      Hashtable prevStatusTbl =obj.getPrevStatusTbl();
      
      if ((prevStatusTbl == null) || prevStatusTbl.isEmpty() || prevStatusTbl.size()==0) 
    	  return;
      
      String realKey="";
      if(info.startsWith("+")) {
              realKey=info.substring(1, info.length());
     }
     
      //get the lines for this key and add them to the lines to be uploaded later
      
      ArrayList jobNamesList= (ArrayList)prevStatusTbl.get(realKey);
      if ((jobNamesList == null) ||  (jobNamesList.size() < 1)){
    	  return;
      }
      
      //has all the lines to add
      for(int i =0; i<jobNamesList.size(); i++)
      {
    	  addLine((String) jobNamesList.get(i));	
      }   

    } catch (Exception ex) {
      logToErrorFile("Error", this.getClass().getName() + " " + ex.toString());
      ex.printStackTrace();
    }

    try {
    	//upload this DD before exiting
      uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,siteName, info, msmtHost, msmtTime, state);

      if (uploadStatus) {
      }
    } catch (Exception e) {
      e.printStackTrace();
      logToErrorFile("Error", this.getClass().getName() +
                                    "    Exception while uploading");
      return;
    }
  }
}
