/*
 * Runs the web dispatcher monitor command with the WebDispGetServerList function and turns each
 * server line of its comma-separated output into a twelve-value measure row keyed by stack and
 * server name. The constructor reads the directory, profile and timeout parameters once and builds
 * the full command line into sapHomeDir, so computeMeasures must run after construction and simply
 * executes that stored string. computeMeasures finds each wanted column by its heading, reads the
 * matching fields from every later line, derives two percentages and hands each row to
 * addNewMeasure. When the command gives no usable output it reports a single row of -5.0 values
 * instead.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WDispServListTest extends GenericTest{

	/**
	 * Starts as the configured directory, but the constructor replaces it with the whole monitor
	 * command line, which computeMeasures passes to getExecOutputLines.
	 */
	private String sapHomeDir = "";
    private String profilePath = "";
    private String sys_OS = "";
    /**
     * Seconds to wait for the command; stays 60 when the timeout parameter is missing or not a
     * whole number.
     */
    private long timeOut = 60;
    private EgUtilities util;
    /**
     * Shared by all instances and filled at most once, by the first constructor that finds it
     * empty; sync0 is the lock that guards that first fill.
     */
    private static String fieldSep = new String("");
    private static String sync0 = new String("x");
    /**
     * Replaced with a fresh empty table at the start of each computeMeasures call and by freeTest.
     */
    public Hashtable ddHash = new Hashtable();

    public WDispServListTest(String[] args)
	{
		super(args);
        util = EgUtilities.createInstance();

        String initial = "";
		sapHomeDir = getValueForParam("web_dispatcher_dir");
        profilePath = getValueForParam("profile_file");
        // Long.parseLong throws on null or on text such as "30s", and the catch then falls back to
        // 60 seconds.
        String valueForParam = getValueForParam("timeout(seconds)");
        try {
            timeOut = Long.parseLong(valueForParam);
        }
        catch (Exception e) {
            timeOut = 60;
        }
        sys_OS = System.getProperty("os.name").toUpperCase();
        // The command is built only for a directory that is non-null, non-blank and not the words
        // NULL or none in any case; otherwise sapHomeDir keeps the raw parameter value.
        if (sapHomeDir != null && !sapHomeDir.equalsIgnoreCase("NULL") && !sapHomeDir.equalsIgnoreCase("none") && sapHomeDir.trim().length() > 0) {
            // The .pfl suffix is added only when it is missing, so "wd" and "wd.pfl" both become
            // "wd.pfl".
            if (!profilePath.endsWith(".pfl")) {
                profilePath = String.valueOf(profilePath) + ".pfl";
            }
            // On a Windows host every slash becomes a backslash and one trailing backslash is
            // ensured before the monitor command is appended, e.g. "C:/wd" with profile "wd" gives
            // "C:\wd\wdispmon pf=wd.pfl -function WebDispGetServerList".
            if (sys_OS.trim().startsWith("WIN")) {
                sapHomeDir = sapHomeDir.replace('/', '\\');
                if (!sapHomeDir.endsWith("\\")) {
                    sapHomeDir = String.valueOf(sapHomeDir) + "\\";
                }
                sapHomeDir = String.valueOf(sapHomeDir) + "wdispmon pf=" + profilePath + " -function WebDispGetServerList";
            }
            else {
                // Other hosts get the mirror treatment: "/opt/wd" with profile "wd" becomes
                // "/opt/wd/wdispmon pf=wd.pfl -function WebDispGetServerList".
                sapHomeDir = sapHomeDir.replace('\\', '/');
                if (!sapHomeDir.endsWith("/")) {
                    sapHomeDir = String.valueOf(sapHomeDir) + "/";
                }
                sapHomeDir = String.valueOf(sapHomeDir) + "wdispmon pf=" + profilePath + " -function WebDispGetServerList";
            }
        }
        // Double-checked fill: the outer test skips locking once the separator is set, and the
        // inner test under the lock stops a second thread from fetching it again.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    fieldSep = new EgTesterInfo("agent").getDDSeparator1();
                }
            }
        }
        this.setMeasureCount(measureCount );
	}
    
	public void computeMeasures(Hashtable params)
	{
		// Clearing ddHash first keeps entries from a previous run out of this one.
		this.ddHash= new Hashtable();
        try {
            ArrayList execOutputLines = util.getExecOutputLines(sapHomeDir, timeOut, sapHomeDir);
            // The result is read as two lists, index 0 holding output lines and index 1 error
            // lines; any other shape falls to the -5.0 row at the end.
            if (execOutputLines != null && execOutputLines.size() == 2) {
                final ArrayList execOuputRow = (ArrayList)execOutputLines.get(0);
                final ArrayList execErrorRow = (ArrayList)execOutputLines.get(1);
                // Fewer than three output lines leaves no heading line, so no server line can be
                // parsed.
                if (execOuputRow != null && execOuputRow.size() > 2) {
                    // the third output line holds the column headings
                    final String ColHeadLine = (String)execOuputRow.get(2);
                    final StringTokenizer colHeadSTokenizer = new StringTokenizer(ColHeadLine, ",");
                    final int headingTokenCount = colHeadSTokenizer.countTokens();
                    int i = 0;
                    // Column positions are 1-based; -5 marks a heading that was not found, and
                    // since the field counter starts at 1 such a column never matches and its
                    // value keeps its default.
                    int sidCol = -5;
                    int nameCol = -5;
                    int hostCol = -5;
                    int stackCol = -5;
                    int statusCol = -5;
                    int capacityCol = -5;
                    int loadCol = -5;
                    int maxConnCol = -5;
                    int curConnCol = -5;
                    int secMaxConnCol = -5;
                    int secCurConnCol = -5;
                    int reqStatelessCol = -5;
                    int reqGroupCol = -5;
                    int reqStatefulCol = -5;
                    int respLastCol = -5;
                    int respAvgCol = -5;
                    int respMinCol = -5;
                    int pingTimeCol = -5;
                    // Example: heading "SID,NAME,HOST,STACK,STATUS" sets sidCol=1, nameCol=2,
                    // hostCol=3, stackCol=4 and statusCol=5; headings match regardless of case and
                    // surrounding spaces.
                    while (colHeadSTokenizer.hasMoreElements()) {
                        ++i;
                        final String colName = colHeadSTokenizer.nextToken().trim().toUpperCase();
                        if (colName.equalsIgnoreCase("sid")) {
                            sidCol = i;
                        }
                        else if (colName.equalsIgnoreCase("name")) {
                            nameCol = i;
                        }
                        else if (colName.equalsIgnoreCase("host")) {
                            hostCol = i;
                        }
                        else if (colName.equalsIgnoreCase("stack")) {
                            stackCol = i;
                        }
                        else if (colName.equalsIgnoreCase("status")) {
                            statusCol = i;
                        }
                        else if (colName.equalsIgnoreCase("capacity")) {
                            capacityCol = i;
                        }
                        else if (colName.equalsIgnoreCase("load")) {
                            loadCol = i;
                        }
                        else if (colName.equalsIgnoreCase("max_conn")) {
                            maxConnCol = i;
                        }
                        else if (colName.equalsIgnoreCase("cur_conn")) {
                            curConnCol = i;
                        }
                        else if (colName.equalsIgnoreCase("sec_max_conn")) {
                            secMaxConnCol = i;
                        }
                        else if (colName.equalsIgnoreCase("sec_cur_conn")) {
                            secCurConnCol = i;
                        }
                        else if (colName.equalsIgnoreCase("req_cnt_stateless")) {
                            reqStatelessCol = i;
                        }
                        else if (colName.equalsIgnoreCase("req_cnt_group")) {
                            reqGroupCol = i;
                        }
                        else if (colName.equalsIgnoreCase("req_cnt_stateful")) {
                            reqStatefulCol = i;
                        }
                        else if (colName.equalsIgnoreCase("resp_time_last_us")) {
                            respLastCol = i;
                        }
                        else if (colName.equalsIgnoreCase("resp_time_avg_us")) {
                            respAvgCol = i;
                        }
                        else if (colName.equalsIgnoreCase("resp_time_min_us")) {
                            respMinCol = i;
                        }
                        else if (colName.equalsIgnoreCase("ping_time_last_us")) {
                            pingTimeCol = i;
                        }
                    }
                    // Server lines start on the fourth output line, right after the headings.
                    for (int row = 3; row < execOuputRow.size(); ++row) {
                        String sid = "";
                        String host = "";
                        String servName = "";
                        String capacity = "";
                        String load = "";
                        String stack = "";
                        String status = "";
                        double statusCode = 0.0;
                        double maxcapacity = 0.0;
                        double load2 = 0.0;
                        double maxconn = 0.0;
                        double currConn = 0.0;
                        double maxSecconn = 0.0;
                        double currSecconn = 0.0;
                        double reqLess = 0.0;
                        double reqGroup = 0.0;
                        double reqfull = 0.0;
                        double respLast = 0.0;
                        double respAvg = 0.0;
                        double respMin = 0.0;
                        double pingTime = 0.0;
                        double capacityp = 0.0;
                        double loadp = 0.0;
                        final ArrayList   measureRow = new ArrayList();
                        final ArrayList execRow = new ArrayList();
                        final String OutputLine = (String)execOuputRow.get(row);
                        final StringTokenizer OutputLineSTokenizer = new StringTokenizer(OutputLine, ",");
                        final int curCountToken = OutputLineSTokenizer.countTokens();
                        int tokencount = 0;
                        // StringTokenizer drops empty fields, so a line such as "a,,b" yields two
                        // tokens instead of three, fails this count check and is logged and
                        // skipped rather than shifting values into the wrong columns.
                        if (curCountToken == headingTokenCount) {
                            while (OutputLineSTokenizer.hasMoreElements()) {
                                ++tokencount;
                                // Every branch consumes exactly one token, the final else
                                // included, so tokencount stays aligned with the field position.
                                if (tokencount == sidCol) {
                                    sid = OutputLineSTokenizer.nextToken().trim();
                                }
                                else if (tokencount == nameCol) {
                                    servName = OutputLineSTokenizer.nextToken().trim();
                                }
                                else if (tokencount == hostCol) {
                                    host = OutputLineSTokenizer.nextToken().trim();
                                }
                                else if (tokencount == stackCol) {
                                    stack = OutputLineSTokenizer.nextToken().trim();
                                }
                                else if (tokencount == statusCol) {
                                    status = OutputLineSTokenizer.nextToken().trim();
                                }
                                else if (tokencount == capacityCol) {
                                    // A non-numeric field makes convStrToDouble throw, which ends
                                    // the whole loop through the outer catch; rows already added
                                    // stay added.
                                    maxcapacity = this.convStrToDouble(OutputLineSTokenizer.nextToken().trim());
                                }
                                else if (tokencount == loadCol) {
                                    load2 = this.convStrToDouble(OutputLineSTokenizer.nextToken().trim());
                                }
                                else if (tokencount == maxConnCol) {
                                    maxconn = this.convStrToDouble(OutputLineSTokenizer.nextToken().trim());
                                }
                                else if (tokencount == curConnCol) {
                                    currConn = this.convStrToDouble(OutputLineSTokenizer.nextToken().trim());
                                }
                                else if (tokencount == secMaxConnCol) {
                                    maxSecconn = this.convStrToDouble(OutputLineSTokenizer.nextToken().trim());
                                }
                                else if (tokencount == secCurConnCol) {
                                    currSecconn = this.convStrToDouble(OutputLineSTokenizer.nextToken().trim());
                                }
                                else if (tokencount == reqStatelessCol) {
                                    reqLess = this.convStrToDouble(OutputLineSTokenizer.nextToken().trim());
                                }
                                else if (tokencount == reqGroupCol) {
                                    reqGroup = this.convStrToDouble(OutputLineSTokenizer.nextToken().trim());
                                }
                                else if (tokencount == reqStatefulCol) {
                                    reqfull = this.convStrToDouble(OutputLineSTokenizer.nextToken().trim());
                                }
                                else if (tokencount == respLastCol) {
                                    // Times arrive in microseconds and are stored in seconds:
                                    // 250000 becomes 0.25.
                                    respLast = this.convStrToDouble(OutputLineSTokenizer.nextToken().trim()) / 1000000.0;
                                }
                                else if (tokencount == pingTimeCol) {
                                    pingTime = this.convStrToDouble(OutputLineSTokenizer.nextToken().trim()) / 1000000.0;
                                }
                                else {
                                    final String dummy = OutputLineSTokenizer.nextToken();
                                }
                            }
                            // Only the status text valid, in any case, gives 1.0; every other
                            // status, an absent column included, gives 0.0.
                            if (status.equalsIgnoreCase("valid")) {
                                statusCode = 1.0;
                            }
                            // The key joins stack and server name with a slash, e.g. stack "S1"
                            // and name "N1" give "S1/N1"; a missing column contributes an empty
                            // string.
                            final String key = String.valueOf(stack) + "/" + servName;
                            // Both percentages return 0.0 for a zero maximum; e.g. 30 current of
                            // 120 maximum connections gives 25.0.
                            final double LoadPer = this.usePerCalc(currConn, maxconn);
                            final double CapPer = this.usePerCalc(currSecconn, maxSecconn);
                            // The order of these twelve values is the measure layout; the -5.0
                            // fallback rows below keep the same count.
                            measureRow.add(new Double(statusCode));
                            measureRow.add(new Double(maxcapacity));
                            measureRow.add(new Double(load2));
                            measureRow.add(new Double(currConn));
                            measureRow.add(new Double(LoadPer));
                            measureRow.add(new Double(currSecconn));
                            measureRow.add(new Double(CapPer));
                            measureRow.add(new Double(reqLess));
                            measureRow.add(new Double(reqGroup));
                            measureRow.add(new Double(reqfull));
                            measureRow.add(new Double(respLast));
                            measureRow.add(new Double(pingTime));
                            this.addNewMeasure(key, measureRow);
                        }
                        else {
                            // A line whose field count differs from the heading count adds no
                            // measure.
                            this.logToErrorFile("Error:", "WDispServListTest", "Column Heading token count and outline token count got difference curCountToken " + curCountToken + " headingCount:" + headingTokenCount + " targetHost :" + this.targetHost);
                        }
                    }
                }
                else {
                    // Output of at most two lines reports one unkeyed row of twelve -5.0 values.
                    final ArrayList measureRow2 = new ArrayList();
                    measureRow2.add(new Double(-5.0));
                    measureRow2.add(new Double(-5.0));
                    measureRow2.add(new Double(-5.0));
                    measureRow2.add(new Double(-5.0));
                    measureRow2.add(new Double(-5.0));
                    measureRow2.add(new Double(-5.0));
                    measureRow2.add(new Double(-5.0));
                    measureRow2.add(new Double(-5.0));
                    measureRow2.add(new Double(-5.0));
                    measureRow2.add(new Double(-5.0));
                    measureRow2.add(new Double(-5.0));
                    measureRow2.add(new Double(-5.0));
                    this.addNewMeasure(measureRow2);
                }
                // Only an empty output list with one or two error entries is logged, and only the
                // first error entry is written.
                if (execOuputRow.size() == 0 && execErrorRow != null && execErrorRow.size() == 1) {
                    this.logToErrorFile("Error :", "WDispServListTest computeMeasure ", execErrorRow.get(0).toString());
                }
                else if (execOuputRow.size() == 0 && execErrorRow != null && execErrorRow.size() == 2) {
                    this.logToErrorFile("Error :", "WDispServListTest computeMeasure ", execErrorRow.get(0).toString());
                }
            }
            else {
                // An unexpected result shape also reports twelve -5.0 values.
                final ArrayList measureRow2 = new ArrayList();
                measureRow2.add(new Double(-5.0));
                measureRow2.add(new Double(-5.0));
                measureRow2.add(new Double(-5.0));
                measureRow2.add(new Double(-5.0));
                measureRow2.add(new Double(-5.0));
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
            // Any exception, a bad number from convStrToDouble included, is printed and logged,
            // and the call returns without adding a fallback row.
            e.printStackTrace();
            this.logToErrorFile("Error :", "WDispServListTest error occured in computeMeasure ", e.toString());
        }
	}
    
    /**
     * Returns 0.0 for null or empty text; other text goes through the Double constructor, which
     * throws NumberFormatException for text like "n/a".
     */
    private double convStrToDouble(String value) {
        double newValue = 0.0;
        if (value != null && value.length() != 0) {
            newValue = new Double(value);
        }
        return newValue;
    }
    
    /**
     * Percent of value over maxval, with 0.0 when maxval is zero so no infinity or NaN is
     * produced; e.g. 5 of 20 gives 25.0.
     */
    private double usePerCalc(double value, double maxval) {
        double newValue = 0.0;
        if (maxval != 0.0) {
            newValue = value / maxval * 100.0;
        }
        return newValue;
    }
	/**
	 * Drops the collected ddHash entries by swapping in an empty table.
	 */
	public void freeTest()
    {
		this.ddHash= new Hashtable();
	}
    
	/**
	 * Builds the test from command-line arguments and runs one measurement pass with an empty
	 * parameter table.
	 */
	public static void main(String[] args)
	{
		WDispServListTest jcontest = new WDispServListTest(args);
		jcontest.computeMeasures(new Hashtable());
	}
}
