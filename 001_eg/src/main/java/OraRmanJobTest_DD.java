/*
 * Publishes the detail lines gathered by an OraRmanJobTest, one method per job category
 * (completed, failed, running, running or completed with errors or warnings, over time limit).
 * Each method casts the passed test object, reads that category's list of detail lines, and adds
 * every non-null line with addLine. It then calls uploadResults with its own parameters, leaving
 * out targetHost. Each stage catches and logs its own exceptions, so the upload still runs after a
 * failed collection. The test object must have filled its lists before these methods are called,
 * and the fields obj and uploadStatus are overwritten by each call.
 */
import java.util.ArrayList;

public class OraRmanJobTest_DD extends EgTest_DD {

	/**
	 * Receives the result of the most recent uploadResults call from whichever method ran last.
	 */
	boolean uploadStatus = false;
	/**
	 * Reassigned from the testObject argument at the start of every method, so it refers to the
	 * test object passed most recently.
	 */
	private OraRmanJobTest obj = null;

	/**
	 * The argument string is handed unchanged to EgTest_DD.
	 */
	public OraRmanJobTest_DD(String args) {

		super(args);

	}

	/**
	 * Reports the completed-jobs list. targetHost is accepted for a uniform signature but is not
	 * passed to uploadResults.
	 */
	public void Completed_jobs_dd(String methodName, String measureName , String targetHost,
			String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime , String state, EgTest testObject) {

		String line = "";
		try {
			// If testObject is not an OraRmanJobTest this throws ClassCastException, which the
			// catch below logs before the upload step still runs.
			obj = (OraRmanJobTest)testObject;
			ArrayList completedJobDDList=obj.compledtedJobDDList;
			int size=0;
			// A null list leaves size at 0, so no lines are added but uploadResults is still
			// called with an empty detail set.
			if(completedJobDDList!=null)
				size=completedJobDDList.size();
			for (int i=0;i<size; i++) {
				line=(String)completedJobDDList.get(i);
				// Null entries are skipped; a non-String entry throws ClassCastException, which
				// ends the loop with the earlier lines already added.
				if(line !=null)
					addLine(line);
			}// end of for
		} catch(Exception e) {
			logToErrorFile("Error","OraRmanJobTest_DD " +e.toString());
			e.printStackTrace();
		}//end of try - catch

		try {
				// Sends whatever lines were added before any exception above; the parameters keep
				// their order, minus targetHost and testObject.
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus){
			}
		} catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}

	}//end of dd method


	public void Failed_jobs_dd(String methodName, String measureName , String targetHost,
			String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime , String state, EgTest testObject) {

		String line = "";
		try {
			obj = (OraRmanJobTest)testObject;
			// Same steps as Completed_jobs_dd, taking the failed-job lines from the test object.
			ArrayList failedJobDDList=obj.failedJobDDList;
			
			int size=0;
			if(failedJobDDList!=null)
				size=failedJobDDList.size();

			for (int i=0;i<size; i++) {
				line=(String)failedJobDDList.get(i);
				if(line != null)
				addLine(line);
			} //end of for
		} catch(Exception e) {
			logToErrorFile("Error","OraRmanJobTest_DD " +e.toString());
			e.printStackTrace();
		}//end of try-catch

		try {
				// Upload exceptions are caught here, so none reaches the caller.
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,siteName, info, msmtHost, msmtTime, state);
                		if(uploadStatus){
                }
        }  catch(Exception e){
		     e.printStackTrace();
             logToErrorFile("Error","Exception while uploading");
		}

	}//end of dd method

	public void Running_jobs_dd(String methodName, String measureName , String targetHost,
			String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime , String state, EgTest testObject) {

		String line = "";
		try {
			obj = (OraRmanJobTest)testObject;
			// Same steps as Completed_jobs_dd, taking the running-job lines.
			ArrayList runningJobDDList=obj.runningJobDDList;
			
			int size=0;
			if(runningJobDDList!=null)
				 size=runningJobDDList.size();
			for (int i=0;i<size; i++) {
				line=(String)runningJobDDList.get(i);
				if(line != null)
				addLine(line);
			} //end of for
		} catch(Exception e) {
			logToErrorFile("Error","OraRmanJobTest_DD " +e.toString());
			e.printStackTrace();
		}//end of try-catch

		try {
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus){
			}
		} catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}

	}//end of dd method


	public void Running_with_error_jobs_dd(String methodName, String measureName , String targetHost,
			String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime , String state, EgTest testObject) {

		String line = "";
		try {
			obj = (OraRmanJobTest)testObject;
			// Same steps as Completed_jobs_dd, taking the lines for running jobs with errors.
			ArrayList runErrorJobDDList=obj.runErrorJobDDList;
			
			int size=0;
			if(runErrorJobDDList!=null)
				size=runErrorJobDDList.size();
			for (int i=0;i<size; i++) {
				line=(String)runErrorJobDDList.get(i);
				if(line != null)
				addLine(line);
			} //end of for
		} catch(Exception e) {
			logToErrorFile("Error","OraRmanJobTest_DD " +e.toString());
			e.printStackTrace();
		}//end of try-catch

		try {
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus){
			}
		} catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}

	}

	public void Running_with_warning_job_dd(String methodName, String measureName , String targetHost,
			String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime , String state, EgTest testObject) {

		String line="";
		try{
			obj = (OraRmanJobTest)testObject;
			// Same steps as Completed_jobs_dd, taking the lines for running jobs with warnings.
			ArrayList runWarnJobDDList=obj.runWarnJobDDList;
			int size=0;
			if(runWarnJobDDList!=null)
				size=runWarnJobDDList.size();
		
			for(int i=0;i<size;i++){
				line=(String)runWarnJobDDList.get(i);
				if(line!=null)
					addLine(line);
			}//end of for loop
		} catch (Exception e){
			logToErrorFile("Error","OraRmanJobTest_DD "+e.toString());
			e.printStackTrace();
		}//end of try-catch
		try{
			uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,
					msmtTime,state);
			if(uploadStatus){
			}
		}//end of try
		catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}//end of catch
	}// end of running warning job dd

	public void Completed_with_error_job_dd(String methodName, String measureName , String targetHost,
			String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime , String state, EgTest testObject) {

		String line="";
		try{
	        obj = (OraRmanJobTest)testObject;
	        // Same steps as Completed_jobs_dd, taking the lines for completed jobs with errors.
	        ArrayList completeErrorJobDDList=obj.completeErrorJobDDList;
			
			int size=0;
			if(completeErrorJobDDList!=null)
				size=completeErrorJobDDList.size();
			for(int i=0;i<size;i++){
				line=(String)completeErrorJobDDList.get(i);
				if(line != null)
					addLine(line);
			}//end of for loop
		}// end of try
		catch (Exception e){
			logToErrorFile("Error","OraRmanJobTest_DD "+e.toString());
			e.printStackTrace();
		}//end of try-catch
		try{
			uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,
					msmtTime,state);
			if(uploadStatus){
			}
		}//end of try
		catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}//end of catch
	}//end of completed with error job dd

	public void Completed_withwarningjob_dd(String methodName, String measureName , String targetHost,
			String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime , String state, EgTest testObject) {

		String line="";
		try{
			obj = (OraRmanJobTest)testObject;
			// Same steps as Completed_jobs_dd, taking the lines for completed jobs with warnings.
			ArrayList completeWarnJobDDList=obj.completeWarnJobDDList;
			
			int size=0;
			if(completeWarnJobDDList!=null)
				size=completeWarnJobDDList.size();
			
			for(int i=0;i<size;i++){
				line=(String)completeWarnJobDDList.get(i);
				if(line != null)
					addLine(line);
			}//end of for loop
		}// end of try
		catch (Exception e){
			logToErrorFile("Error","OraRmanJobTest_DD "+e.toString());
			e.printStackTrace();
		}//end of try-catch
		try{
			uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,
					msmtTime,state);
			if(uploadStatus){
			}
		}//end of try
		catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}//end of catch
	}// end of method

	public void Exceeded_time_limit_jobs_dd(String methodName, String measureName , String targetHost,
			String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime , String state, EgTest testObject) {

		String line="";
		try{
			obj = (OraRmanJobTest)testObject;
			// Same steps as Completed_jobs_dd, taking the lines for jobs over their time limit.
			ArrayList exceededDDList=obj.exceededDDList;
			
			
			int size=0;
			if(exceededDDList!=null)
				size=exceededDDList.size();
		
			for(int i=0;i<size;i++){
				line=(String)exceededDDList.get(i);
				if(line != null)
					addLine(line);
			}//end of for loop
		} //end of try
		catch (Exception e){
			logToErrorFile("Error","OraRmanJobTest_DD "+e.toString());
			e.printStackTrace();
		}//end of try-catch
		try{
			uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,
					msmtTime,state);
			if(uploadStatus){
			}
		}//end of try
		catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}//end of catch
	} //end of data Collection

}
