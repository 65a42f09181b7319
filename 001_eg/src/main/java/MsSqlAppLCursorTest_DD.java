/*
 * Produces detailed-diagnosis output for the cursor-count measure of MsSqlAppLCursorTest.
 * No_of_cursor_dd reads that test's ddhash, selects the rows stored under the program name carried
 * in info, adds each non-empty row through addLine, and then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class MsSqlAppLCursorTest_DD extends EgTest_DD
{
    /**
     * Holds the result of the last uploadResults call; stays unchanged if that call throws.
     */
    boolean uploadStatus = false;

    private MsSqlAppLCursorTest obj = null;

    public MsSqlAppLCursorTest_DD(String testName)
    {
        super(testName);
    }

    public void No_of_cursor_dd(String methodName, String measureName, String targetHost, String reportingName, 
                                String portNo, String siteName, String info, String msmtHost, 
                                String msmtTime, String state, EgTest obj1)
    {
        try
        {
            // A non-matching test type throws here and is caught below, so no rows are added but
            // the upload still runs.
            obj = (MsSqlAppLCursorTest)obj1;
            Hashtable ddhash = obj.ddhash;
            int hash_len = 0;
            if (ddhash != null)
            {
                hash_len = ddhash.size();
            }
            if (ddhash != null && hash_len > 0)
            {
                String hashKey = new String(info);
                // A leading "+" on info is dropped before lookup, so "+SQLCMD" finds rows stored
                // under "SQLCMD".
                if (info.startsWith("+"))
                {
                    hashKey = info.substring(1,info.length());
                }

                ArrayList arraylist = (ArrayList)ddhash.get(hashKey);
                int dd_len = 0;
                if (arraylist != null)
                {
                    dd_len = arraylist.size();
                }

                for  (int i = 0; i < dd_len; i++)
                {
                    String row = (String)arraylist.get(i);
                    if (row != null && row.length() > 0)
                    {
                        addLine(row);
                    }
                }
            }
        } catch (Exception exception)
        {
            logToErrorFile("Error","MssqlAppLongCursorTest_DD_ex " + exception.toString());
            exception.printStackTrace();
        }

        // Runs in its own try, so the upload is attempted even when collecting rows failed.
        try
        {
            uploadStatus = uploadResults(methodName, measureName, reportingName, 
                                         portNo, siteName, info, msmtHost, 
                                         msmtTime, state);
        } catch (Exception exception1)
        {
            exception1.printStackTrace();
            logToErrorFile("Error","Exception while uploading");
        }
    } // end No_of_cursor_dd
} // end class
