/*
 * Sends the detailed rows behind one per-database long-running-query count: the rows are looked up
 * in the test's ddHash, added line by line, and then uploaded.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class PgLongRunQryTest_DD extends EgTest_DD
{   
    boolean uploadStatus = false;
    /**
     * Holds the test passed in on the latest call. It must be a PgLongRunQryTest, or the cast
     * throws and the error is logged.
     */
    private PgLongRunQryTest longRun = null;
 
    public PgLongRunQryTest_DD(String testName)
    {
        super(testName);
    }

    /**
     * The measure key has one leading character removed to get the database name, which must match
     * the keys of ddHash. An empty info throws and is logged.
     */
    public void Number_of_queries_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test)
    {
        try
        {
            longRun = (PgLongRunQryTest) test;
            String eName = info.substring(1, info.length());
            Hashtable ddHash = longRun.ddHash;
            if (ddHash == null) 
            {
                return;
            }
            // A missing ddHash or no list for the database ends the call silently, without an
            // upload.
            ArrayList list = (ArrayList) ddHash.get(eName);
            if (list == null) 
            {
               return;
            }
            String eVal = null;
            for (int i = 0; i < list.size(); i++) 
            {
               eVal = (String) list.get(i);
               System.out.println((new StringBuffer()).append("[PgLongRunQryTest].Number_of_queries_dd() addLine value ==> ").append(eVal).toString());
               if (eVal != null) 
               {
                  addLine(eVal);
               }
            }
            // Uploads only after every non-null row has been added with addLine. Whatever status
            // is returned, nothing else follows.
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if (uploadStatus)
            {
               return;
            }
        }
        catch (Exception e)
        {
            logToErrorFile("[PgLongRunQryTest].Number_of_queries_dd()", (new StringBuffer()).append("Exception while uploading ").append(e.toString()).toString());
        }
    }          
}
