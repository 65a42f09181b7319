/*
 * Gathers CCMS alert counts and alert rows for each configured monitor through SAP JCo calls, one
 * monitor after another inside a stateful context. The constructor pairs the monitor sets with the
 * monitor lists into detHT and reads the measure period and audit level. Each getMeasures call
 * begins a context and logs on to XMI; on the first successful logon it also resolves the SAP
 * user's date pattern and time zone. For each monitor it then fetches the monitor tree and asks
 * for alerts in a UTC window that ends now and spans the measure period, counting them by colour
 * and status. The seven counts go into the returned table and formatted rows into ddHash, while
 * unreadable monitors get seven -5 values. The window's clock is SAPUserCal, which each call moves
 * forward by the wall-clock time since the previous call.
 */
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Reads the CCMS alerts of the configured SAP monitors through XMI and reports
 * an alert summary per monitor together with drilldown rows.
 */

public class SapAlertsJco3Test extends AsAbapJco3Base {
	/**
	 * Drilldown column separator shared by all instances; it stays empty until the first
	 * constructor fetches it from the agent settings, and is reused after that.
	 */
	private static String fieldSep = new String("");

	/**
	 * Lock for the one-time fill of fieldSep; new String gives a distinct object rather than the
	 * interned literal, so no unrelated code locks on the same instance.
	 */
	private static String sync0 = new String("x");

	/**
	 * Per-monitor counters, reset at the start of each processAlerts pass; alert counts every row,
	 * including grey ones and unknown values, so it can exceed red + yellow + green.
	 */
	private int alert = 0;

	private int redAlert = 0;

	private int yellowAlert = 0;

	private int greenAlert = 0;

	private int active = 0;

	private int completed = 0;

	private int autocompleted = 0;

	// data and drivedown matrices
	public Hashtable ddHash = new Hashtable();

	/**
	 * Comma-separated set names from the Sets parameter; the k-th set pairs with the k-th entry of
	 * mons.
	 */
	public String monSets = "";

	/**
	 * Comma-separated entries from the Monitors parameter; one entry can hold several monitor
	 * names joined by "~#~".
	 */
	public String mons = "";

	// variables for converting from SAP time settings to user specific time
	// settings
	// UTC TimeZone object
	protected static final TimeZone UTCTZ = TimeZone.getTimeZone("UTC");

	// String to hold the name of currently running monitor
	public String MonitorName = "";

	// String to hold the name of monitor set of currently running monitor
	public String MonitorSetName = "";

	// monitor sets and details hash table
	public Hashtable detHT;

	/**
	 * Width of the alert window in whole minutes; the period is divided by 60 and truncated, so
	 * 300 gives 5 and 90 gives 1.
	 */
	public int testFreqMins = 0;

	/**
	 * Wall-clock millis of the last SAPUserCal update; updateSAPUserCal advances the calendar by
	 * the time since this value.
	 */
	private long lastUpdateMillis;
	
	/**
	 * Compact format for START_TIMESTAMP and END_TIMESTAMP; getUTCRangeFromTestFreq sets it to UTC
	 * before formatting.
	 */
	protected SimpleDateFormat fixedParamSDF;

	/**
	 * Maps a user date-format code (DATFM) to a pattern; code "1" is the fallback for a missing or
	 * unknown code. Each pattern puts one space between date and time, and convDateTime splits on
	 * that space.
	 */
	private static Hashtable timestampFormatsTbl = new Hashtable();

	/**
	 * SAP time zone keys to Java zone ids; a key not found here falls back to UTC in
	 * setDatePatternAndTimeZone.
	 */
	private static Hashtable SAPJavaTZTbl;

	/**
	 * Cleared only after a successful XMI logon, so the user lookup is retried on later calls
	 * until one logon works.
	 */
	boolean isFirstTime = true;

	/**
	 * Read once in the constructor and applied after every XMI logon.
	 */
	private String auditLvlStr = null;

	// SAP specific timezone specified by user
	protected TimeZone userTZ;

	/**
	 * Starts at the creation time of the instance and only moves forward through updateSAPUserCal;
	 * it is the reference clock for the alert window.
	 */
	private Calendar SAPUserCal = new GregorianCalendar();

	// SDF for API fixed date/time interval within the API call
	public static final SimpleDateFormat APISDF = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	// SDF for user specific time format
	public SimpleDateFormat userSDF;

	private static final ArrayList perfAttrList;

	static {
		timestampFormatsTbl.put("1", "dd.MM.yyyy HH:mm:ss");
		timestampFormatsTbl.put("2", "MM/dd/yyyy HH:mm:ss");
		timestampFormatsTbl.put("3", "MM-dd-yyyy HH:mm:ss");
		timestampFormatsTbl.put("4", "yyyy.MM.dd HH:mm:ss");
		timestampFormatsTbl.put("5", "yyyy/MM/dd HH:mm:ss");
		timestampFormatsTbl.put("6", "yyyy-MM-dd HH:mm:ss");

		SAPJavaTZTbl = new Hashtable();

		// Individual time zone definitions
		SAPJavaTZTbl = new Hashtable();
		SAPJavaTZTbl.put("ALA", "US/Alaska");
		SAPJavaTZTbl.put("ALAW", "US/Aleutian");
		SAPJavaTZTbl.put("AST", "America/Halifax");
		SAPJavaTZTbl.put("AUSACT", "Australia/ACT");
		SAPJavaTZTbl.put("AUSNSW", "Australia/NSW");
		SAPJavaTZTbl.put("AUSQLD", "Australia/Queensland");
		SAPJavaTZTbl.put("AUSTAS", "Australia/Tasmania");
		SAPJavaTZTbl.put("AUSVIC", "Australia/Victoria");
		SAPJavaTZTbl.put("AUSWA", "Australia/West");
		SAPJavaTZTbl.put("AZOREN", "Atlantic/Cape_Verde");
		SAPJavaTZTbl.put("BRAZIL", "BET");
		SAPJavaTZTbl.put("BRZLAN", "America/Panama");
		SAPJavaTZTbl.put("BRZLEA", "Brazil/East");
		SAPJavaTZTbl.put("BRZLWE", "Brazil/West");
		SAPJavaTZTbl.put("CAT", "CAT");
		SAPJavaTZTbl.put("CET", "CET");
		SAPJavaTZTbl.put("CHILE", "Chile/Continental");
		SAPJavaTZTbl.put("CHILEE", "Chile/EasterIsland");
		SAPJavaTZTbl.put("CST", "CST");
		SAPJavaTZTbl.put("CSTNO", "Chile/EasterIsland");
		SAPJavaTZTbl.put("CYPRUS", "Israel");
		SAPJavaTZTbl.put("EET", "EET");
		SAPJavaTZTbl.put("EGYPT", "Egypt");
		SAPJavaTZTbl.put("EST", "America/New_York");
		SAPJavaTZTbl.put("EST_", "America/Montreal");
		SAPJavaTZTbl.put("ESTNO", "America/Indiana/Indianapolis");
		SAPJavaTZTbl.put("FLKLND", "Chile/Continental");
		SAPJavaTZTbl.put("GST", "America/Godthab");
		SAPJavaTZTbl.put("GSTE", "America/Scoresbysund");
		SAPJavaTZTbl.put("GSTW", "America/Thule");
		SAPJavaTZTbl.put("HAW", "US/Hawaii");
		SAPJavaTZTbl.put("IRAQ", "EAT");
		SAPJavaTZTbl.put("ISRAEL", "Israel");
		SAPJavaTZTbl.put("JAPAN", "Japan");
		SAPJavaTZTbl.put("JORDAN", "Asia/Amman");
		SAPJavaTZTbl.put("LBANON", "Asia/Beirut");
		SAPJavaTZTbl.put("MST", "America/Denver");
		SAPJavaTZTbl.put("MSTNO", "America/Phoenix");
		SAPJavaTZTbl.put("NZST", "NZ");
		SAPJavaTZTbl.put("PARAGY", "Chile/Continental");
		SAPJavaTZTbl.put("PIERRE", "America/Miquelon");
		SAPJavaTZTbl.put("PST", "America/Los_Angeles");
		SAPJavaTZTbl.put("RUS03", "Europe/Moscow");
		SAPJavaTZTbl.put("SYRIA", "Asia/Damascus");

		// Fixed UTC offset definitions
		SAPJavaTZTbl.put("UTC+1", "Etc/GMT-1");
		SAPJavaTZTbl.put("UTC+2", "Etc/GMT-2");
		SAPJavaTZTbl.put("UTC+3", "Etc/GMT-3");
		SAPJavaTZTbl.put("UTC+4", "Etc/GMT-4");
		SAPJavaTZTbl.put("UTC+5", "Etc/GMT-5");
		SAPJavaTZTbl.put("UTC+6", "Etc/GMT-6");
		SAPJavaTZTbl.put("UTC+7", "Etc/GMT-7");
		SAPJavaTZTbl.put("UTC+8", "Etc/GMT-8");
		SAPJavaTZTbl.put("UTC+9", "Etc/GMT-9");
		SAPJavaTZTbl.put("UTC+10", "Etc/GMT-10");
		SAPJavaTZTbl.put("UTC+11", "Etc/GMT-11");
		SAPJavaTZTbl.put("UTC+12", "Etc/GMT-12");
		SAPJavaTZTbl.put("UTC+13", "Etc/GMT-13");
		SAPJavaTZTbl.put("UTC+14", "Etc/GMT-14");

		// Negative UTC offsets (Etc/GMT ids use the reversed sign)
		SAPJavaTZTbl.put("UTC-1", "Etc/GMT+1");
		SAPJavaTZTbl.put("UTC-2", "Etc/GMT+2");
		SAPJavaTZTbl.put("UTC-3", "Etc/GMT+3");
		SAPJavaTZTbl.put("UTC-4", "Etc/GMT+4");
		SAPJavaTZTbl.put("UTC-5", "Etc/GMT+5");
		SAPJavaTZTbl.put("UTC-6", "Etc/GMT+6");
		SAPJavaTZTbl.put("UTC-7", "Etc/GMT+7");
		SAPJavaTZTbl.put("UTC-8", "Etc/GMT+8");
		SAPJavaTZTbl.put("UTC-9", "Etc/GMT+9");
		SAPJavaTZTbl.put("UTC-10", "Etc/GMT+10");
		SAPJavaTZTbl.put("UTC-11", "Etc/GMT+11");
		SAPJavaTZTbl.put("UTC-12", "Etc/GMT+12");

		// Others
		SAPJavaTZTbl.put("WAT", "Etc/GMT-1");
		SAPJavaTZTbl.put("WDFT", "CET");
		SAPJavaTZTbl.put("NFDL", "Canada/Newfoundland");
		SAPJavaTZTbl.put("NST", "Canada/Newfoundland");
		SAPJavaTZTbl.put("IRAN", "Asia/Tehran");
		SAPJavaTZTbl.put("AFGHAN", "Asia/Kabul");
		SAPJavaTZTbl.put("INDIA", "Asia/Calcutta");
		SAPJavaTZTbl.put("UTC+53", "Asia/Calcutta");
		SAPJavaTZTbl.put("UTC+63", "Indian/Cocos");
		SAPJavaTZTbl.put("AUSNT", "Australia/North");
		SAPJavaTZTbl.put("AUSSA", "Australia/South");
		SAPJavaTZTbl.put("AUSLHI", "Australia/Lord_Howe");
		SAPJavaTZTbl.put("NORFLK", "Pacific/Norfolk");
		SAPJavaTZTbl.put("NZCHA", "Pacific/Chatham");
		SAPJavaTZTbl.put("NEPAL", "Asia/Katmandu");
		SAPJavaTZTbl.put("UTC", "UTC");

		perfAttrList = new ArrayList();
		perfAttrList.add("Entire System");
		perfAttrList.add("Communications");
		perfAttrList.add("Background Processing");
		perfAttrList.add("Database");
		perfAttrList.add("Buffers");
		perfAttrList.add("System Configuration");
		perfAttrList.add("Spool System");
	}

	public final static String MON_SET_NAME = "SAP CCMS Monitor Templates";

	public SapAlertsJco3Test(String[] args) {
		super(args);

		// Taken just after the field initialiser created SAPUserCal, so the first updateSAPUserCal
		// adds only the time since construction.
		lastUpdateMillis= System.currentTimeMillis();
		
		// Seven measures, matching the seven values each monitor gets in processAlerts and
		// getNotAvailableMeasure.
		setMeasureCount(7);

		monSets = getValueForParam("Sets");
		mons = getValueForParam("Monitors");
		printOut("INFO  : monitor sets are " + monSets + " and monitors are "
				+ mons);

		// parses the monitor set and monitor details e.g.
		// Sets=SAP CCMS Monitor Templates,SAP CCMS Monitor Templates
		// Monitors=Number of Logon Attempts,Database
		detHT = parseMonDetails(monSets, mons);

		// Need the default DD separator. Always same as agent
		if (fieldSep.length() == 0) {
			// Checked again under the lock, so only one constructor queries the agent settings
			// when several start at once.
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo agentInfo = new EgTesterInfo("agent");
					fieldSep = agentInfo.getDDSeparator1();
				}
			}
		}
		
		fixedParamSDF = new SimpleDateFormat("yyyyMMddHHmmss");

		String testFreqStr = getValueForParam("egMeasPeriod");
		try {
			// egMeasPeriod is divided by 60 into minutes; a value that does not parse falls back
			// to 5 minutes.
			testFreqMins = Integer.parseInt(testFreqStr) / 60;
		} catch (NumberFormatException e) {
			printOut("ERROR : Could not parse measure period " + testFreqStr
					+ " : " + e.toString());
			logToErrorFile("ERROR", thisServer,
					"Could not parse measure period " + testFreqStr
							+ ". Using 5 mintes. Exception : " + e.toString());
			testFreqMins = 5;
		}

		auditLvlStr = getValueForParam("XMI_Audit_Level");
	}

	/**
	 * Returns the live table filled by the most recent getMeasures; it is replaced, not cleared,
	 * on the next call, so a reference already handed out keeps its rows.
	 */
	public synchronized Hashtable getDDData() {
		return ddHash;
	}

	/**
	 * Only a non-empty table is swapped for a new one, so an empty one is reused.
	 */
	public void resetDDData() {
		if (ddHash.size() != 0)
			ddHash = new Hashtable();
	}

	/**
	 * Builds a new table per call, keyed by monitor name, with a seven-Double list for each. Every
	 * exit ends the session and returns what has been gathered so far.
	 */
	public synchronized Hashtable getMeasures(Hashtable result2) {
		// This is the hash table that will hold the measures after processing
		Hashtable resultsByName = new Hashtable();

		// Need to reset the drilldown hashtable because the getDDData
		// method might have been called before and this hashtable still holds
		// data from previous iteration.
		resetDDData();

		// Has to be done at each iteration. Otherwise
		// the same session id gets used
		setSessID();

		// Context type 1 begins the context. If it fails, the session is ended and an empty table
		// is returned, so no monitor gets placeholder values.
		try {
			ContextManager cm = new ContextManager(this, sessID, destName, 1);
			runThread(cm, "Begin Context");
		} catch (Exception e) {
			printOut("ERROR", entity + "  " + thisServer,
					"Exception while begining context : " + e.toString());
			logToErrorFile(
					"ERROR",
					entity + " : " + reportingName,
					"Exception while begining context : " + e.toString());
			endSession();
			return resultsByName;
		}

		// test freq converted into utc range
		String[] utcRange = getUTCRangeFromTestFreq();

		// The UTC window above is computed before logon. On logon failure each configured monitor
		// gets the -5 placeholder, then the context is ended with type 2 and the session closed;
		// no logoff is made because no logon happened.
		if (!logonToXMI("XAL", "1.0")) {
			// handle failure to logon to XMI
			Enumeration detailsKeys = detHT.keys();

			while (detailsKeys.hasMoreElements()) {
				String monSet = (String) detailsKeys.nextElement();
				ArrayList al = (ArrayList) detHT.get(monSet);
				for (int j = 0; j < al.size(); j++) {
					// MonitorName is an instance field; after the loops it holds the last monitor
					// handled.
					MonitorName = (String) al.get(j);
					getNotAvailableMeasure(resultsByName, MonitorName);
				}
			}
			try {
				runThread(new ContextManager(this, sessID, destName, 2), "End Context");
			} catch (Exception e) {
				printOut("ERROR", entity + "  " + thisServer,
						"Exception while ending context : " + e.toString());
			}
			endSession();
			return resultsByName;
		}

		setXMIAuditLevel(auditLvlStr);

		// The user lookup needs the logged-on session, so it runs here and not in the constructor.
		// userSDF and userTZ stay null until it has run, and convJCOTime2UserTime needs them.
		if (isFirstTime) {
			setDatePatternAndTimeZone();
			isFirstTime = false;
		}

		Enumeration monSetKeys = detHT.keys();

		while (monSetKeys.hasMoreElements()) {
			String monSet = (String) monSetKeys.nextElement();
			ArrayList al = (ArrayList) detHT.get(monSet);
			for (int j = 0; j < al.size(); j++) {
				MonitorName = (String) al.get(j);

				// False means the tree, the function or the call failed; the monitor then gets the
				// -5 placeholder instead of counts.
				if(!processAlerts(monSet, MonitorName, utcRange, resultsByName)){
					getNotAvailableMeasure(resultsByName, MonitorName);
				}

			}
		}

		// Logoff comes before the type 2 end-context call, mirroring the begin, logon order above.
		logoffFromXMI();

		try {
			ContextManager cm1 = new ContextManager(this, sessID, destName, 2);
			runThread(cm1, "End Context");
		} catch (Exception e) {
			printOut("ERROR", entity + "  " + thisServer,
					"Exception while ending context : " + e.toString());
			logToErrorFile(
					"ERROR",
					entity + " : " + reportingName,
					"Exception while ending context : " + e.toString());
		}

		endSession();
		return resultsByName;
	}

	/**
	 * Returns false only when the tree table or function cannot be obtained or the alert call
	 * throws; every other path returns true.
	 */
	boolean processAlerts(String monSet, String monName, String[] utcRange,
			Hashtable resultsByName) {
		// The first list collects one drilldown row per alert, the second the seven summary
		// counts.
		ArrayList al = new ArrayList();
		ArrayList data = new ArrayList();

		try {

			JCoTable nodesTable = getTreeNodesTblForMonitor(monSet, monName);

			if (nodesTable == null) {
				return false;
			}

			JCoFunction function = getFunction("BAPI_SYSTEM_MT_GETALERTDATA");

			if (function == null) {
				return false;
			}

			// Set the import parameters of BAPI_SYSTEM_MT_GETALERTDATA
			function.getImportParameterList().setValue("EXTERNAL_USER_NAME",
					eGSapXMIUser);
			// "X" is the ABAP true flag, so alert history is requested as well.
			function.getImportParameterList().setValue("GET_ALERT_HISTORY", "X");
			// Both bounds come from getUTCRangeFromTestFreq in yyyyMMddHHmmss UTC: index 0 is the
			// start, index 1 is now.
			function.getImportParameterList().setValue("START_TIMESTAMP",
					utcRange[0]);
			function.getImportParameterList().setValue("END_TIMESTAMP",
					utcRange[1]);

			// specify the JCO table parameter
			JCoParameterList paramList = function.getTableParameterList();
			// The node table from BAPI_SYSTEM_MON_GETTREE is passed as input, so the alerts
			// returned belong to this monitor's tree.
			paramList.setValue("TREE_NODES", nodesTable);

			  try {
				  executeFunction(function, false);
				 
		           
		        } catch (Exception e3) {
		            logToErrorFile("ERROR", entity,
		                    "Exception while executing BAPI_SYSTEM_MT_GETALERTDATA function : " + e3.toString());
		            return false;
		        }

			// ALERT_DATA is read from the same table parameter list after the call has filled it.
			JCoTable alertDataTable = paramList.getTable("ALERT_DATA");
			
			
			// Extract alert data for the alerts in the table and increase
			// the color counters appropriately.

			String[] alertTime = null;
			String colorDesc = "", statusDesc = "", alertActive = "";
			int severity = 0, status = 0;

			// The counters are instance fields, so each monitor starts from zero here instead of
			// adding to the previous monitor's totals.
			alert = 0;
			redAlert = 0;
			yellowAlert = 0;
			greenAlert = 0;
			active = 0;
			completed = 0;
			autocompleted = 0;

			printOut("INFO : Number of alerts for monitor " + monName + " = "
					+ alertDataTable.getNumRows());

			for (int k = 0; k < alertDataTable.getNumRows(); k++) {
				// setRow moves the table cursor, so the getString calls below read row k.
				alertDataTable.setRow(k);

				alertActive = "No";

				// Date and time are parsed as UTC and rendered in the user's pattern and zone; a
				// failed conversion yields "???" for both parts.
				alertTime = this.convJCOTime2UserTime(alertDataTable
						.getString("ALERTDATE"), alertDataTable
						.getString("ALERTTIME"));

				String adate = alertTime[0];
				String atime = alertTime[1];

				String msg = alertDataTable.getString("MSG");
				String server = alertDataTable.getString("ALSYSID");
				String alTree = alertDataTable.getString("MTMCNAME");
				String alCTMS = alertDataTable.getString("OBJECTNAME");
				String alMTE = alertDataTable.getString("FIELDNAME");
				// The VALUE column, not SEVERITY, picks the colour; SEVERITY only appears in the
				// row text. A non-numeric VALUE or STATUS throws NumberFormatException, which the
				// outer catch handles, so the remaining rows of this monitor are not processed.
				String alMTClass = alertDataTable
						.getString("VALUE");
				String alPrio = alertDataTable.getString("SEVERITY");
				String alStat = alertDataTable.getString("STATUS");
				String alMSeg = alertDataTable.getString("MSEGNAME");
				String uniqueAlnum = alertDataTable.getString("ALUNIQNUM");
				String alIndex = alertDataTable.getString("ALINDEX");

				alert++;

				severity = Integer.parseInt(alMTClass);
				status = Integer.parseInt(alStat);

				// For example, VALUE "3" sets red and raises redAlert. Grey (0) and values outside
				// 1..3 change no colour counter.
				if (severity == 0) {
					colorDesc = "grey";
				}

				else if (severity == 1) {
					colorDesc = "green";
					greenAlert++;
				}

				else if (severity == 2) {
					colorDesc = "yellow";
					yellowAlert++;
				}

				else if (severity == 3) {
					colorDesc = "red";
					redAlert++;
				}

				// 40, 200 and 205 each map to a text and a counter; any other code is written raw
				// into the row and counted in none of the three.
				if (status == 40) {
					statusDesc = "Active";
					alertActive = "Yes";
					active++;
				} else {
					if (status == 200) {
						statusDesc = "Done";
						completed++;
					} else {
						if (status == 205) {
							statusDesc = "AutoCompleted";
							autocompleted++;
						} else {
							statusDesc = alStat;
						}
					}
				}

				// Ten fields in fixed order: date, time, system id, tree, object, field, status
				// text, severity, colour and message, joined by fieldSep.
				al.add(adate + fieldSep + atime + fieldSep + server + fieldSep
						+ alTree + fieldSep + alCTMS + fieldSep + alMTE
						+ fieldSep + statusDesc + fieldSep + alPrio + fieldSep
						+ colorDesc + fieldSep + msg);

			}

			// Add the summary of color information
			data.add(new Double(alert));
			// The order must match the seven measures: total, red, yellow, green, active,
			// completed, autocompleted.
			data.add(new Double(redAlert));
			data.add(new Double(yellowAlert));
			data.add(new Double(greenAlert));
			data.add(new Double(active));
			data.add(new Double(completed));
			data.add(new Double(autocompleted));

			printOut("INFO  : Adding alert summary for monitor : " + monName
					+ " : " + data.toString());

			// store the analyzed data in the DD and results hash tables.
			ddHash.put(monName, al);
			resultsByName.put(monName, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	public String[] getUTCRangeFromTestFreq() {
		// Advance the SAP user calendar to now, format it in UTC, then
		// step back by the test frequency to get the start of the range.

		updateSAPUserCal();
		
		Date timeNowDate = SAPUserCal.getTime();

		// SAPUserCal holds an absolute instant, so formatting in UTC gives UTC wall time; for
		// example, at 10:07:30 UTC with 5 minutes the range ends in 100230 and 100730.
		fixedParamSDF.setTimeZone(UTCTZ);
		String timeNow = fixedParamSDF.format(timeNowDate);

		SAPUserCal.add(GregorianCalendar.MINUTE, -testFreqMins);
		Date timeMinus = SAPUserCal.getTime();
		// Adding the minutes back leaves the calendar at now; without this every call would shift
		// the window further into the past.
		SAPUserCal.add(GregorianCalendar.MINUTE, testFreqMins);
		String timeStart = fixedParamSDF.format(timeMinus);

		String[] result = { timeStart, timeNow };

		printOut("INFO : testFrequency " + testFreqMins
				+ " minutes converted to range: " + timeStart + " to " + timeNow);

		return result;
	}

	/**
	 * Calendar.add takes an int, so larger spans are added in Integer.MAX_VALUE steps:
	 * 3,000,000,000 ms becomes 2,147,483,647 then 852,516,353. A negative span adds nothing.
	 */
	private void addMillis2Cal(long millis) {
		if (millis < 0) {
			return;
		}
		if (millis <= Integer.MAX_VALUE) {
			SAPUserCal.add(GregorianCalendar.MILLISECOND, (int) millis);
		} else {
			SAPUserCal.add(GregorianCalendar.MILLISECOND, Integer.MAX_VALUE);
			addMillis2Cal((millis - Integer.MAX_VALUE));
		}
	}

	/**
	 * Reads the system clock once and uses that value both for the difference and the new
	 * lastUpdateMillis, so no time is counted twice or lost between calls.
	 */
	public void updateSAPUserCal() {
		long nowMillis= System.currentTimeMillis();
		long difference= nowMillis- lastUpdateMillis;
		
		addMillis2Cal(difference);
		
		// update the time of last calendar update
		lastUpdateMillis= nowMillis;
		printOut("INFO  : Incremented user specific SAP Server time with " + difference + " ms");
	}

	// For error situations this function will populate the measures
	// of the monitor with negative data.
	void getNotAvailableMeasure(Hashtable resultsByName, String monName) {
		// Each of the seven slots gets -5, in the same count as the real summary, so consumers see
		// a full set of values.
		ArrayList data = new ArrayList();

		data.add(new Double(-5));
		data.add(new Double(-5));
		data.add(new Double(-5));
		data.add(new Double(-5));
		data.add(new Double(-5));
		data.add(new Double(-5));
		data.add(new Double(-5));

		resultsByName.put(monName, data);
	}

	/**
	 * Example: Sets "A,B" and Monitors "m1~#~m2,m3" give A to [m1, m2] and B to [m3].
	 * StringTokenizer treats each of '~' and '#' as a delimiter, so either character alone also
	 * splits a name, and empty tokens are dropped.
	 */
	public Hashtable parseMonDetails(String monSets, String monNames) {

		// tokenize monset and monitors
		StringTokenizer st1 = new StringTokenizer(monSets, ",");
		StringTokenizer st2 = new StringTokenizer(monNames, ",");

		String monSet = null;
		String monDets = null;

		Hashtable msHT = new Hashtable();

		int st1Val = st1.countTokens();
		int st2Val = st2.countTokens();

		// Only as many pairs as the shorter list holds are read; extra sets or monitor entries are
		// ignored.
		int nick = st1Val < st2Val ? st1Val : st2Val;

		printOut("INFO   : Number of valid iterations of monitor details is "
				+ nick);
		for (int k = 0; k < nick; k++) {
			monSet = st1.nextToken().trim();
			monDets = st2.nextToken();
			StringTokenizer stTemp = new StringTokenizer(monDets, "~#~");
			ArrayList al = new ArrayList();
			while (stTemp.hasMoreTokens()) {
				al.add(stTemp.nextToken().trim());

			}
			// A set name that appears twice keeps only the monitors of its last occurrence.
			msHT.put(monSet, al);
		}

		printOut("INFO  : Parsed monitor details : " + msHT.toString());

		return msHT;
	}

	/**
	 * Parses the SAP date and time as UTC with the yyyy-MM-dd HH:mm:ss pattern and renders them
	 * with userSDF in userTZ. Both must have been set by setDatePatternAndTimeZone first.
	 */
	public String[] convJCOTime2UserTime(String sapDate, String sapTime) {
		synchronized (APISDF) {
			return convDateTime(sapDate, sapTime, APISDF,
					UTCTZ, userSDF, userTZ);
		}
	}

	/**
	 * Returns a two-element array of date and time text. Both parts are "???" when parsing fails
	 * or when the formatted text has no space after its first character.
	 */
	public String[] convDateTime(String sapDate, String sapTime,
			SimpleDateFormat fromSDF, TimeZone fromTZ, SimpleDateFormat toSDF,
			TimeZone toTZ) {

		Date dTime = null;
		String timestamp = sapDate + " " + sapTime;

		// APISDF is static and shared, and its zone is changed here on every call, so
		// convJCOTime2UserTime holds its lock while it is used.
		fromSDF.setTimeZone(fromTZ);
		// With code "1" the output looks like dd.MM.yyyy HH:mm:ss and is split at its first space
		// into the two parts.
		String[] dateTime = new String[2];

		try {
			dTime = fromSDF.parse(timestamp);
		} catch (ParseException pe) {
			printOut("ERROR  :Error while trying to convert SAP timestamp "
					+ timestamp);
			dateTime[0] = "???";
			dateTime[1] = "???";
			return dateTime;
		}

		toSDF.setTimeZone(toTZ);

		String toTime = toSDF.format(dTime);

		int blank1 = toTime.indexOf(" ");

		if (blank1 > 0) {
			dateTime[0] = toTime.substring(0, blank1);
			dateTime[1] = toTime.substring(blank1 + 1);
		} else {
			printOut("INFO  : Could not split converted timestamp '" + toTime
					+ "'");
			dateTime[0] = "???";
			dateTime[1] = "???";
		}

		return dateTime;
	}

	/**
	 * Each failure falls back to UTC and pattern code "1". An error in RETURN or an empty RETURN
	 * only presets these defaults; the DEFAULTS and LOGONDATA reads that follow still run and can
	 * replace them.
	 */
	protected void setDatePatternAndTimeZone() {
		String dateFormatCode = "", datePattern, SAPTimeZone = "", javaTZId = "";

		JCoFunction userDetailsFunction = getFunction("BAPI_USER_GET_DETAIL");

		// Without the function no lookup is made, and the zone and pattern fall straight to UTC
		// and code "1".
		if (userDetailsFunction == null) {
			javaTZId = "UTC";
			datePattern = (String) timestampFormatsTbl.get("1");
		}

		else {
			try {
				userDetailsFunction.getImportParameterList().setValue(
						"USERNAME", user);
				executeFunction(userDetailsFunction, false);

				// check RETURN type structure if it contains a message.
				JCoTable returnTbl = userDetailsFunction.getTableParameterList()
						.getTable("RETURN");

				if (returnTbl.getNumRows() > 0) {

					String typeVal1;
					typeVal1 = returnTbl.getString("TYPE");

					// An empty TYPE, "S" and "I" are treated as no error; any other type is
					// logged.
					if (typeVal1.length() != 0 && !typeVal1.equals("S")
							&& !typeVal1.equals("I")) {
						logToErrorFile("ERROR", entity, thisServer + " : "
								+ "Exec error");
						printOut("ERROR   :Error while executing BAPI_USER_GET_DETAIL");
						printOut("ERROR   :Type : "
								+ returnTbl.getString("TYPE"));
						printOut("ERROR   :Message : "
								+ returnTbl.getString("MESSAGE"));
						SAPTimeZone = "UTC";
						datePattern = (String) timestampFormatsTbl.get("1");
					}
				}

				else {
					printOut("ERROR   :Error while executing BAPI_USER_GET_DETAIL");
					printOut("ERROR   : no return type structure found");
					SAPTimeZone = "UTC";
					datePattern = (String) timestampFormatsTbl.get("1");
				}

				// retrieve date format

				JCoStructure defaultsTbl = userDetailsFunction
						.getExportParameterList().getStructure("DEFAULTS");
				if (defaultsTbl != null) {
					dateFormatCode = defaultsTbl.getString("DATFM");
					// An unknown DATFM code falls back to the code "1" pattern.
					datePattern = (String) timestampFormatsTbl
							.get(dateFormatCode);
					if (datePattern == null)
						datePattern = (String) timestampFormatsTbl.get("1");
				} else {
					datePattern = (String) timestampFormatsTbl.get("1");
				}

				// retrieve user's time zone

				JCoStructure logondataTbl = userDetailsFunction
						.getExportParameterList()
						.getStructure("LOGONDATA");

				if (logondataTbl != null) {
					// The zone from LOGONDATA is preferred; when it is empty, the ADDRESS
					// structure is tried, and when that is blank too, UTC is used.
					SAPTimeZone = logondataTbl.getString("TZONE").trim();
				}

				if (SAPTimeZone.length() == 0) {
					printOut("INFO    :Timezone could not be obtained from logondata structure. Trying the address structure");
					SAPTimeZone = userDetailsFunction
							.getExportParameterList().getStructure(
									"ADDRESS").getString("TIME_ZONE");
					if (SAPTimeZone == null
							|| SAPTimeZone.trim().length() == 0) {
						printOut("ERROR   :User's timezone information unavailable. Defaulting to UTC and dd/MM/yyyy HH:mm:ss");
						SAPTimeZone = "UTC";
					}
				}

			} catch (Exception e) {
				logToErrorFile("ERROR", entity, thisServer
						+ " : "
						+ "Exception while executing BAPI_USER_GET_DETAIL : "
						+ e.toString());
				logToErrorFile("ERROR", entity,
						com.eg.EgInstallInfo.getStackTraceAsString(e));
				printOut("ERROR   :Exception while executing BAPI_USER_GET_DETAIL : "
						+ e.toString());
				SAPTimeZone = "UTC";
				datePattern = (String) timestampFormatsTbl.get("1");
			}

			// For example, "CET" gives "CET" and "UTC-5" gives "Etc/GMT+5"; a key with no entry
			// ends in UTC.
			javaTZId = (String) SAPJavaTZTbl.get(SAPTimeZone);

			if (javaTZId != null) {
				printOut("INFO    :Got timezone " + SAPTimeZone
						+ " from address structure");
			} else {
				printOut("ERROR   :Could not retrieve TimeZone (JDK) Id time for SAP timezone "
						+ SAPTimeZone + ". Using UTC instead.");
				javaTZId = "UTC";
			}

		}

		printOut("INFO    :JDK Timezone Id for SAP user is " + javaTZId);

		printOut("INFO    :User date pattern is " + datePattern);

		// Both values are set together here, so the user pattern and zone change at the same
		// moment.
		userSDF = new SimpleDateFormat(datePattern);
		userTZ = TimeZone.getTimeZone(javaTZId);

	}

	/**
	 * Returns the TREE_NODES table for one monitor of one set, or null when the function is
	 * missing or cannot be created, or when the call throws before the table is read.
	 */
	protected JCoTable getTreeNodesTblForMonitor(String monSet, String monName) {
		JCoFunction function = null;

		try {
			function = getFunction("BAPI_SYSTEM_MON_GETTREE");
		} catch (Exception e) {
			printOut("Error while executing BAPI_SYSTEM_MON_GETTREE : "
					+ e.toString());
			logToErrorFile("ERROR", entity,
					"Error while executing BAPI_SYSTEM_MON_GETTREE : "
							+ e.toString());
			e.printStackTrace();
			return null;
		}

		if (function == null) {
			printOut("Error : Could not create function BAPI_SYSTEM_MON_GETTREE");
			return null;
		}

		JCoTable nodesTbl = null;

		try {
			// urgent need for error handling here. Check messages coming back
			// and make sure it was really successful. If not, give message in
			// the return type structure otherwise.

			function.getImportParameterList().setValue("EXTERNAL_USER_NAME",
					eGSapXMIUser);

			JCoStructure monNameStruct = function.getImportParameterList()
					.getStructure("MONITOR_NAME");

			// The monitor and its set are both given, because the same monitor name can exist in
			// several sets.
			monNameStruct.setValue("MONI_NAME", monName);
			monNameStruct.setValue("MS_NAME", monSet);

			executeFunction(function, true);

			nodesTbl = function.getTableParameterList().getTable(
					"TREE_NODES");

			if (debug)
				printOut(nodesTbl.toString());

		} catch (Exception e) {
			printOut("Exception while trying to get monitor tree: "
					+ e.toString());
			logToErrorFile("ERROR", entity,
					"Exception while trying to get monitor tree: "
							+ e.toString());
			e.printStackTrace();
		}

		return nodesTbl;
	}

	/**
	 * Replaces the argument after the first "-password" with its decrypted form before the
	 * constructor passes the arguments on to the base class.
	 */
	public static void main(String[] args) {
		int loops = 3;
		Hashtable resultsByName = null;

		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-password")) {
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		}

		SapAlertsJco3Test iS = new SapAlertsJco3Test(args);

		iS.printOut("Will run " + loops + " times.");
		// All three passes share one instance, so only the first successful logon looks up the
		// user's zone, and the calendar moves forward between passes.
		for (int i = 0; i < loops; i++) {
			resultsByName = new Hashtable();
			iS.printOut("getMeasures : " + (i + 1));
			System.out.println("Measures : " + iS.getMeasures(resultsByName));
		}

	}
}
