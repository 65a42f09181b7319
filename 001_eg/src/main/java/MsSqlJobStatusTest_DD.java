/*
 * Drill-down handler for the run-count measure of MsSqlJobStatusTest. It takes the job's records
 * from that test's ddHash, turns each one into a line with a readable run date, and uploads them
 * once every line has been added. Nothing is added or uploaded when the map or the job's list is
 * empty.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class MsSqlJobStatusTest_DD extends EgTest_DD {
 public MsSqlJobStatusTest_DD(String testName) {
    super(testName);
    }
  
    /**
     * Result of the last uploadResults call.
     */
    public boolean uploadStatus=false;
    
    public void Number_of_run_times_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest EgObj){
        // Reads the records left by the latest executeQuery; the cast needs EgObj to be a
        // MsSqlJobStatusTest.
        Hashtable ddHash = ((MsSqlJobStatusTest)EgObj).ddHash;
        //The job name is the cause without its first character
        String key = info.substring(1);
        if (ddHash != null && ddHash.size() != 0) {
            ArrayList ddList = (ArrayList)ddHash.get(key);
            if (ddList != null && ddList.size() != 0) {
                for(int i = 0;i < ddList.size();i++) {
                    String ddInfo  = (String)ddList.get(i);
                    // Needs all seven fields built by executeQuery. Empty fields are kept, and
                    // any ";" in the message stays part of the message.
                    String[] fields = ddInfo.split(";", 7);
                    String jobName = fields[0];
                    String status = fields[1];
                    String elapTime = fields[2];
                    String runDate= fields[3];
                    String runTime = fields[4];
                    String server = fields[5];
                    String message = fields[6];
                    Date date = null;
                    String strDate = null;
                    if (runDate != null) {
                        try {
                            // A yyyyMMdd run date becomes MMM dd yyyy. A placeholder such as -5
                            // fails to parse, which leaves strDate null, so the line shows the
                            // text null.
                            date = new SimpleDateFormat("yyyyMMdd").parse(runDate);
                            strDate = new SimpleDateFormat("MMM dd yyyy").format(date);
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //addLine job name, status, elapsed secs, run date, run time, server, message
                    addLine(jobName + fieldSep + status + fieldSep + elapTime + fieldSep + strDate + 
                            fieldSep + runTime + fieldSep + server + fieldSep + message);
                }
                try {
                    // The upload happens once per job, after all of its records have been added.
                    uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,
                    msmtHost,msmtTime,state); 
                    if (uploadStatus) {
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                return;
            }
        }
        else {
            return;
        }
        
    }
}
