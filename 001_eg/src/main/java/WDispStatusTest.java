/*
 * Runs the web dispatcher monitor command with the ICMGetStatus function and turns each data line
 * of its comma-separated output into a seven-value measure row of status code plus thread,
 * connection and request-queue figures. The constructor builds the full command line into
 * sapHomeDir from the directory, profile and timeout parameters, and computeMeasures executes that
 * stored string. Columns are located by heading names, values are read from each later line whose
 * field count matches the headings, and three percentages are derived from current against maximum
 * values. Rows are added without a key, and an empty output list with errors yields one fallback
 * row.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WDispStatusTest extends GenericTest {
    /**
     * Holds the configured directory until the constructor replaces it with the complete monitor
     * command line.
     */
    private String sapHomeDir = "";
    private String profilePath = "";
    private String sys_OS = "";
    /**
     * Falls back to 60 seconds when the timeout parameter does not parse as a whole number.
     */
    private long timeOut = 60;
    private EgUtilities util;
    /**
     * One separator shared by every instance, fetched once under the sync0 lock.
     */
    private static String fieldSep = new String("");
    private static String sync0 = new String("x");
    public Hashtable ddHash = new Hashtable();
    
    public WDispStatusTest(String[] args)
	{
		super(args);
        String initial = "";
        util = EgUtilities.createInstance();
		sapHomeDir = getValueForParam("web_dispatcher_dir");
        profilePath = getValueForParam("profile_file");
        String valueForParam = getValueForParam("timeout(seconds)");
        try {
            timeOut = Long.parseLong(valueForParam);
        }
        catch (Exception e) {
            timeOut = 60;
        }
        sys_OS = System.getProperty("os.name").toUpperCase();
        // A null, blank, NULL or none directory leaves sapHomeDir as the raw value and no command
        // is appended.
        if (sapHomeDir != null && !sapHomeDir.equalsIgnoreCase("NULL") && !sapHomeDir.equalsIgnoreCase("none") && sapHomeDir.trim().length() > 0) {
            if (!profilePath.endsWith(".pfl")) {
                profilePath = String.valueOf(profilePath) + ".pfl";
            }
            // Windows hosts get backslashes and other hosts slashes, each with one trailing
            // separator, e.g. "/opt/wd" with profile "wd" gives "/opt/wd/wdispmon pf=wd.pfl
            // -function ICMGetStatus".
            if (sys_OS.trim().startsWith("WIN")) {
                sapHomeDir = sapHomeDir.replace('/', '\\');
                if (!sapHomeDir.endsWith("\\")) {
                    sapHomeDir = String.valueOf(sapHomeDir) + "\\";
                }
                sapHomeDir = String.valueOf(sapHomeDir) + "wdispmon pf=" + profilePath + " -function ICMGetStatus";
            }
            else {
                sapHomeDir = sapHomeDir.replace('\\', '/');
                if (!sapHomeDir.endsWith("/")) {
                    sapHomeDir = String.valueOf(sapHomeDir) + "/";
                }
                sapHomeDir = String.valueOf(sapHomeDir) + "wdispmon pf=" + profilePath + " -function ICMGetStatus";
            }
        }
        // The outer check avoids locking once the separator is known; the inner one, under the
        // lock, stops a second fetch by a concurrent constructor.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    fieldSep = new EgTesterInfo("agent").getDDSeparator1();
                }
            }
        }
        this.setMeasureCount(measureCount);
	}
    public void computeMeasures(Hashtable params)
    {
        try {
            ArrayList execOutputLines = util.getExecOutputLines(sapHomeDir, timeOut, sapHomeDir);
            // Index 0 of the result is read as output lines and index 1 as error lines; any other
            // result shape gets the -5.0 row at the end.
            if (execOutputLines != null && execOutputLines.size() == 2) {
                final ArrayList execOuputRow = (ArrayList)execOutputLines.get(0);
                final ArrayList execErrorRow = (ArrayList)execOutputLines.get(1);
                // At least three lines are needed before any data line is parsed; output of one or
                // two lines adds no measure row at all.
                if (execOuputRow != null && execOuputRow.size() > 2) {
                    // the third output line holds the column headings
                    final String ColHeadLine = (String)execOuputRow.get(2);
                    final StringTokenizer colHeadSTokenizer = new StringTokenizer(ColHeadLine, ",");
                    final int headingTokenCount = colHeadSTokenizer.countTokens();
                    int i = 0;
                    // Column positions are 1-based; -5 can never equal the field counter, so a
                    // missing heading leaves its value at 0.
                    int statusCol = -5;
                    int maxThreadsCol = -5;
                    int curThreadsCol = -5;
                    int maxConnCol = -5;
                    int curConnCol = -5;
                    int maxReqQueueCol = -5;
                    int curReqQueueCol = -5;
                    // Example: heading "STATUS,MAX_THREADS,CUR_THREADS" sets statusCol=1,
                    // maxThreadsCol=2 and curThreadsCol=3; names match regardless of case and
                    // surrounding spaces.
                    while (colHeadSTokenizer.hasMoreElements()) {
                        ++i;
                        final String colName = colHeadSTokenizer.nextToken().trim().toUpperCase();
                        if (colName.equalsIgnoreCase("status")) {
                            statusCol = i;
                        }
                        else if (colName.equalsIgnoreCase("max_threads")) {
                            maxThreadsCol = i;
                        }
                        else if (colName.equalsIgnoreCase("cur_threads")) {
                            curThreadsCol = i;
                        }
                        else if (colName.equalsIgnoreCase("max_conn")) {
                            maxConnCol = i;
                        }
                        else if (colName.equalsIgnoreCase("cur_conn")) {
                            curConnCol = i;
                        }
                        else if (colName.equalsIgnoreCase("max_req_queue")) {
                            maxReqQueueCol = i;
                        }
                        else if (colName.equalsIgnoreCase("cur_req_queue")) {
                            curReqQueueCol = i;
                        }
                    }
                    // Data lines start on the fourth output line, right after the headings.
                    for (int row = 3; row < execOuputRow.size(); ++row) {
                        final ArrayList   measureRow = new ArrayList();
                        String status = "";
                        double statusCode = 0.0;
                        String str = "";
                        double maxtheard = 0.0;
                        double currthread = 0.0;
                        double maxcon = 0.0;
                        double currcon = 0.0;
                        double maxReqQueue = 0.0;
                        double currReqQueue = 0.0;
                        double intLoad = 0.0;
                        double concurrLoad = 0.0;
                        double reqLoad = 0.0;
                        final String OutputLine = (String)execOuputRow.get(row);
                        final StringTokenizer OutputLineSTokenizer = new StringTokenizer(OutputLine, ",");
                        final int curCountToken = OutputLineSTokenizer.countTokens();
                        int tokencount = 0;
                        // Empty fields vanish in StringTokenizer, so a line containing one changes
                        // its token count and is logged and skipped instead of misplacing values.
                        if (curCountToken == headingTokenCount) {
                            // Each branch takes exactly one token so the counter tracks the field
                            // position; a non-numeric value throws out of the loop into the outer
                            // catch, keeping rows already added.
                            while (OutputLineSTokenizer.hasMoreElements()) {
                                ++tokencount;
                                if (tokencount == statusCol) {
                                    status = OutputLineSTokenizer.nextToken().trim();
                                }
                                else if (tokencount == maxThreadsCol) {
                                    maxtheard = this.convStrToDouble(OutputLineSTokenizer.nextToken().trim());
                                }
                                else if (tokencount == curThreadsCol) {
                                    currthread = this.convStrToDouble(OutputLineSTokenizer.nextToken().trim());
                                }
                                else if (tokencount == maxConnCol) {
                                    maxcon = this.convStrToDouble(OutputLineSTokenizer.nextToken().trim());
                                }
                                else if (tokencount == curConnCol) {
                                    currcon = this.convStrToDouble(OutputLineSTokenizer.nextToken().trim());
                                }
                                else if (tokencount == maxReqQueueCol) {
                                    maxReqQueue = this.convStrToDouble(OutputLineSTokenizer.nextToken().trim());
                                }
                                else if (tokencount == curReqQueueCol) {
                                    currReqQueue = this.convStrToDouble(OutputLineSTokenizer.nextToken().trim());
                                }
                                else {
                                    final String dummy = OutputLineSTokenizer.nextToken();
                                }
                            }
                            // Status text maps to 1.0 for running, 2.0 for maintenance and 3.0 for
                            // soft_shutdown, in any case; anything else, a missing column
                            // included, stays 0.0.
                            if (status.equalsIgnoreCase("running")) {
                                statusCode = 1.0;
                            }
                            else if (status.equalsIgnoreCase("maintenance")) {
                                statusCode = 2.0;
                            }
                            else if (status.equalsIgnoreCase("soft_shutdown")) {
                                statusCode = 3.0;
                            }
                            // Each use is current over maximum as a percent, 0.0 when the maximum
                            // is zero; e.g. 12 of 48 threads gives 25.0.
                            final double threaduse = this.usePerCalc(currthread, maxtheard);
                            final double conuse = this.usePerCalc(currcon, maxcon);
                            final double queueuse = this.usePerCalc(currReqQueue, maxReqQueue);
                            // Seven values in fixed order form the measure layout; the fallback
                            // rows below keep the same count.
                            measureRow.add(new Double(statusCode));
                            measureRow.add(new Double(currthread));
                            measureRow.add(new Double(threaduse));
                            measureRow.add(new Double(currcon));
                            measureRow.add(new Double(conuse));
                            measureRow.add(new Double(currReqQueue));
                            measureRow.add(new Double(queueuse));
                            this.addNewMeasure(measureRow);
                        }
                        else {
                            // A line whose field count differs from the heading count adds no
                            // measure.
                            this.logToErrorFile("Error:", "WDispStatusTest", "Column Heading token count and outline token count got difference curCountToken " + curCountToken + " headingCount:" + headingTokenCount + " targetHost :" + this.targetHost);
                        }
                    }
                }
                // With an empty output list, a single error entry is logged and reported as seven
                // -5.0 values, while two error entries are logged and reported as seven 0.0
                // values; only the first error entry is written.
                if (execOuputRow.size() == 0 && execErrorRow != null && execErrorRow.size() == 1) {
                    this.logToErrorFile("Error :", "WDispStatusTest computeMeasure ", execErrorRow.get(0).toString());
                    final ArrayList measureRow2 = new ArrayList();
                    measureRow2.add(new Double(-5.0));
                    measureRow2.add(new Double(-5.0));
                    measureRow2.add(new Double(-5.0));
                    measureRow2.add(new Double(-5.0));
                    measureRow2.add(new Double(-5.0));
                    measureRow2.add(new Double(-5.0));
                    measureRow2.add(new Double(-5.0));
                    this.addNewMeasure(measureRow2);
                }
                else if (execOuputRow.size() == 0 && execErrorRow != null && execErrorRow.size() == 2) {
                    this.logToErrorFile("Error :", "WDispStatusTest computeMeasure ", execErrorRow.get(0).toString());
                    final ArrayList measureRow2 = new ArrayList();
                    measureRow2.add(new Double(0.0));
                    measureRow2.add(new Double(0.0));
                    measureRow2.add(new Double(0.0));
                    measureRow2.add(new Double(0.0));
                    measureRow2.add(new Double(0.0));
                    measureRow2.add(new Double(0.0));
                    measureRow2.add(new Double(0.0));
                    this.addNewMeasure(measureRow2);
                }
            }
            else {
                // An unexpected result shape reports seven -5.0 values.
                final ArrayList measureRow2 = new ArrayList();
                measureRow2.add(new Double(-5.0));
                measureRow2.add(new Double(-5.0));
                measureRow2.add(new Double(-5.0));
                measureRow2.add(new Double(-5.0));
                measureRow2.add(new Double(-5.0));
                measureRow2.add(new Double(-5.0));
                measureRow2.add(new Double(-5.0));
                this.addNewMeasure(measureRow2);
            }
        }
        catch (Exception e) {
            // Exceptions are printed and logged, and no fallback row is added.
            e.printStackTrace();
            this.logToErrorFile("Error :", "WDispStatusTest error occured in computeMeasure ", e.toString());
        }
    }
    /**
     * Null or empty text gives 0.0; any other text must parse as a double or the Double
     * constructor throws NumberFormatException to the caller.
     */
    private double convStrToDouble(String value) {
        double newValue = 0.0;
        if (value != null && value.length() != 0) {
            newValue = new Double(value);
        }
        return newValue;
    }
    
    /**
     * Returns value as a percent of maxval, guarding a zero maximum so no infinity or NaN appears.
     */
    private double usePerCalc(double value, double maxval) {
        double newValue = 0.0;
        if (maxval != 0.0) {
            newValue = value / maxval * 100.0;
        }
        return newValue;
    }
    /**
     * Runs a single measurement pass using parameters taken from the command-line arguments.
     */
    public static void main(String[] args)
	{
		WDispStatusTest jcontest = new WDispStatusTest(args);
		jcontest.computeMeasures(new Hashtable());
	}
}
