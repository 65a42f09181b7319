/*
 * Turns the job tables held by a CronLogTest into detail rows and uploads them, with one method
 * per table: failed, running, successful and pending jobs. Each method walks its Hashtable of
 * script name to a list of job fields, fills blank fields with "-" or a status word, and adds one
 * row per script through addLine. It then calls uploadResults with the caller's measurement
 * details. All four methods write the shared uploadStatus field, so it holds the result of
 * whichever upload ran last. The test argument must be a CronLogTest, since each method casts it
 * before reading its table.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class CronLogTest_DD extends EgTest_DD{
	
	
	/**
		constructor for CronLogTest_DD
		@param	testname
	*/
	public CronLogTest_DD(String testname){
		super(testname);
    }
	
	/**
	 * Holds the result of the most recent uploadResults call made by any method of this object;
	 * each method overwrites it.
	 */
	boolean uploadStatus = false;
	
	/**
	 * Builds one row per failed-job entry. The row fields, in order, are submitting user,
	 * receiving machine, script name, process id, status and finish time, joined with fieldSep.
	 * targetHost is accepted but not passed to the upload.
	 */
	public void  Failed_jobs_dd (String methodName,
			String measureName,
		    String targetHost, 
		    String reportingName,
		    String portNo,
		    String siteName,
		    String info,
		    String msmtHost,
		    String msmtTime,
		    String state,
		    EgTest test){
		try {
			CronLogTest t = (CronLogTest)test;
			Hashtable htFailedJobsDD = t.failedJobsDD;
			
			
			// Hashtable keys come back in no fixed order, so the row order can differ between
			// calls with the same data.
			Iterator it  = htFailedJobsDD.keySet().iterator();
			
			while(it.hasNext()) {
				String scriptName = (String)it.next();
				System.out.println(" scriptName htFailedJobsDD : "+ scriptName);
				ArrayList al = (ArrayList)htFailedJobsDD.get(scriptName);
				
				String submittedUser = null;
				String machineReceived = null;
  				String pid = null;
				String processFinishTime ="";
				String errorDayOfMonth = null;
	
				// Five entries are read by position: user, machine, pid, errorDayOfMonth and
				// finish time. A shorter list throws, and the catch below ends the loop. A null or
				// empty list returns from the whole method at once, so neither the remaining
				// scripts nor the upload are handled.
				if(al!=null && al.size() >=1){
					submittedUser = (String)al.get(0);
					machineReceived = (String)al.get(1);
					pid = (String)al.get(2);
					errorDayOfMonth = (String)al.get(3);
					processFinishTime = (String)al.get(4); 
					
				} else {
					return;
				}
	
				if(submittedUser == null || submittedUser.equals("")) {
					submittedUser = "-";
				}
				
				if(machineReceived == null || machineReceived.equals("")) {
					machineReceived = "-";
				}
				
				if(errorDayOfMonth == null || errorDayOfMonth.equals("")) {
					errorDayOfMonth = "-";
				}
				
				if(pid == null || pid.equals(""))
					pid = "-";
					
				if(processFinishTime == null || processFinishTime.equals(""))
					processFinishTime = "-";
					
				
				// A positive value becomes the word Failed, while zero or a negative number stays
				// as written: "2" gives Failed and "0" stays "0". A blank value was set to "-"
				// above, which parseInt rejects. That exception jumps to the catch, so no row is
				// added for this script or any later one, and the upload still runs.
				if(Integer.parseInt(errorDayOfMonth) > 0) {
					errorDayOfMonth = "Failed";
				}
				
				
				
	
				// Example row with fieldSep shown as |: user|host|script|pid|Failed|time, where a
				// missing field reads "-".
				addLine(  submittedUser
					+ fieldSep
					+ machineReceived
					+ fieldSep
					+ scriptName
					+ fieldSep
					+ pid
					+ fieldSep
					+ errorDayOfMonth
					+ fieldSep
					+ processFinishTime
				);
				
				
				
				
				}
		} catch(Exception e) {
			// The failure is only printed, and control falls through so the rows already added are
			// still uploaded.
			e.printStackTrace();
		}
		
		try {
			// Sends the rows collected by addLine together with the measurement details; a thrown
			// exception is written to the error file rather than passed to the caller.
			uploadStatus = uploadResults( methodName,
				measureName,
	    reportingName,
	    portNo,
	    siteName,
	    info,
	    msmtHost,
	    msmtTime,
	    state
			);
			if(uploadStatus){
			}
			else{
			}
		}catch(Exception e){
                String errString = "Exception while uploading CronLogTest_DD";
                logToErrorFile("Error",errString);
        }
	}
	
	
	
	
	/**
	 * Same flow as Failed_jobs_dd, over the running-jobs table, except that no number is parsed: a
	 * blank status field becomes Running and any other value is kept as is.
	 */
	public void  Outstanding_jobs_dd (String methodName,
			String measureName,
		    String targetHost, 
		    String reportingName,
		    String portNo,
		    String siteName,
		    String info,
		    String msmtHost,
		    String msmtTime,
		    String state,
		    EgTest test){
		try {
			CronLogTest t = (CronLogTest)test;
			Hashtable htOutstandingJobsDD = t.runningJobsDD;
			
			Iterator it  = htOutstandingJobsDD.keySet().iterator();
			
			while(it.hasNext()) {
				String scriptName = (String)it.next();
				ArrayList al = (ArrayList)htOutstandingJobsDD.get(scriptName);
				
				String submittedUser = null;
				String machineReceived = null;
  				String pid = null;
				String processFinishTime ="";
				String errorDayOfMonth = null;
	
				if(al!=null && al.size() >=1){
					submittedUser = (String)al.get(0);
					machineReceived = (String)al.get(1);
					pid = (String)al.get(2);
					errorDayOfMonth = (String)al.get(3);
					processFinishTime = (String)al.get(4); 
					
				} else {
					return;
				}
	
				if(submittedUser == null || submittedUser.equals("")) {
					submittedUser = "-";
				}
				
				if(machineReceived == null || machineReceived.equals("")) {
					machineReceived = "-";
				}
				
				if(errorDayOfMonth == null || errorDayOfMonth.equals("")) {
					errorDayOfMonth = "Running";
				}
				
				if(pid == null || pid.equals(""))
					pid = "-";
					
				if(processFinishTime == null || processFinishTime.equals(""))
					processFinishTime = "-";
					
			  
				
				
	
				addLine(  submittedUser
					+ fieldSep
					+ machineReceived
					+ fieldSep
					+ scriptName
					+ fieldSep
					+ pid
					+ fieldSep
					+ errorDayOfMonth
					+ fieldSep
					+ processFinishTime
				);
				
				
				
				
				}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			uploadStatus = uploadResults( methodName,
				measureName,
	    reportingName,
	    portNo,
	    siteName,
	    info,
	    msmtHost,
	    msmtTime,
	    state
			);
			if(uploadStatus){
			}
			else{
			}
		}catch(Exception e){
                String errString = "Exception while uploading objLinuxCronLogTest_DD";
                logToErrorFile("Error",errString);
        }
	}
	
	
	
	/**
	 * Same flow over the successful-jobs table; here only a status of exactly zero is turned into
	 * Success.
	 */
	public void  Completed_jobs_dd (String methodName,
			String measureName,
		    String targetHost, 
		    String reportingName,
		    String portNo,
		    String siteName,
		    String info,
		    String msmtHost,
		    String msmtTime,
		    String state,
		    EgTest test){
		try {
			CronLogTest t = (CronLogTest)test;
			Hashtable htCompletedJobsDD = t.successJobsDD;
			
			Iterator it  = htCompletedJobsDD.keySet().iterator();
			
			while(it.hasNext()) {
				String scriptName = (String)it.next();
				ArrayList al = (ArrayList)htCompletedJobsDD.get(scriptName);
				
				String submittedUser = null;
				String machineReceived = null;
  				String pid = null;
				String processFinishTime ="";
				String errorDayOfMonth = null;
	
				if(al!=null && al.size() >=1){
					submittedUser = (String)al.get(0);
					machineReceived = (String)al.get(1);
					pid = (String)al.get(2);
					errorDayOfMonth = (String)al.get(3);
					processFinishTime = (String)al.get(4); 
					
				} else {
					return;
				}
	
				if(submittedUser == null || submittedUser.equals("")) {
					submittedUser = "-";
				}
				
				if(machineReceived == null || machineReceived.equals("")) {
					machineReceived = "-";
				}
				
				if(errorDayOfMonth == null || errorDayOfMonth.equals("")) {
					errorDayOfMonth = "-";
				}
				
				if(pid == null || pid.equals(""))
					pid = "-";
					
				if(processFinishTime == null || processFinishTime.equals(""))
					processFinishTime = "-";
					
				
				// Example: "0" becomes Success and "1" stays "1". A blank value, set to "-" above,
				// makes parseInt throw and ends the loop as in Failed_jobs_dd.
				if(Integer.parseInt(errorDayOfMonth) == 0) {
					errorDayOfMonth = "Success";
				}
				
				
				
	
				addLine(  submittedUser
					+ fieldSep
					+ machineReceived
					+ fieldSep
					+ scriptName
					+ fieldSep
					+ pid
					+ fieldSep
					+ errorDayOfMonth
					+ fieldSep
					+ processFinishTime
				);
				
				
				
				
				}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			uploadStatus = uploadResults( methodName,
				measureName,
	    reportingName,
	    portNo,
	    siteName,
	    info,
	    msmtHost,
	    msmtTime,
	    state
			);
			if(uploadStatus){
			}
			else{
			}
		}catch(Exception e){
                String errString = "Exception while uploading objLinuxCronLogTest_DD";
                logToErrorFile("Error",errString);
        }
	}
	/**
	 * Same flow over the pending-jobs table; a blank status becomes Pending and nothing is parsed.
	 */
	public void  Pending_jobs_count_dd (String methodName,
			String measureName,
		    String targetHost, 
		    String reportingName,
		    String portNo,
		    String siteName,
		    String info,
		    String msmtHost,
		    String msmtTime,
		    String state,
		    EgTest test){
		try {
			CronLogTest t = (CronLogTest)test;
			Hashtable htPeningJobsDD = t.pendingJobsDD;
			
			Iterator it  = htPeningJobsDD.keySet().iterator();
			String scriptName = "";
			while(it.hasNext()) {
				scriptName = (String)it.next();
				ArrayList al = (ArrayList)htPeningJobsDD.get(scriptName);
				
				String submittedUser = null;
				String machineReceived = null;
  				String pid = null;
				String processFinishTime ="";
				String errorDayOfMonth = null;
	
				if(al!=null && al.size() >=1){
					submittedUser = (String)al.get(0);
					machineReceived = (String)al.get(1);
					pid = (String)al.get(2);
					errorDayOfMonth = (String)al.get(3);
					processFinishTime = (String)al.get(4); 
					
				} else {
					return;
				}
	
				if(submittedUser == null || submittedUser.equals("")) {
					submittedUser = "-";
				}
				
				if(machineReceived == null || machineReceived.equals("")) {
					machineReceived = "-";
				}
				
				if(errorDayOfMonth == null || errorDayOfMonth.equals("")) {
					errorDayOfMonth = "Pending";
				}
				
				if(pid == null || pid.equals(""))
					pid = "-";
					
				if(processFinishTime == null || processFinishTime.equals(""))
					processFinishTime = "-";
					
			  
				
				
	
				addLine(  submittedUser
					+ fieldSep
					+ machineReceived
					+ fieldSep
					+ scriptName
					+ fieldSep
					+ pid
					+ fieldSep
					+ errorDayOfMonth
					+ fieldSep
					+ processFinishTime
				);
				
				
				
				
				}
		} catch(Exception e) {
				// The message is printed along with the stack trace, and the upload below still
				// runs.
				System.out.println("Exception in CronLogTest_DD.Table_count_dd():" + e.toString());
				e.printStackTrace();
		}
		
		try {
			uploadStatus = uploadResults( methodName,
				measureName,
	    reportingName,
	    portNo,
	    siteName,
	    info,
	    msmtHost,
	    msmtTime,
	    state
			);
			if(uploadStatus){
			}
			else{
			}
		}catch(Exception e){
                String errString = "Exception while uploading CronLogTest_DD";
                logToErrorFile("Error",errString);
        }
	}
}
