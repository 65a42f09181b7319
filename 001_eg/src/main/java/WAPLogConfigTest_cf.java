/*
 * Reads four scalar SNMP values from one branch and reports them as one four-column measure row.
 * The first value is reported raw. The other three become the labels Yes/No, a severity name, and
 * Enabled/Disabled.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class WAPLogConfigTest_cf extends EgSnmpGenericTest {

    public WAPLogConfigTest_cf(String[] args) {
	super(args);
	setMeasureCount(4);
	setConfigInfoTestFlag(false);
	snmpPortNo = getValueForParam("snmpPort");
	snmpVersion = getValueForParam("snmpVersion");
	community = getValueForParam("snmpCommunity");
    }

    public void computeMeasures(Hashtable input) {
	String retrieveCfgServ = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.3.1.1");
	String persistRtnedState = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.3.1.2");
	String minMsgSevrty = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.3.1.3");
	String logToFile = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.3.1.4");
	String logSevrty = "";
	String persistState = "";
	String logFile = "";

	// "-" marks a blank reply. An empty string means the command failed, and getPersistState still
	// runs and returns "".
	if ((persistRtnedState != null) && !persistRtnedState.equals("-")) {
	    persistState = getPersistState(persistRtnedState);
	}
	if ((logToFile != null) && !logToFile.equals("-")) {
	    logFile = getLogDir(logToFile);
	}
	// The length check keeps the empty result of a failed query away from Integer.parseInt.
	// Non-numeric text would still throw NumberFormatException.
	if ((minMsgSevrty != null) && !minMsgSevrty.equals("-") && minMsgSevrty.length() > 0) {
	    logSevrty = getSeverity(minMsgSevrty);
	}

	ArrayList list = new ArrayList();
	list.add(retrieveCfgServ);
	list.add(persistState);
	list.add(logSevrty);
	list.add(logFile);
	addNewMeasure(list);
    }

    private String getPersistState(String persistRtned) {
	String state = "";
	if (persistRtned.equalsIgnoreCase("0")) {
	    state = "No";
	}
	if (persistRtned.equalsIgnoreCase("1")) {
	    state = "Yes";

	}
	return state;

    }

    private String getSeverity(String minSev) {
	String sev = "";
	// Example: "3" gives "Error". Any number outside 0 to 7 gives "None".
	int minSevInt = Integer.parseInt(minSev);
	switch (minSevInt) {
	case 0:
	    sev = "Emergency";
	    break;
	case 1:
	    sev = "Alert";
	    break;
	case 2:
	    sev = "Critical";
	    break;
	case 3:
	    sev = "Error";
	    break;
	case 4:
	    sev = "Warning";
	    break;
	case 5:
	    sev = "Notice";
	    break;
	case 6:
	    sev = "Info";
	    break;
	case 7:
	    sev = "Debug";
	    break;
	default:
	    sev = "None";
	}
	return sev;

    }

    private String getLogDir(String logDir) {
	String logD = "";
	if (logDir.equalsIgnoreCase("0")) {
	    logD = "Disabled";
	}
	if (logDir.equalsIgnoreCase("1")) {
	    logD = "Enabled";

	}
	return logD;

    }

    private String getMeasures(String serialNo) {
	String retrieveCfgServ;
	retrieveCfgServ = "";
	boolean ok = runSnmpCmdForOid(serialNo);
	try {
	    // If the query returns several rows, each one overwrites the last, so only the final row's
	    // value is returned.
	    if (ok)
		for (int i = 0; i < lhs.length; i++) {
		    if (rhs[i] != null && rhs[i].trim().length() > 0)
			retrieveCfgServ = rhs[i].trim();
		    else
			retrieveCfgServ = "-";
		}
	} catch (Exception e) {
	    logToErrorFile("Error:", "WAPLogConfigTest_cf Error occured in " + "getMeasures for targetHost :",
		    targetHost);

	    e.printStackTrace();
	}

	return retrieveCfgServ;
    }

    public static void main(String args[]) {
	Hashtable input = new Hashtable();

	(new WAPLogConfigTest_cf(args)).computeMeasures(input);

    }

}
