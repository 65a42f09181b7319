/*
 * Answers the per-measure callbacks for a RUM group test. Each public method gets the same eleven
 * arguments, casts the supplied test to RUMGrpTest, derives a lookup key from info, and asks that
 * test for availability or rows. The six count callbacks only check availability for a category
 * key and, if it is available, queue one DUMMY line. The two percentage callbacks turn each
 * returned row into one separator-joined line. Lines queued with the inherited addLine are sent by
 * a later uploadResults call in the same method, and its boolean result is stored in the shared
 * uploadStatus field.
 */
import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RUMGrpTest_DD extends EgTest_DD
{

    /**
     * One logger shared by all instances; every message starts with the reportingName in brackets,
     * so entries from several tests writing to the same logger can be told apart.
     */
    private static Logger logger = LoggerFactory.getLogger("RUMLOGGER");

    /**
     * Holds the result of the most recent uploadResults call made by any callback on this
     * instance. Each callback that reaches the upload overwrites it, and it stays false until the
     * first one does.
     */
    boolean uploadStatus = false;

    private static final String myDatePattern = "yyyy-MM-dd HH:mm:ss";

    /**
     * Parser for column 9 of a Percentage_Slow_dd row, read as year-month-day with 24-hour time.
     * Locale.US keeps parsing independent of the host's default locale.
     */
    private static final SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern, java.util.Locale.US);

    /**
     * Output pattern for that column: the same instant rewritten day/month/year, with the time
     * part unchanged. Both formats are static and shared, which is why callers clone them before
     * use.
     */
    private static final SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", java.util.Locale.US);

    public RUMGrpTest_DD(String testName)
    {
        // Passes the test name to EgTest_DD; beyond uploadStatus this class keeps no per-instance
        // state of its own.
        super(testName);
    }

    /**
     * EgTEst Call Back for Page_Requets_dd
     * 
     * @param methodName
     *            java.lang.String
     * @param measureName
     *            java.lang.String
     * @param targetHost
     *            java.lang.String
     * @param reportingName
     *            java.lang.String
     * @param portNo
     *            java.lang.String
     * @param siteName
     *            java.lang.String
     * @param info
     *            java.lang.String
     * @param msmtHost
     *            java.lang.String
     * @param msmtTime
     *            java.lang.String
     * @param state
     *            java.lang.String
     * @param test
     *            EgTest
     */
    public void Page_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
            String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
    {
        // Logs every argument at trace level. The message string is built before the call, so the
        // concatenation cost is paid even when trace output is off.
        logger.trace("[" + reportingName + "][ RUMGrpTest_DD ] methodName=" + methodName + " \t " + "measureName=" + measureName
                + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t "
                + "siteName=" + siteName + " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime
                + " \t " + "state=" + state + " \t ");

        // The cast assumes the framework passes a RUMGrpTest. Any other EgTest throws
        // ClassCastException here, before the try block, so that exception reaches the caller.
        RUMGrpTest rumTest = (RUMGrpTest) test;

        String nInfo = "";

        // When info contains '+' anywhere, only the first character is dropped, so "+shop" yields
        // "shop". With no '+' or a null info, nInfo stays empty and the key becomes just "All:".
        if (info != null && info.length() > 0 && info.indexOf("+") > -1)
        {
            nInfo = info.substring(1);
        }

        try
        {
            // isDDAvailable runs here for the log message and again in the condition below, so it
            // is called twice per callback. The logged value and the branch taken come from
            // separate calls.
            logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] isDDAvailable= " + rumTest.isDDAvailable("All:" + nInfo));
            // The "All:" prefix selects the all-requests category. If nothing is available for it,
            // nothing is queued or uploaded and uploadStatus keeps its earlier value.
            if (rumTest.isDDAvailable("All:" + nInfo))
            {
                logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] DD is available for measure=" + measureName + ", sending dummy");
                // A single placeholder line gives uploadResults something to send once
                // availability is confirmed; this callback queues no row data of its own.
                addLine("DUMMY");
                // Sends whatever addLine has queued, tagged with the method, measure, site, host
                // and time arguments; targetHost is the one argument not forwarded.
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] DD line sent successfully for measure=" + measureName);
            }
        }
        catch (Exception e)
        {
            // Exceptions from the availability check or the upload end here. The message is logged
            // at error level and the full stack only at trace level, so such failures do not reach
            // the framework.
            logger.error("[" + reportingName + "][ RUMGrpTest_DD ] Error occured in Page request DD : " + e.getMessage());
            logger.trace("[" + reportingName + "][ RUMGrpTest_DD ] Error occured in Page request DD : ", e);
        }
    }

    /**
     * EgTest Call Back for Slow_Requests_dd
     * 
     * @param methodName
     *            java.lang.String
     * @param measureName
     *            java.lang.String
     * @param targetHost
     *            java.lang.String
     * @param reportingName
     *            java.lang.String
     * @param portNo
     *            java.lang.String
     * @param siteName
     *            java.lang.String
     * @param info
     *            java.lang.String
     * @param msmtHost
     *            java.lang.String
     * @param msmtTime
     *            java.lang.String
     * @param state
     *            java.lang.String
     * @param test
     *            EgTest
     */
    public void Slow_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
            String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
    {

        logger.trace("[" + reportingName + "][ RUMGrpTest_DD ] methodName=" + methodName + " \t " + "measureName=" + measureName
                + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t "
                + "siteName=" + siteName + " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime
                + " \t " + "state=" + state + " \t ");

        RUMGrpTest rumTest = (RUMGrpTest) test;

        String nInfo = "";

        if (info != null && info.length() > 0 && info.indexOf("+") > -1)
        {
            nInfo = info.substring(1);
        }

        try
        {
            logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] isDDAvailable= " + rumTest.isDDAvailable("Slow:" + nInfo));
            // Same flow as Page_Requests_dd, keyed by the "Slow:" prefix; for info "+shop" the key
            // is "Slow:shop".
            if (rumTest.isDDAvailable("Slow:" + nInfo))
            {
                logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] DD is available for measure=" + measureName + ", sending dummy");
                addLine("DUMMY");
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] DD line sent successfully for measure=" + measureName);
            }
        }
        catch (Exception e)
        {
            // Only the wording of this log message differs from the other count callbacks; the
            // handling is identical.
            logger.error("[" + reportingName + "][ RUMGrpTest_DD ] Error occured in Slow request DD : " + e.getMessage());
            logger.trace("[" + reportingName + "][ RUMGrpTest_DD ] Error occured in Slow request DD : ", e);
        }
    }

    /**
     * EgTest Call Back for Error_Requests_dd
     * 
     * @param methodName
     *            java.lang.String
     * @param measureName
     *            java.lang.String
     * @param targetHost
     *            java.lang.String
     * @param reportingName
     *            java.lang.String
     * @param portNo
     *            java.lang.String
     * @param siteName
     *            java.lang.String
     * @param info
     *            java.lang.String
     * @param msmtHost
     *            java.lang.String
     * @param msmtTime
     *            java.lang.String
     * @param state
     *            java.lang.String
     * @param test
     *            EgTest
     */
    public void Error_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
            String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
    {

        logger.trace("[" + reportingName + "][ RUMGrpTest_DD ] methodName=" + methodName + " \t " + "measureName=" + measureName
                + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t "
                + "siteName=" + siteName + " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime
                + " \t " + "state=" + state + " \t ");

        RUMGrpTest rumTest = (RUMGrpTest) test;

        String nInfo = "";

        if (info != null && info.length() > 0 && info.indexOf("+") > -1)
        {
            nInfo = info.substring(1);
        }

        try
        {
            logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] isDDAvailable= " + rumTest.isDDAvailable("Error:" + nInfo));
            // Keyed by "Error:"; a null info, or one without '+', checks the bare "Error:" key.
            if (rumTest.isDDAvailable("Error:" + nInfo))
            {
                logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] DD is available for measure=" + measureName + ", sending dummy");
                addLine("DUMMY");
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] DD line sent successfully for measure=" + measureName);
            }
        }
        catch (Exception e)
        {
            logger.error("[" + reportingName + "][ RUMGrpTest_DD ] Error occured in Error request DD : " + e.getMessage());
            logger.trace("[" + reportingName + "][ RUMGrpTest_DD ] Error occured in Error request DD : ", e);
        }
    }

    /**
     * EgTest Call Back for Satisfied_Requests_dd
     * 
     * @param methodName
     *            java.lang.String
     * @param measureName
     *            java.lang.String
     * @param targetHost
     *            java.lang.String
     * @param reportingName
     *            java.lang.String
     * @param portNo
     *            java.lang.String
     * @param siteName
     *            java.lang.String
     * @param info
     *            java.lang.String
     * @param msmtHost
     *            java.lang.String
     * @param msmtTime
     *            java.lang.String
     * @param state
     *            java.lang.String
     * @param test
     *            EgTest
     */
    public void Satisfied_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
            String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
    {

        logger.trace("[" + reportingName + "][ RUMGrpTest_DD ] methodName=" + methodName + " \t " + "measureName=" + measureName
                + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t "
                + "siteName=" + siteName + " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime
                + " \t " + "state=" + state + " \t ");

        RUMGrpTest rumTest = (RUMGrpTest) test;

        String nInfo = "";

        if (info != null && info.length() > 0 && info.indexOf("+") > -1)
        {
            nInfo = info.substring(1);
        }

        try
        {
            logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] isDDAvailable= " + rumTest.isDDAvailable("Satisfied:" + nInfo));
            // Keyed by "Satisfied:", built the same way as in the other count callbacks.
            if (rumTest.isDDAvailable("Satisfied:" + nInfo))
            {
                logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] DD is available for measure=" + measureName + ", sending dummy");
                addLine("DUMMY");
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] DD line sent successfully for measure=" + measureName);
            }
        }
        catch (Exception e)
        {
            logger.error("[" + reportingName + "][ RUMGrpTest_DD ] Error occured in Satisfied request DD : " + e.getMessage());
            logger.trace("[" + reportingName + "][ RUMGrpTest_DD ] Error occured in Satisfied request DD : ", e);
        }
    }

    /**
     * EgTest Call Back for Tolerated_Requests_dd
     * 
     * @param methodName
     *            java.lang.String
     * @param measureName
     *            java.lang.String
     * @param targetHost
     *            java.lang.String
     * @param reportingName
     *            java.lang.String
     * @param portNo
     *            java.lang.String
     * @param siteName
     *            java.lang.String
     * @param info
     *            java.lang.String
     * @param msmtHost
     *            java.lang.String
     * @param msmtTime
     *            java.lang.String
     * @param state
     *            java.lang.String
     * @param test
     *            EgTest
     */
    public void Tolerated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
            String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
    {

        logger.trace("[" + reportingName + "][ RUMGrpTest_DD ] methodName=" + methodName + " \t " + "measureName=" + measureName
                + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t "
                + "siteName=" + siteName + " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime
                + " \t " + "state=" + state + " \t ");

        RUMGrpTest rumTest = (RUMGrpTest) test;

        String nInfo = "";

        if (info != null && info.length() > 0 && info.indexOf("+") > -1)
        {
            nInfo = info.substring(1);
        }

        try
        {
            logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] isDDAvailable= " + rumTest.isDDAvailable("Tolerating:" + nInfo));
            // The key prefix sent is "Tolerating:", which differs from the method's own Tolerated
            // wording, so availability is looked up under that spelling.
            if (rumTest.isDDAvailable("Tolerating:" + nInfo))
            {
                logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] DD is available for measure=" + measureName + ", sending dummy");
                addLine("DUMMY");
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] DD line sent successfully for measure=" + measureName);
            }
        }
        catch (Exception e)
        {
            logger.error("[" + reportingName + "][ RUMGrpTest_DD ] Error occured in Tolerated request DD : " + e.getMessage());
            logger.trace("[" + reportingName + "][ RUMGrpTest_DD ] Error occured in Tolerated request DD : ", e);
        }
    }

    /**
     * EgTest Call Back for Frustrated_Requests_dd
     * 
     * @param methodName
     *            java.lang.String
     * @param measureName
     *            java.lang.String
     * @param targetHost
     *            java.lang.String
     * @param reportingName
     *            java.lang.String
     * @param portNo
     *            java.lang.String
     * @param siteName
     *            java.lang.String
     * @param info
     *            java.lang.String
     * @param msmtHost
     *            java.lang.String
     * @param msmtTime
     *            java.lang.String
     * @param state
     *            java.lang.String
     * @param test
     *            EgTest
     */
    public void Frustrated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
            String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
    {

        logger.trace("[" + reportingName + "][ RUMGrpTest_DD ] methodName=" + methodName + " \t " + "measureName=" + measureName
                + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t "
                + "siteName=" + siteName + " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime
                + " \t " + "state=" + state + " \t ");

        RUMGrpTest rumTest = (RUMGrpTest) test;

        String nInfo = "";

        if (info != null && info.length() > 0 && info.indexOf("+") > -1)
        {
            nInfo = info.substring(1);
        }

        try
        {
            logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] isDDAvailable= " + rumTest.isDDAvailable("Frustrated:" + nInfo));
            // Keyed by "Frustrated:"; the rest matches the other count callbacks.
            if (rumTest.isDDAvailable("Frustrated:" + nInfo))
            {
                logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] DD is available for measure=" + measureName + ", sending dummy");
                addLine("DUMMY");
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                logger.debug("[" + reportingName + "][ RUMGrpTest_DD ] DD line sent successfully for measure=" + measureName);
            }
        }
        catch (Exception e)
        {
            logger.error("[" + reportingName + "][ RUMGrpTest_DD ] Error occured in Frustrated request DD : " + e.getMessage());
            logger.trace("[" + reportingName + "][ RUMGrpTest_DD ] Error occured in Frustrated request DD : ", e);
        }
    }

    /**
     * EgTest Call Back for Percentage_Slow_dd
     * 
     * @param methodName
     *            java.lang.String
     * @param measureName
     *            java.lang.String
     * @param targetHost
     *            java.lang.String
     * @param reportingName
     *            java.lang.String
     * @param portNo
     *            java.lang.String
     * @param siteName
     *            java.lang.String
     * @param info
     *            java.lang.String
     * @param msmtHost
     *            java.lang.String
     * @param msmtTime
     *            java.lang.String
     * @param state
     *            java.lang.String
     * @param test
     *            EgTest
     */
    public void Percentage_Slow_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
            String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
    {

        logger.trace("[" + reportingName + "][ RUMGrpTest_DD ] methodName=" + methodName + " \t " + "measureName=" + measureName
                + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t "
                + "siteName=" + siteName + " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime
                + " \t " + "state=" + state + " \t ");

        RUMGrpTest rumTest = (RUMGrpTest) test;

        String nInfo = "";

        if (info != null && info.indexOf("+") > -1)
        {
            // Unlike the count callbacks, this keeps everything after the first '+': "a+b" yields
            // "b" and "+shop" yields "shop". Without '+' the key is empty.
            nInfo = info.substring(info.indexOf("+") + 1);
        }

        // Each element is itself a list of column strings for one row. getDDData receives the bare
        // key, with no category prefix such as "Slow:".
        ArrayList ddData = rumTest.getDDData(nInfo);

        // No rows means no upload at all, so uploadStatus is left unchanged. Percentage_Normal_dd,
        // by contrast, uploads even when it filters every row out.
        if (ddData == null)
            return;

        if (ddData.size() == 0)
            return;

        ArrayList rumData = null;

        for (int i = 0; i < ddData.size(); i++)
        {
            StringBuffer line = new StringBuffer();
            rumData = (ArrayList) ddData.get(i);

            // Both values are reset for each row. tFDate stays "-" when the date column cannot be
            // parsed, so a bad date still fills its slot and keeps later columns in place.
            String tDate = "";
            String tFDate = "-";

            for (int j = 0; j < rumData.size(); j++)
            {
                // Column 9, the tenth, holds the timestamp; rows shorter than ten columns are
                // written without any date conversion.
                if (j == 9)
                {
                    try
                    {
                        tDate = (String) rumData.get(j);
                        // Clones of the shared static formats are used because SimpleDateFormat
                        // keeps mutable state during parse and format. The cast sits inside the
                        // try, so a non-String in this column also ends in the catch and leaves
                        // "-".
                        Date myNewDate = ((SimpleDateFormat) mySDF.clone()).parse(tDate);
                        tFDate = ((SimpleDateFormat) finalFormat.clone()).format(myNewDate);
                    }
                    catch (Exception ee)
                    {
                        logger.error("[" + reportingName + "][ RUMGrpTest_DD ] Exception while Parsing Date in Percentage slow DD : "
                                + tDate);
                    }

                    // Every column, including the last, is followed by fieldSep, so a row of a, b
                    // and c becomes a, sep, b, sep, c, sep.
                    line.append(tFDate).append(fieldSep);
                }
                else
                {
                    // A null column is appended as the text "null" by StringBuffer. A non-String
                    // element throws ClassCastException, which this method does not catch.
                    line.append((String) rumData.get(j)).append(fieldSep);
                }
            }

            // To avoid Empty Lines
            if (line != null && line.length() > 0)
            {
                // Only rows that produced some text are queued, such as skipping a row with no
                // columns; line itself is never null here.
                addLine(line.toString());
            }
        }

        try
        {
            // One upload sends all rows queued above. Only exceptions from this call are caught,
            // so a failure while building lines propagates to the caller.
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
        }
        catch (Exception e)
        {
            logger.error("[" + reportingName + "][ RUMGrpTest_DD ] Error occured in Percentage slow DD : " + e.getMessage());
            logger.trace("[" + reportingName + "][ RUMGrpTest_DD ] Error occured in Percentage slow DD : ", e);
        }
    }

    /**
     * EgTest Call Back for Percentage_Normal_dd
     * 
     * @param methodName
     *            java.lang.String
     * @param measureName
     *            java.lang.String
     * @param targetHost
     *            java.lang.String
     * @param reportingName
     *            java.lang.String
     * @param portNo
     *            java.lang.String
     * @param siteName
     *            java.lang.String
     * @param info
     *            java.lang.String
     * @param msmtHost
     *            java.lang.String
     * @param msmtTime
     *            java.lang.String
     * @param state
     *            java.lang.String
     * @param test
     *            EgTest
     */
    public void Percentage_Normal_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
            String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
    {

        logger.trace("[" + reportingName + "][ RUMGrpTest_DD ] methodName=" + methodName + " \t " + "measureName=" + measureName
                + " \t " + "targetHost=" + targetHost + " \t " + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t "
                + "siteName=" + siteName + " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime
                + " \t " + "state=" + state + " \t ");

        RUMGrpTest rumTest = (RUMGrpTest) test;

        String nInfo = "";

        if (info != null && info.indexOf("+") > -1)
        {
            // Same key derivation as Percentage_Slow_dd: the text after the first '+', or empty
            // when there is none.
            nInfo = info.substring(info.indexOf("+") + 1);
        }

        // Each row is read as key at index 0 and value at index 1. A row with fewer than two
        // elements throws IndexOutOfBoundsException, which is outside any try.
        ArrayList ddResourceData = rumTest.getDDResourceData(nInfo);

        // A null or empty result returns before any upload, leaving uploadStatus unchanged.
        if (ddResourceData == null)
            return;

        if (ddResourceData.size() == 0)
            return;

        ArrayList rumData = null;

        for (int i = 0; i < ddResourceData.size(); i++)
        {
            StringBuffer line = new StringBuffer();
            rumData = (ArrayList) ddResourceData.get(i);
            String key = ((String) rumData.get(0));
            String val = ((String) rumData.get(1));
            // A null value or "-" is treated as no value and the row is dropped. For example,
            // ("x","-") queues nothing, while ("x","5") queues x, sep, 5, sep.
            if (val != null && !val.equals("-"))
            {
                line.append(key).append(fieldSep);
                line.append(val).append(fieldSep);

                // To avoid Empty Lines
                if (line != null && line.length() > 0)
                {
                    addLine(line.toString());
                }
            }
        }

        try
        {
            // The upload runs whenever the list was non-empty, even if every row was filtered out;
            // then this call added no lines of its own.
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
        }
        catch (Exception e)
        {
            // Unlike the other callbacks, this error text names the measure rather than the kind
            // of diagnosis.
            logger.error("[" + reportingName + "][ RUMGrpTest_DD ] Error in sending DD for measure " + measureName + " : "
                    + e.getMessage());
            logger.trace("[" + reportingName + "][ RUMGrpTest_DD ] Error in sending DD for measure " + measureName, e);
        }
    }
}
