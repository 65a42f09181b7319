/*
 * Uploads detailed-diagnosis rows for six task-load measures through one shared private routine.
 * Each public *_dd method passes its arguments straight through, together with a fixed list name.
 * doDD asks the AsAbapTaskLdTest object for the rows stored under that name and under the
 * task-type key taken from info. Each row, a list of String and Double cells, is joined into one
 * separator-delimited line, with Doubles formatted by EgDbInfo, and the collected lines are
 * uploaded once per call. Unlike the syslog uploads, nothing here catches exceptions, so they
 * propagate to the caller.
 */
import java.util.ArrayList;

import com.eg.EgDbInfo;

/*
**
** AsAbapTaskLdTest_DD extends EgTest_DD 
**
*/

public class AsAbapTaskLdTest_DD extends EgTest_DD {

    public AsAbapTaskLdTest_DD(String testName) {
        super(testName);
    }
  
    // function will handle DD data for TASKS
    private void doDD (String testDefID, String hierId,
    					String dataName, String rowID,
    					String colID, String dataType,
    					String key, String nodeName, String nodeType,
    					String master_system, EgTest objTest,
    					String ddName) {
        
        // Parameters are positional: callers pass methodName through state into testDefID through
        // master_system, so key receives the info string and ddName selects the list.
        AsAbapTaskLdTest obj = (AsAbapTaskLdTest)objTest;
        ArrayList row = null;
        EgDbInfo utils = new EgDbInfo("");
        boolean linesAdded = false;


        // Unlike the syslog uploads, a key without a leading "+" is used as it stands; "+X"
        // becomes "X" and "X" stays "X".
        String realKey = new String(key);
        if(key.startsWith("+")) {
            realKey=key.substring(1, key.length());
        }
        
        System.out.println("doDD : " +  ddName  + " : trying to get DD for key "+realKey);
        
        // Returns the rows for one task type under the named list; null or empty means there is
        // nothing to send, and the call ends without uploading.
        ArrayList ddList= obj.getTaskTypeDDLists(realKey, ddName);
        
        if (ddList == null || ddList.size() < 1) {
            System.out.println("doDD : " +  ddName  + " : No dd for key "+realKey);
            return;
        }
        
        System.out.println("doDD : " +  ddName  + " :Got "+ddList.size()+" DD rows");
        
        StringBuffer sb=null;
        
        String ddValue=null;
        Double val=null;
        for (int i = 0; i < ddList.size(); i++) {
            row = (ArrayList)ddList.get(i);

            sb = new StringBuffer();
            // Every cell but the last is followed by fieldSep, so a row of n cells yields n-1
            // separators; for example, ["A", 2.0, "B"] becomes "A", fieldSep, the formatted 2.0,
            // fieldSep, "B".
            for (int j = 0; j < row.size() - 1; j++)
            {
                 Object inObj = row.get(j);
                 // Cells are either Strings, copied as they are, or Doubles, formatted through
                 // EgDbInfo; any other type fails the cast.
                 if (inObj instanceof java.lang.String)
                 {
                     sb.append((String)inObj).append(fieldSep);
                 }
                 else
                 {
                     val = (Double)inObj;
                     ddValue = utils.formatValue(val).toString();
                     sb.append(ddValue).append(fieldSep);
                 }
            }

            // The last cell is appended on its own so that the line has no trailing separator.
            Object inObj = row.get(row.size() - 1);
            if (inObj instanceof java.lang.String)
            {
                sb.append((String)inObj);
            }
            else
            {
                val = (Double)inObj;
                ddValue = utils.formatValue(val).toString();
                sb.append(ddValue);
            }
            addLine(sb.toString());
            linesAdded = true;
            
        }

        // uploadResults gets the original key with its "+", not realKey; its result only decides
        // which message is printed.
        if (linesAdded) {
            if (! uploadResults(testDefID, hierId,
                                rowID, colID, dataType,
                                key, nodeName, nodeType,
                                master_system)) {
                System.out.println("doDD : " +  ddName  + " :"+realKey+" : DD upload failed");
            } else {
                System.out.println("doDD : " +  ddName  + " :"+realKey+" : DD upload succeeded");
            }
        } else {
            System.out.println("doDD : " +  ddName  + " :"+realKey+" : No data to upload");
        }
        
        return;
    }
    
    // Avg_User_Resp_Time
    public void AvgUserRespTime_dd(String methodName, String measureName,
            String targetHost, String reportingName,
            String portNo, String siteName,
            String info, String msmtHost,
            String msmtTime, String state,
            EgTest objTest) {
        // The public methods differ only in the list name they pass, so one info key can yield
        // different rows for each measure.
        doDD(methodName, measureName,
                targetHost, reportingName,
				portNo, siteName,
				info, msmtHost,
				msmtTime, state,
				objTest, "RESPTI_DD");
        return;
    }

    // WPwaitTime
    public void WPwaitTime_dd(String methodName, String measureName,
            String targetHost, String reportingName,
            String portNo, String siteName,
            String info, String msmtHost,
            String msmtTime, String state,
            EgTest objTest) {
        doDD(methodName, measureName,
                targetHost, reportingName,
				portNo, siteName,
				info, msmtHost,
				msmtTime, state,
				objTest, "QUEUETI_DD");
        return;
    }


    // DBReqTime
    public void DBReqTime_dd(String methodName, String measureName,
                                    String targetHost, String reportingName,
                                    String portNo, String siteName,
                                    String info, String msmtHost,
                                    String msmtTime, String state,
                                    EgTest objTest) {
        
        doDD(methodName, measureName,
                targetHost, reportingName,
				portNo, siteName,
				info, msmtHost,
				msmtTime, state,
				objTest, "DBREQTIME_DD");
        return;
    }
    
    
    // ExtSessMem
    public void ExtSessMem_dd(String methodName, String measureName,
                        String targetHost, String reportingName,
                        String portNo, String siteName,
                        String info, String msmtHost,
                        String msmtTime, String state,
                        EgTest objTest) {
        doDD(methodName, measureName,
                targetHost, reportingName,
				portNo, siteName,
				info, msmtHost,
				msmtTime, state,
				objTest, "MEMORY_DD");
        return;
    }
    
    
    // MaxRespTime
    public void MaxRespTime_dd(String methodName, String measureName,
            String targetHost, String reportingName,
            String portNo, String siteName,
            String info, String msmtHost,
            String msmtTime, String state,
            EgTest objTest) {
        doDD(methodName, measureName,
                targetHost, reportingName,
				portNo, siteName,
				info, msmtHost,
				msmtTime, state,
				objTest, "STEP_RESPTI_DD");
        return;
    }
    
    
    // NewInvocations
    public void NewInvocations_dd(String methodName, String measureName,
                                    String targetHost, String reportingName,
                                    String portNo, String siteName,
                                    String info, String msmtHost,
                                    String msmtTime, String state,
                                    EgTest objTest) {
        doDD(methodName, measureName,
                targetHost, reportingName,
				portNo, siteName,
				info, msmtHost,
				msmtTime, state,
				objTest, "NEW_TRANS_DD");
        return;
    }
    
    
}
