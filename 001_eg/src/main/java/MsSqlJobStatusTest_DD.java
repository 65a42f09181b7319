import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class MsSqlJobStatusTest_DD extends EgTest_DD {
 public MsSqlJobStatusTest_DD(String egname) {
    super(egname);
    }
  
    public boolean uploadStatus=false;
    
    public void Number_of_run_times_dd(String source,String credential,String DsId,String itemName,String Class,String ClassDetails,String cau,String event,String entity,String EgInstance,EgTest EgObj){
        Hashtable ddHash = ((MsSqlJobStatusTest)EgObj).ddHash;
        //The job name is the cause without its first character
        String key = cau.substring(1);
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
                            // run_date is yyyyMMdd, e.g. 20240315 is shown as Mar 15 2024. If
                            // parsing fails, the line carries "null" as its date.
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
                    uploadStatus = uploadResults(source,credential,itemName,Class,ClassDetails,cau,
                    event,entity,EgInstance); 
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
