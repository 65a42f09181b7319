/*
 * Turns the deadlock detail lines collected by a SybDeadLockTest into output rows and uploads
 * them. No_of_deadlocks_dd splits each "~!~" line back into its 14 fields, rewrites the resolve
 * time, joins the fields with fieldSep and passes the row to addLine. uploadResults is then called
 * even if building the rows threw.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class  SybDeadLockTest_DD extends EgTest_DD {

    /**
     * Holds what the last completed uploadResults call returned.
     */
    boolean uploadStatus = false;
    private  SybDeadLockTest obj = null;

    public SybDeadLockTest_DD(String testName) {
        super(testName);
    }

    public void No_of_deadlocks_dd(String  methodName, String measureName, String targetHost, 
           String reportingName, String portNo, String siteName, String info, String msmtHost,
           String msmtTime, String state, EgTest inst_obj) {

      	try {
      	     // Any other test type throws ClassCastException here; the outer catch logs it, and
      	     // the upload below still runs.
      	     obj = (SybDeadLockTest) inst_obj;
		     ArrayList ddList = obj.ddList;
			      int ddListCount = ddList.size();
     			   if(null != ddList && ddListCount > 0) {
                    String deadLockID = "";
                    String victimKPID = "";
                    String resolveTime = "";
                    String objectDBID = "";
                    String objectName = "";
                    String rowNumber = "";
                    String heldSPID = "";
                    String heldKPID = "";
                    String heldUserName = "";
                    String heldCommand = "";
                    String heldLockType = "";
                    String waitSPID = "";
                    String waitKPID = "";
                    String waitUserName = "";

				    for(int i = 0; i < ddListCount; i++) {
					  String lineStr = (String) ddList.get(i);
			
					  // The line is split on the whole "~!~" sequence, and empty fields are
					  // kept, so each field keeps its position.
					  String[] st = lineStr.split("~!~", -1);
					  int cnt = 0;
					  if(null != st) {
					     cnt = st.length;
					  }
					  // Lines that do not split into exactly 14 fields are skipped without notice,
					  // so a value that itself contains "~!~" drops its whole row.
					  if(cnt != 14) {
					    continue;
					  }
					   deadLockID = st[0];
					   victimKPID = st[1];
					   resolveTime = st[2];
					   objectDBID = st[3];
					   objectName = st[4];
					   rowNumber = st[5];
					   heldSPID = st[6];
					   heldKPID = st[7];
					   heldUserName = st[8];
					   heldCommand = st[9];
					   heldLockType = st[10];
					   waitSPID = st[11];
					   waitKPID = st[12];
					   waitUserName = st[13];
		
					   String resTimeFormatted = "";
					   try {
						     Date nowDate = new Date(); 
						     SimpleDateFormat EgDateFormat = new SimpleDateFormat(
								   "yyyy-MM-dd HH:mm:ss");
					     // Parses text shaped like yyyy-MM-dd HH:mm:ss (parse ignores any text
					     // after the seconds) and rewrites it as month name, day, year and time
					     // with a leading space. If parsing fails, the time field stays empty and
					     // the row is still added.
					     Date dt = EgDateFormat.parse(resolveTime);
						     EgDateFormat = new SimpleDateFormat(" MMM dd, yyyy HH:mm:ss");
					     resTimeFormatted = EgDateFormat.format(dt);
		
					   }catch(Exception e) {
						     System.out.println("ERROR :[" + this.getClass().getName() + "]=>" + e.toString());
					   }

						  addLine(deadLockID +  fieldSep +  victimKPID + fieldSep
						  +  resTimeFormatted + fieldSep +  objectDBID + fieldSep
						  +  objectName +  fieldSep +  rowNumber+  fieldSep
						  +  heldSPID + fieldSep  + heldKPID + fieldSep
						  +  heldUserName +  fieldSep  + heldCommand + fieldSep 
						  +  heldLockType + fieldSep + waitSPID + fieldSep 
                          + waitKPID + fieldSep + waitUserName                      
                            );
				    } // For Loop
			   } // if End
		} catch(Exception e) {
			 logToErrorFile("Error"," SybDeadLockTest_DD " + e.toString());
			 e.printStackTrace();
		}

		// Reached whether or not the detail step failed, so uploadResults is called even when no
		// rows were added.
		try {

		      uploadStatus = uploadResults(
			       methodName, measureName, reportingName, portNo, siteName,
			       info, msmtHost, msmtTime, state);

		} catch(Exception e) {

			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	} 

}
