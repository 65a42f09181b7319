import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Monitors the WAP Log and provides the number of events logged for 8
 * categories: Info, Debug, NOTICE, WARNING, ERROR, Critical, alert and
 * Emergency.
 */
public class WAPEventLogTest extends EgSnmpGenericTest {
    /**
     * Set false after the first "No Radio found" message, so an empty category table is logged
     * only once per instance.
     */
    boolean isFirst = true; // boolean value for logging msg to Error log

    /**
     * The first non-empty poll walks every entry; later polls look only at growth in table size.
     */
    boolean isFirstTime = true; // boolean value for computing measure for the
    // first time

    boolean isCurrHashSizeHigh = true; // boolean value to determine whether
    // currentHash size is high

    private Hashtable prevHash = new Hashtable();

    /**
     * Static and shared by every instance. It is read from the agent configuration once, by the
     * first constructor that finds it empty.
     */
    private static String fieldSep = new String(""); // will be assigned from
    // the agent configuration

    private static String sync0 = new String("x"); // used for synchronizing

    public ArrayList ddInfoList = new ArrayList(); // list of messages logged
    // at Info level

    public ArrayList ddDebugList = new ArrayList(); // list of messages logged
    // at Debug level

    public ArrayList ddNoticeList = new ArrayList(); // list of messages logged
    // at Notice level

    public ArrayList ddCriticalList = new ArrayList(); // list of messages
    // logged at Critical level

    public ArrayList ddWarnList = new ArrayList(); // list of messages logged
    // at Warning level

    public ArrayList ddErrorList = new ArrayList(); // list of messages logged
    // at Error level

    public ArrayList ddEmergyList = new ArrayList(); // list of messages logged
    // at Emergy level

    public ArrayList ddAlertList = new ArrayList(); // list of messages logged
    // at Alert level

    public WAPEventLogTest(String[] args) {
	super(args);
	isNewDynamicInfoTest = true;
	setMeasureCount(8);
	snmpPortNo = getValueForParam("snmpPort");
	snmpVersion = getValueForParam("snmpVersion");
	community = getValueForParam("snmpCommunity");
	// Double-checked so the lock is taken only while the separator is still unset. The inner test
	// stops a second thread from reading it again after the first thread has assigned it.
	if (fieldSep.length() == 0) {
	    synchronized (sync0) {
		if (fieldSep.length() == 0)
		/*
		 * Assign only if the field separator has not been set
		 */
		{
		    fieldSep = new EgTesterInfo("agent").getDDSeparator1();
		}
	    }
	}
    }

    /**
     * Emits one row of eight counts in a fixed order: info, debug, notice, warning, error,
     * critical, alert, emergency. The per-category lists filled here are read later by
     * WAPEventLogTest_DD.
     */
    public void computeMeasures(Hashtable input) {
	String spare = "";
	String spare1 = "";
	String spare2 = "";
	String spare3 = "";

	// All four tables are keyed "event<row index>", so the same key joins one entry's category,
	// message, location and facility.
	Hashtable categoryHash = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.3.2.1.2");
	Hashtable msgHash = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.3.2.1.3");
	Hashtable locationHash = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.3.2.1.4");
	Hashtable facilityHash = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.3.2.1.5");

	// A failed or empty walk leaves the lists and prevHash from the previous poll in place and
	// adds no measure.
	if (categoryHash == null || (categoryHash.size() == 0)) {
	    if (isFirst == true) {
		logToErrorFile("Info",
			"WAPEventLogTest No Radio found for this Accesspoint :", targetHost);
		isFirst = false;
	    }

	}

	else {
	    // Fresh list objects on each poll, so the detail report sees only this poll's lines.
	    ddInfoList = new ArrayList();// list of messages logged at Info level
	    ddDebugList = new ArrayList();// list of messages logged at Debug level
	    ddNoticeList = new ArrayList();// list of messages logged at Notice
	    // level
	    ddCriticalList = new ArrayList();// list of messages logged at Critical
	    // level
	    ddWarnList = new ArrayList();// list of messages logged at Warning
	    // level
	    ddErrorList = new ArrayList();// list of messages logged at Error level
	    ddEmergyList = new ArrayList();// list of messages logged at Emergy
	    // level
	    ddAlertList = new ArrayList();// list of messages logged at Alert level

	    int infoCount = 0;
	    int debugCount = 0;
	    int NoticeCount = 0;
	    int criticalCount = 0;
	    int warningCount = 0;
	    int errorCount = 0;
	    int emergyCount = 0;
	    int alertCount = 0;

	    String key;
	    String category = "";
	    String location = "";
	    String msg = "";
	    String facility = "";

	    // A row is added for every entry, carrying running totals. With 3 entries, three rows are
	    // added, and the last one holds the full counts. Hashtable enumeration does not follow the
	    // index order.
	    if (isFirstTime) {

		Enumeration enum0 = categoryHash.keys();

		while (enum0.hasMoreElements()) {
		    spare = "";
		    spare1 = "";
		    spare2 = "";
		    spare3 = "";

		    key = (String) enum0.nextElement();
		    category = (String) categoryHash.get(key);
		    msg = (String) msgHash.get(key);
		    facility = (String) facilityHash.get(key);
		    location = (String) locationHash.get(key);

		    String spare4 = "";
		    /*
		     * DD Details: message, location, facility
		     */
		    String DDLine = msg + fieldSep + location + fieldSep + facility;

		    // Substring tests run in this order, and the first match wins. A category containing
		    // both "info" and "err" counts only as info.
		    if (category.indexOf("info") > -1) { // check
			// the
			// string
			// "info",
			// which
			// is
			// in
			// returned
			// string

			infoCount++;
			ddInfoList.add(DDLine);
		    } else if (category.indexOf("debug") > -1) { // check
			// the
			// string
			// "debug",
			// which
			// is
			// in
			// returned
			// string

			debugCount++;
			ddDebugList.add(DDLine);
		    } else if (category.indexOf("notice") > -1) { // check
			// the
			// string
			// "notice",
			// which
			// is
			// in
			// returned
			// string
			NoticeCount++;
			ddNoticeList.add(DDLine);
		    } else if (category.indexOf("warn") > -1) {
			warningCount++;
			ddWarnList.add(DDLine);
		    } else if (category.indexOf("err") > -1) {
			errorCount++;

			ddErrorList.add(DDLine);
		    } else if (category.indexOf("crit") > -1) {
			criticalCount++;

			ddCriticalList.add(DDLine);
		    } else if (category.indexOf("alert") > -1) {
			alertCount++;

			ddAlertList.add(DDLine);
		    } else if (category.indexOf("emerg") > -1) {
			emergyCount++;

			ddEmergyList.add(DDLine);
		    }

		    System.out.println(entity + " First Time Current Hash == >" + categoryHash);
		    ArrayList upList = new ArrayList(); // event counts per category

		    upList.add(new Double(infoCount));
		    upList.add(new Double(debugCount));
		    upList.add(new Double(NoticeCount));
		    upList.add(new Double(warningCount));
		    upList.add(new Double(errorCount));
		    upList.add(new Double(criticalCount));
		    upList.add(new Double(alertCount));
		    upList.add(new Double(emergyCount));

		    System.out.println(entity + " DDLine == >" + DDLine);
		    System.out.println(entity + " First Time MeasureList == >" + upList);
		    addNewMeasure(upList);

		}

		isFirstTime = false;
	    } else {

		System.out.println(entity + " Current Hash == >" + categoryHash);
		System.out.println(entity + " Previous Hash == >" + prevHash);

		// Counts are computed only when the table has grown since the last poll. A table of the
		// same size or smaller falls to the zero row below.
		if (prevHash != null && (prevHash.size() < categoryHash.size())) {
		    int previousHashSize = prevHash.size();
		    int currentHashSize = categoryHash.size();
		    // Number of new entries. For example, a previous size of 10 and a current size of 13
		    // give 3, so keys event0, event1 and event2 are read.
		    int currentKeySize = currentHashSize - previousHashSize;
		    System.out.println(entity + "Current Hash Size == >" + currentHashSize);
		    System.out.println(entity + " Previous Hash Size == >" + previousHashSize);
		    System.out.println(entity + " Current Key Size == >" + currentKeySize);
		    for (int num = 0; num < currentKeySize; num++) {
			spare = "";
			spare1 = "";
			spare2 = "";
			spare3 = "";
			key = Integer.toString(num);
			if (key != null)
			    key = "event" + key;
			System.out.println(entity + " Key Value in else part == >" + key);
			// The key is built from the loop index, so these lookups rely on getMeasures naming
			// keys "event0" through "event<n-1>".
			category = (String) categoryHash.get(key);
			msg = (String) msgHash.get(key);
			facility = (String) facilityHash.get(key);
			location = (String) locationHash.get(key);
			String spare4 = "";
			/*
			 * DD Details: message, location, facility
			 */
			String DDLine = msg + fieldSep + location + fieldSep + facility;

			if (category.indexOf("info") > -1) { // check
			    // the
			    // string
			    // "info",
			    // which
			    // is
			    // in
			    // returned
			    // string
			    infoCount++;
			    ddInfoList.add(DDLine);
			} else if (category.indexOf("debug") > -1) { // check
			    // the
			    // string
			    // "debug",
			    // which
			    // is
			    // in
			    // returned
			    // string
			    debugCount++;
			    ddDebugList.add(DDLine);
			} else if (category.indexOf("notice") > -1) { // check
			    // the
			    // string
			    // "notice",
			    // which
			    // is
			    // in
			    // returned
			    // string
			    NoticeCount++;
			    ddNoticeList.add(DDLine);
			} else if (category.indexOf("warn") > -1) {
			    warningCount++;
			    ddWarnList.add(DDLine);
			} else if (category.indexOf("error") > -1) {
			    errorCount++;
			    ddErrorList.add(DDLine);
			} else if (category.indexOf("crit") > -1) {
			    criticalCount++;
			    ddCriticalList.add(DDLine);
			} else if (category.indexOf("alert") > -1) {
			    alertCount++;
			    ddAlertList.add(DDLine);
			} else if (category.indexOf("emerg") > -1) {
			    emergyCount++;
			    ddEmergyList.add(DDLine);
			}

			ArrayList upList = new ArrayList(); // event counts per category

			upList.add(new Double(infoCount));
			upList.add(new Double(debugCount));
			upList.add(new Double(NoticeCount));
			upList.add(new Double(warningCount));
			upList.add(new Double(errorCount));
			upList.add(new Double(criticalCount));
			upList.add(new Double(alertCount));
			upList.add(new Double(emergyCount));

			System.out.println(entity + " DDLine == >" + DDLine);
			System.out.println(entity + "MeasureList == >" + upList);
			addNewMeasure(upList);
		    }

		} else {

		    // Clears the detail lists so the report for a poll with no new events is empty.
		    freeTest();

		    /*
		     * No new events since the last run: report zero for every
		     * category.
		     */
		    ArrayList upList = new ArrayList(); // event counts per
		    // category
		    upList.add(new Double(0));
		    upList.add(new Double(0));
		    upList.add(new Double(0));
		    upList.add(new Double(0));
		    upList.add(new Double(0));
		    upList.add(new Double(0));
		    upList.add(new Double(0));
		    upList.add(new Double(0));

		    System.out.println(entity + "MeasureList == >" + upList);
		    addNewMeasure(upList);

		}

	    }
	    // The snapshot is taken after every non-empty poll, so the next size comparison is made
	    // against this poll.
	    prevHash = (Hashtable) categoryHash.clone();
	    System.out.println(entity + " ddInfoList:" + ddInfoList);
	    System.out.println(entity + " ddDebugList:" + ddDebugList);
	    System.out.println(entity + " ddNoticeList:" + ddNoticeList);
	    System.out.println(entity + " ddCriticalList:" + ddCriticalList);
	    System.out.println(entity + " ddWarnList:" + ddWarnList);
	    System.out.println(entity + " ddErrorList:" + ddErrorList);
	    System.out.println(entity + " ddEmergyList:" + ddEmergyList);
	    System.out.println(entity + " ddAlertList:" + ddAlertList);
	}
    }

    public void freeTest() {
	{
	    ddInfoList = new ArrayList();// list of messages logged at Info level
	    ddDebugList = new ArrayList();// list of messages logged at Debug level
	    ddNoticeList = new ArrayList();// list of messages logged at Notice
	    // level
	    ddCriticalList = new ArrayList();// list of messages logged at Critical
	    // level
	    ddWarnList = new ArrayList();// list of messages logged at Warning
	    // level
	    ddErrorList = new ArrayList();// list of messages logged at Error level
	    ddEmergyList = new ArrayList();// list of messages logged at Emergy
	    // level
	    ddAlertList = new ArrayList();// list of messages logged at Alert level
	}
    }

    // WAPEvenLogEntry value is returned
    private Hashtable getMeasures(String oid) {
	// Returns a table mapping "event<i>" to the trimmed value of row i. A blank or null value is
	// stored as "-5". If the SNMP command fails, the table is empty. If an exception occurs, the
	// table holds only the rows read before it.
	String upTimeString;
	String key;
	String spare1 = "";
	String spare2 = "";
	Hashtable upTimeHash = new Hashtable();

	boolean ok = runSnmpCmdForOid(oid);

	try {
	    if (ok)
		for (int i = 0; i < lhs.length; i++) {
		    key = "event" + Integer.toString(i);

		    if (rhs[i] != null && rhs[i].trim().length() > 0)
			upTimeString = rhs[i].trim();
		    else
			upTimeString = "-5";

		    upTimeHash.put(key, upTimeString);
		}
	} catch (Exception e) {
	    logToErrorFile("Error", "WAPEventLogTest error occured in " + "getMeasures for targetHost :",
		    targetHost);

	    e.printStackTrace();
	}

	return upTimeHash;
    }

    public static void main(String args[]) {
	Hashtable input = new Hashtable();

	(new WAPEventLogTest(args)).computeMeasures(input);

    }

}
