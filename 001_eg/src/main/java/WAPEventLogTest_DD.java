/*
 * Turns the event lists that WAPEventLogTest builds into detail lines for the report. There are
 * eight Event_*_dd methods, one per severity category, and each has the same body. Each one casts
 * the given test to WAPEventLogTest and reads one of its public lists. It then adds every
 * non-empty entry with addLine and calls uploadResults. The lists are read as they stand when the
 * method is called, so the lines come from the latest computeMeasures run. If that run found no
 * new events, freeTest will have replaced the lists with empty ones.
 */
import java.util.ArrayList;

/**
 * Generates the detailed-dynamic report for WAPEventLogTest.java
 */
public class WAPEventLogTest_DD extends EgTest_DD {
    /**
     * Holds the result of the latest uploadResults call. Every Event method overwrites it, so it
     * only reflects the last category uploaded.
     */
    boolean uploadStatus = false;

    /**
     * The test passed to the latest Event method; each method reassigns it before reading a list.
     */
    private WAPEventLogTest obj = null;

    public WAPEventLogTest_DD(String testName) {
	super(testName);
	System.out.println("Flow entered into DD constructor");
    }

    /**
     * Reports ddInfoList. Each entry is message, location and facility joined by the agent's field
     * separator. An event is filed under info when its category text contains "info"; that check
     * runs before the others, so it wins over any later match.
     */
    public void Event_info_dd(String methodName, String measureName, String targetHost, String reportingName,
	    String portNo, String siteName, String info, String msmtHost, String msmtTime,
	    String state, EgTest t) {

	try {
	    // Throws ClassCastException if t is not a WAPEventLogTest. The catch below logs it, no
	    // lines are added, and the upload in the second try still runs.
	    obj = (WAPEventLogTest) t;
	    ArrayList infoList = obj.ddInfoList;
	    System.out.println("[DD] debugList:" + infoList);
	    int size = 0;
	    // A null list leaves size at 0, so the loop is skipped and nothing is added.
	    if (infoList != null)
		size = infoList.size();
	    for (int index = 0; index < size; index++) {
		String value = (String) infoList.get(index);
		// Null or empty entries are skipped, so they add no blank lines to the report.
		if (value != null && value.length() > 0) {

		    this.addLine(value);

		}
	    }
	} catch (Exception ex) {
	    logToErrorFile("Error", "WAPEventLogTest_DD " + ex.toString());
	    ex.printStackTrace();
	}
	try {
	    // Runs in its own try, so a failure while adding lines does not stop the upload. It also
	    // runs when no lines were added.
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
		    msmtHost, msmtTime, state);
	    if (uploadStatus == false) {

	    }
	}

	catch (Exception ex) {
	    ex.printStackTrace();
	    logToErrorFile("Error", "Exception while uploading");

	}

    }

    /**
     * Reports ddDebugList, which holds events whose category contains "debug" but not "info".
     */
    public void Event_debug_dd(String methodName, String measureName, String targetHost, String reportingName,
	    String portNo, String siteName, String info, String msmtHost, String msmtTime,
	    String state, EgTest t) {

	try {
	    obj = (WAPEventLogTest) t;
	    ArrayList infoList = obj.ddDebugList;
	    System.out.println("[DD] infoList:" + infoList);
	    int size = 0;
	    if (infoList != null)
		size = infoList.size();
	    for (int index = 0; index < size; index++) {
		String value = (String) infoList.get(index);
		if (value != null && value.length() > 0) {
		    this.addLine(value);
		}
	    }
	} catch (Exception ex) {
	    logToErrorFile("Error", "WAPEventLogTest_DD " + ex.toString());
	    ex.printStackTrace();
	}
	try {
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
		    msmtHost, msmtTime, state);
	    if (uploadStatus == false) {

	    }
	}

	catch (Exception ex) {
	    ex.printStackTrace();
	    logToErrorFile("Error", "Exception while uploading");

	}

    }

    /**
     * Reports ddNoticeList, which holds categories matching "notice" after the info and debug
     * checks fail.
     */
    public void Event_notice_dd(String methodName, String measureName, String targetHost, String reportingName,
	    String portNo, String siteName, String info, String msmtHost, String msmtTime,
	    String state, EgTest t) {

	try {
	    obj = (WAPEventLogTest) t;
	    ArrayList infoList = obj.ddNoticeList;
	    System.out.println("[DD] noticeList:" + infoList);
	    int size = 0;
	    if (infoList != null)
		size = infoList.size();
	    for (int index = 0; index < size; index++) {
		String value = (String) infoList.get(index);
		if (value != null && value.length() > 0) {

		    this.addLine(value);

		}
	    }
	} catch (Exception ex) {
	    logToErrorFile("Error", "WAPEventLogTest_DD " + ex.toString());
	    ex.printStackTrace();
	}
	try {
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
		    msmtHost, msmtTime, state);
	    if (uploadStatus == false) {

	    }
	}

	catch (Exception ex) {
	    ex.printStackTrace();
	    logToErrorFile("Error", "Exception while uploading");

	}

    }

    /**
     * Reports ddWarnList, which holds categories containing "warn" that matched none of the
     * earlier checks.
     */
    public void Event_warning_dd(String methodName, String measureName, String targetHost, String reportingName,
	    String portNo, String siteName, String info, String msmtHost, String msmtTime,
	    String state, EgTest t) {

	try {
	    obj = (WAPEventLogTest) t;
	    ArrayList infoList = obj.ddWarnList;
	    System.out.println("[DD] warningList:" + infoList);
	    int size = 0;
	    if (infoList != null)
		size = infoList.size();
	    for (int index = 0; index < size; index++) {
		String value = (String) infoList.get(index);
		if (value != null && value.length() > 0) {

		    this.addLine(value);

		}
	    }
	} catch (Exception ex) {
	    logToErrorFile("Error", "WAPEventLogTest_DD " + ex.toString());
	    ex.printStackTrace();
	}
	try {
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
		    msmtHost, msmtTime, state);
	    if (uploadStatus == false) {

	    }
	}

	catch (Exception ex) {
	    ex.printStackTrace();
	    logToErrorFile("Error", "Exception while uploading");

	}

    }

    /**
     * Reports ddErrorList. On the first run a category containing "err" lands here. On later runs
     * it must contain "error", so text such as "err" alone is counted only on the first run.
     */
    public void Event_error_dd(String methodName, String measureName, String targetHost, String reportingName,
	    String portNo, String siteName, String info, String msmtHost, String msmtTime,
	    String state, EgTest t) {

	try {
	    obj = (WAPEventLogTest) t;
	    ArrayList infoList = obj.ddErrorList;
	    System.out.println("[DD] errorList:" + infoList);
	    int size = 0;
	    if (infoList != null)
		size = infoList.size();
	    for (int index = 0; index < size; index++) {
		String value = (String) infoList.get(index);
		if (value != null && value.length() > 0) {

		    this.addLine(value);

		}
	    }
	} catch (Exception ex) {
	    logToErrorFile("Error", "WAPEventLogTest_DD " + ex.toString());
	    ex.printStackTrace();
	}
	try {
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
		    msmtHost, msmtTime, state);
	    if (uploadStatus == false) {

	    }
	}

	catch (Exception ex) {
	    ex.printStackTrace();
	    logToErrorFile("Error", "Exception while uploading");

	}

    }

    /**
     * Reports ddCriticalList, which holds categories containing "crit" after every earlier check
     * has failed.
     */
    public void Event_critical_dd(String methodName, String measureName, String targetHost, String reportingName,
	    String portNo, String siteName, String info, String msmtHost, String msmtTime,
	    String state, EgTest t) {

	try {
	    obj = (WAPEventLogTest) t;
	    ArrayList infoList = obj.ddCriticalList;
	    System.out.println("[DD] criticalList:" + infoList);
	    int size = 0;
	    if (infoList != null)
		size = infoList.size();
	    for (int index = 0; index < size; index++) {
		String value = (String) infoList.get(index);
		if (value != null && value.length() > 0) {

		    this.addLine(value);

		}
	    }
	} catch (Exception ex) {
	    logToErrorFile("Error", "WAPEventLogTest_DD " + ex.toString());
	    ex.printStackTrace();
	}
	try {
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
		    msmtHost, msmtTime, state);
	    if (uploadStatus == false) {

	    }
	}

	catch (Exception ex) {
	    ex.printStackTrace();
	    logToErrorFile("Error", "Exception while uploading");

	}

    }

    /**
     * Reports ddAlertList, which holds categories containing "alert" that matched no earlier
     * category.
     */
    public void Event_alert_dd(String methodName, String measureName, String targetHost, String reportingName,
	    String portNo, String siteName, String info, String msmtHost, String msmtTime,
	    String state, EgTest t) {

	try {
	    obj = (WAPEventLogTest) t;
	    ArrayList infoList = obj.ddAlertList;
	    System.out.println("[DD] alertList:" + infoList);
	    int size = 0;
	    if (infoList != null)
		size = infoList.size();
	    for (int index = 0; index < size; index++) {
		String value = (String) infoList.get(index);
		if (value != null && value.length() > 0) {

		    this.addLine(value);

		}
	    }
	} catch (Exception ex) {
	    logToErrorFile("Error", "WAPEventLogTest_DD " + ex.toString());
	    ex.printStackTrace();
	}
	try {
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
		    msmtHost, msmtTime, state);
	    if (uploadStatus == false) {

	    }
	}

	catch (Exception ex) {
	    ex.printStackTrace();
	    logToErrorFile("Error", "Exception while uploading");

	}

    }

    /**
     * Reports ddEmergyList, the last category checked. It holds text containing "emerg"; a
     * category matching none of the eight checks is in no list.
     */
    public void Event_emergency_dd(String methodName, String measureName, String targetHost, String reportingName,
	    String portNo, String siteName, String info, String msmtHost, String msmtTime,
	    String state, EgTest t) {

	try {
	    obj = (WAPEventLogTest) t;
	    ArrayList infoList = obj.ddEmergyList;
	    System.out.println("[DD] emergencyList:" + infoList);
	    int size = 0;
	    if (infoList != null)
		size = infoList.size();
	    for (int index = 0; index < size; index++) {
		String value = (String) infoList.get(index);
		if (value != null && value.length() > 0) {

		    this.addLine(value);

		}
	    }
	} catch (Exception ex) {
	    logToErrorFile("Error", "WAPEventLogTest_DD " + ex.toString());
	    ex.printStackTrace();
	}
	try {
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
		    msmtHost, msmtTime, state);
	    if (uploadStatus == false) {

	    }
	}

	catch (Exception ex) {
	    ex.printStackTrace();
	    logToErrorFile("Error", "Exception while uploading");

	}

    }

}
