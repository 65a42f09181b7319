/*
 * Supplies the detailed diagnosis for the three task measures of SiebelTaskStsTest. Each method
 * casts the test object and picks Runningdd, Completedd or Errordd. It strips a leading "+" from
 * info to get the group and adds each non-empty detail line of that group with addLine. It then
 * calls uploadResults. An empty table ends the method with no upload; a missing group still
 * uploads with no lines.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SiebelTaskStsTest_DD extends  EgTest_DD{
    boolean uploadStatus  = false;
    /**
     * Holds the test object passed to the most recent call of any of the three methods.
     */
    private SiebelTaskStsTest obj = null;
    
    public SiebelTaskStsTest_DD(String args) {
        super(args);
		System.out.println("SiebelTaskStsTest_DD");
    }
    
    /**
     * Lists the detail lines of the tasks that newly started in the group named by info, then
     * uploads them.
     */
    public void No_of_running_task_dd(String methodName,String measureName,String targetHost,String reportingName,
		    String portNo,String siteName,String info,String msmtHost,String msmtTime,
			String state,EgTest tobj){
        

		int num = 0;
		try {
			obj = (SiebelTaskStsTest) tobj;
			Hashtable hash = obj.Runningdd;

			// Returning inside the try also skips the upload below.
			if (hash == null || hash.size() == 0)
				return;
			String rdd = "";
			if (hash != null)
				num = hash.size();

			if (hash != null && num > 0) {

				ArrayList runthlist = new ArrayList();
				String temp = new String(info);

				// A leading "+" is stripped so that info matches the group key used in Runningdd.
				if (info.startsWith("+")) {

					temp = info.substring(1, info.length());
				}

				// A group with no entry gives null and size 0, so no line is added but the upload
				// still runs.
				runthlist = (ArrayList) hash.get(temp);

				int size = 0;
				if (runthlist != null)
					size = runthlist.size();

				for (int k = 0; k < size; k++) {

					rdd = (String) runthlist.get(k);

					if (rdd == null || rdd.length() <= 0) {
						continue;
					} else {
						addLine(rdd);
					}
				}

			}

		} catch (Exception e) {
		    // Errors here, a failed cast included, are logged, and the upload is still attempted.
		    logToErrorFile("Error","SiebelTaskStsTest_DD "+e.toString());
			e.printStackTrace();
		}

		try {
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,
            				msmtTime,state);
            if(uploadStatus){
                
            } else{
                // Upload exceptions are logged rather than thrown; a false result just ends the
                // method.
                return;
            }
        } catch(Exception e){
            e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
        }
    }
    
	/**
	 * Reads Completedd and otherwise matches the running-task method step for step.
	 */
	public void No_of_completed_task_dd(String methodName,String measureName,String targetHost,String reportingName,
		    String portNo,String siteName,String info,String msmtHost,String msmtTime,
			String state,EgTest tobj){

		int num = 0;
		try {
			obj = (SiebelTaskStsTest) tobj;

			Hashtable hash = obj.Completedd;

			if (hash == null || hash.size() == 0)
				return;

			String cdd = "";

			if (hash != null)
				num = hash.size();

			if (hash != null && num > 0) {

				ArrayList compthlist = new ArrayList();
				String temp = new String(info);

				// info must match the group key stored by SiebelTaskStsTest, the part of the task
				// key before "##".
				if (info.startsWith("+"))
					temp = info.substring(1, info.length());

				compthlist = (ArrayList) hash.get(temp);

				int size = 0;
				if (compthlist != null)
					size = compthlist.size();

				for (int k = 0; k < size; k++) {
					cdd = (String) compthlist.get(k);

					if (cdd == null || cdd.length() <= 0) {
						continue;
					} else {

						addLine(cdd);
					}
				}

			}

		} catch (Exception e) {
	        logToErrorFile("Error","SiebelTaskStsTest_DD "+e.toString());
			e.printStackTrace();
		}

		try {
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,
            				msmtTime,state);
            if(uploadStatus){
                
            } else{
                return;
            }
        } catch(Exception e){
            e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
        }
	}    
	
	/**
	 * Reads Errordd, the groups whose tasks newly exited with error; the steps match the
	 * running-task method.
	 */
	public void No_of_error_task_dd(String methodName,String measureName,String targetHost,String reportingName,
		    String portNo,String siteName,String info,String msmtHost,String msmtTime,
			String state,EgTest tobj){

		int num = 0;
		try {
			obj = (SiebelTaskStsTest) tobj;
			Hashtable hash = obj.Errordd;

			if (hash == null || hash.size() == 0)
				return;

			String edd = "";

			if (hash != null)
				num = hash.size();

			if (hash != null && num > 0) {

				ArrayList errhlist = new ArrayList();
				String temp = new String(info);

				if (info.startsWith("+"))
					temp = info.substring(1, info.length());

				errhlist = (ArrayList) hash.get(temp);

				int size = 0;
				if (errhlist != null)
					size = errhlist.size();

				for (int k = 0; k < size; k++) {
					edd = (String) errhlist.get(k);

					if (edd == null || edd.length() <= 0) {
						continue;
					} else {

						addLine(edd);
					}
				}

			}

		} catch (Exception e) {
	        logToErrorFile("Error","SiebelTaskStsTest_DD "+e.toString());
			e.printStackTrace();
		}

		try {
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,
            				msmtTime,state);
            if(uploadStatus){
                
            } else{
                return;
            }
        } catch(Exception e){
            e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
        }
	}
	    
}
