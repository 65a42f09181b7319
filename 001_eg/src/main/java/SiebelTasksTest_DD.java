/*
 * Serves detailed-diagnosis rows for three task measures. Each method drops one leading '+' from
 * the info column to form a key, casts the passed EgTest to SiebelTasksTest, and reads the list of
 * prepared lines stored under that key in one of its three task tables: running, completed, or
 * completed with error. Every line goes to addLine, then uploadResults sends them with the '+' put
 * back on the key. The three methods differ only in the table they read, and each prints and
 * swallows any exception, so failures never reach the caller.
 */
import java.util.ArrayList;

public class SiebelTasksTest_DD extends EgTest_DD {

  /**
   * Holds the result of the latest uploadResults call made by any of the three methods; it stays
   * false until one of them reaches an upload.
   */
  boolean uploadStatus = false;
       
	public SiebelTasksTest_DD(String testName)
	{
	    super(testName);	   
	   
	}
	
	/* This function is invoked once per info instance.
	 * Corresponding column information is passed as arguments */
	public void No_of_running_tasks_dd( String methodName,
                           	  		   String measureName,
                                               String targetHost,
                                               String reportingName,
                                               String portNo,
                                               String siteName,
                                               String    info,
                                               String msmtHost,
                                               String  msmtTime,        
                                               String state,
                                               EgTest egtest)
	{
		String colName = "";
		// Example: info '+Task42' and 'Task42' both give the key 'Task42'; only one leading '+' is
		// removed.
		if (info.startsWith("+")) {
            colName = info.substring(1);
        } else {
            colName = info;
        }
		 try {
	  // If the caller passes an EgTest that is not a SiebelTasksTest, this throws
	  // ClassCastException, which the catch below prints.
	  SiebelTasksTest oraObj = (SiebelTasksTest)egtest;
	  
	  
	  // A null or empty table means nothing was collected, so no lines are added and nothing is
	  // uploaded.
	  if (oraObj.ht_RunningTasks != null && oraObj.ht_RunningTasks.size() > 0) {
          ArrayList ht = (ArrayList)oraObj.ht_RunningTasks.get(colName);
          // With no entry for this key the upload is skipped, but an empty list still leads to an
          // upload with no lines.
          if (ht == null) return;
      	for (int i=0; i < ht.size(); i++)
    		addLine((String)ht.get(i)); // always add data line to data table
		
		// The info name is always sent as '+' plus the key, whatever form the incoming info had.
		this.uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, "+" + colName, msmtHost, msmtTime, state);
	    
	 
	    if (this.uploadStatus)
	      return;
	  }
       }
	 
	  catch (Exception e) {
      e.printStackTrace();
    }
	 
	    
	

} //close the method
	
	/**
	 * Same steps as No_of_running_tasks_dd, but reads the completed-task table.
	 */
	public void No_of_completed_tasks_dd( String methodName,
             String measureName,
             String targetHost,
             String reportingName,
             String portNo,
             String siteName,
             String    info,
             String msmtHost,
             String  msmtTime,        
             String state,
             EgTest egtest)
{
String colName = "";
if (info.startsWith("+")) {
 colName = info.substring(1);
} else {
 colName = info;
}
try {
SiebelTasksTest oraObj = (SiebelTasksTest)egtest;
if (oraObj.ht_CompletedTasks != null && oraObj.ht_CompletedTasks.size() > 0) {
    ArrayList ht = (ArrayList)oraObj.ht_CompletedTasks.get(colName);
    if (ht == null) return;
	for (int i=0; i < ht.size(); i++)
		addLine((String)ht.get(i)); // always add data line to data table

	this.uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, "+" + colName, msmtHost, msmtTime, state);
	
	
 if (this.uploadStatus)
   return;	
}
}

catch (Exception e) {
e.printStackTrace();
}




} //close the method

	/**
	 * Same steps as No_of_running_tasks_dd, but reads the table of tasks that completed with
	 * errors.
	 */
	public void No_of_errorcompleted_tasks_dd( String methodName,
             String measureName,
             String targetHost,
             String reportingName,
             String portNo,
             String siteName,
             String    info,
             String msmtHost,
             String  msmtTime,        
             String state,
             EgTest egtest)
{
String colName = "";
if (info.startsWith("+")) {
 colName = info.substring(1);
} else {
 colName = info;
}
try {
SiebelTasksTest oraObj = (SiebelTasksTest)egtest;
if (oraObj.ht_CompletedErrorTasks != null && oraObj.ht_CompletedErrorTasks.size() > 0) {
    ArrayList ht = (ArrayList)oraObj.ht_CompletedErrorTasks.get(colName);
    if (ht == null) return;
	for (int i=0; i < ht.size(); i++)
		addLine((String)ht.get(i)); // always add data line to data table

	this.uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, "+" + colName, msmtHost, msmtTime, state);
 if (this.uploadStatus)
   return;	
}
}

catch (Exception e) {
e.printStackTrace();
}




} //close the method

}
