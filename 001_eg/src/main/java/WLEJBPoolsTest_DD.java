/*
 * Builds the drill-down table for the EJB pools test by reading the per-component measure strings
 * that WLEJBPoolsTest saved for a given info key. Each string is split into a name and six
 * numbers, which are written out rounded to four places with fieldSep between them. A row is added
 * only when at least one value is positive. The rows are then uploaded through uploadResults.
 * Thread_timeouts_dd shares the same logic by delegating to Waiting_threads_dd.
 */
import java.util.Vector;

/*
* ex: set tabstop=4 shiftwidth=4 expandtab:
*/
public class WLEJBPoolsTest_DD extends EgTest_DD {
    /**
     * Holds the result of the most recent uploadResults call; only Waiting_threads_dd sets it.
     */
    boolean uploadStatus = false;
    public WLEJBPoolsTest_DD(String testName) {
        super(testName);
    }

    //Will be called to do Drill down on "waiting_threads" performance metric
    public void Waiting_threads_dd(String methodName,
                                   String measureName,
                                   String targetHost,
                                   String reportingName,
                                   String portNo,
                                   String siteName,
                                   String info,
                                   String msmtHost,
                                   String msmtTime,
                                   String state, EgTest egTest) {
        // The cast to WLEJBPoolsTest and the getMeasuresForDD call below depend on this type check
        // passing.
        if (!(egTest instanceof WLEJBPoolsTest)) {
            logToErrorFile("Error", "WLEJBPoolTest_DD.Beans_in_use_dd: WLEJBPoolTest_DD is called by a test other than WLEJBPoolTest");
            return;
        }
        // When the test is running in auto mode, no drill-down rows are built or uploaded.
        if (((WLEJBPoolsTest) egTest).isAuto) {
            return; //no auto capture with the DDs
        }
        // Going by the parsing below, each entry is a comma-separated string: a name followed by
        // six numbers, with no comma after the last one.
        Vector measures = ((WLEJBPoolsTest) egTest).getMeasuresForDD(info);

        if (measures == null || measures.size() == 0) {
            return;
        }
        int size = measures.size();
        for (int i = 0; i < size; i++) {
            String ddInfo = (String) measures.get(i);
            // Any entry whose text contains "-1.0" anywhere is skipped entirely, not just that one
            // field.
            if (ddInfo.indexOf("-1.0") > -1) {
                continue; //Ignore if some of the measures are invalid.
            }
            StringBuffer strBuf = new StringBuffer();
            // Only a strictly positive value sets this flag, so zeros and negative markers such as
            // -5 never cause a row to be written.
            boolean nonZeroData = false;
            // The text before the first comma is copied unchanged as the row's first column.
            int index = ddInfo.indexOf(",");
            strBuf.append(ddInfo.substring(0, index));
            strBuf.append(fieldSep);
            ddInfo = ddInfo.substring(index + 1);
            index = ddInfo.indexOf(",");
            double data1 = Double.parseDouble(ddInfo.substring(0, index)); //Total beans access
            if (data1 > 0) {
                nonZeroData = true;
            }
            strBuf.append(round(data1, 4));
            strBuf.append(fieldSep);
            ddInfo = ddInfo.substring(index + 1);
            index = ddInfo.indexOf(",");
            double data2 = Double.parseDouble(ddInfo.substring(0, index)); //Bean misses
            if (data2 > 0) {
                nonZeroData = true;
            }
            strBuf.append(round(data2, 4));
            strBuf.append(fieldSep);
            ddInfo = ddInfo.substring(index + 1);
            index = ddInfo.indexOf(",");
            double data3 = Double.parseDouble(ddInfo.substring(0, index)); //Total beans destroyed
            if (data3 > 0) {
                nonZeroData = true;
            }
            strBuf.append(round(data3, 4));
            strBuf.append(fieldSep);
            ddInfo = ddInfo.substring(index + 1);
            index = ddInfo.indexOf(",");
            double data4 = Double.parseDouble(ddInfo.substring(0, index)); //Beans in use
            if (data4 > 0) {
                nonZeroData = true;
            }
            strBuf.append(round(data4, 4));
            strBuf.append(fieldSep);
            ddInfo = ddInfo.substring(index + 1);
            index = ddInfo.indexOf(",");
            double data5 = Double.parseDouble(ddInfo.substring(0, index)); //Idle beans
            if (data5 > 0) {
                nonZeroData = true;
            }
            strBuf.append(round(data5, 4));
            strBuf.append(fieldSep);
            ddInfo = ddInfo.substring(index + 1);
            // The sixth number has no comma after it, so the whole remaining text is parsed.
            double data6 = Double.parseDouble(ddInfo); //Total cumulative threads timeout
            if (data6 > 0) {
                nonZeroData = true;
            }
            // For example, "poolA,0,0,0,0,0,0" adds no row, while "poolA,4,0,0,2,1,0" adds one
            // because 4 > 0.
            if (nonZeroData) {
                strBuf.append(round(data6, 4));
                addLine(strBuf.toString());
            }
        }
        // The upload runs even when no rows were added, and any exception is logged and printed
        // rather than passed to the caller.
        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
                                         siteName, info, msmtHost, msmtTime, state);
            if (uploadStatus) {
                return;
            } else {
                return;

            }
        } catch (Exception e) {
            logToErrorFile("Error", "WLEJBPoolsTest_DD.Beans_in_use_dd: " + e.toString());
            e.printStackTrace();
        }
    }
    //Will be called to do Drill down on "Thread_timeouts" performance metric
    public void Thread_timeouts_dd(String methodName,
                                   String measureName,
                                   String targetHost,
                                   String reportingName,
                                   String portNo,
                                   String siteName,
                                   String info,
                                   String msmtHost,
                                   String msmtTime,
                                   String state, EgTest egTest) {
        // After the same type check, this delegates to Waiting_threads_dd, so both metrics produce
        // the same table.
        if (!(egTest instanceof WLEJBPoolsTest)) {
            logToErrorFile("Error", "WLEJBPoolsTest_DD.Idle_beans_dd: WLEJBPoolsTest_DD is called by a test other than WLEJBPoolsTest");
            return;
        }
        Waiting_threads_dd(methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, egTest);
    }

} // End of class WLEJBPoolsTest_DD
