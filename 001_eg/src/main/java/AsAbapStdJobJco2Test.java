/*
 * Monitors SAP background jobs on one application server instance. It reads rows from the TBTCO
 * job table through JCo and turns each job's two most recent runs into four numeric measures and
 * two detail strings. Each debugComputeMeasures run first seeds default measures for every
 * expected job. Then, depending on the userJobs and standardJobMonitor parameters, it builds query
 * conditions for fixed standard job lists and for user-named jobs, and passes each set to
 * populatedJobwiseQueryResults. Job logs are read over one XBP session that logonToXBP opens
 * lazily and logoffFromXBP closes after all queries. Measured values then replace the defaults in
 * jCo2MeasureHashtable.
 */
import com.eg.EgLangInfo;
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AsAbapStdJobJco2Test extends AsAbapTblJco2Base {

	/**
	 * True while jc holds a connection that is logged on to XBP. It lets repeated getLogLines
	 * calls within one run share a single session.
	 */
	boolean loggedOnToXBP = false;

	/**
	 * Default measures for every monitored job, keyed by job name.
	 */
	@SuppressWarnings("unchecked")
	private Hashtable allJobsHashtable = new Hashtable();
	
	/**
	 * Measures reported by the last test run, keyed by job name.
	 */
	@SuppressWarnings("unchecked")
	protected Hashtable jCo2MeasureHashtable = new Hashtable();

	/**
	 * The fields to query.
	 */
	public static final int			JOBNAME = 0;
	public static final int			JOBCOUNT = 1;
	public static final int			SDLSTRTDT = 2;
	public static final int			SDLSTRTTM = 3;
	public static final int			STRTDATE = 4;
	public static final int			STRTTIME = 5;
	public static final int			ENDDATE = 6;
	public static final int			ENDTIME = 7;
	public static final int			STATUS = 8;
	public static final int			JOBCLASS = 9;
	public static final int			INTREPORT = 10;
	public static final int			WPNUMBER = 11;
	
	/**
	 * Field names sent to the TBTCO query, in the order that matches the index constants above.
	 * Rows are read by those constants, so the two must stay aligned.
	 */
	public static final ArrayList fieldNamesList = new ArrayList();
	
	/**
	 * Upper bound on the job log rows joined into each detail string. The constructor overwrites
	 * it from MaxLogLines, falling back to 3.
	 */
	public int maxLogLines = 5;

	static {
		fieldNamesList.add("JOBNAME");
		fieldNamesList.add("JOBCOUNT");
		fieldNamesList.add("SDLSTRTDT");
		fieldNamesList.add("SDLSTRTTM");
		fieldNamesList.add("STRTDATE");
		fieldNamesList.add("STRTTIME");
		fieldNamesList.add("ENDDATE");
		fieldNamesList.add("ENDTIME");
		fieldNamesList.add("STATUS");
		fieldNamesList.add("JOBCLASS");
		fieldNamesList.add("INTREPORT");
		fieldNamesList.add("WPNUMBER");
	}

	/**
	 * Connection opened by logonToXBP and released by logoffFromXBP. It is only valid while
	 * loggedOnToXBP is true.
	 */
	JCO.Client jc = null;

	private ArrayList customJobArrayList = new ArrayList();

	private ArrayList dailyJobArrayList = new ArrayList();

	private ArrayList hourlyJobArrayList = new ArrayList();

	private ArrayList weeklyJobArrayList = new ArrayList();

	private ArrayList monthlyJobArrayList = new ArrayList();

	private ArrayList userDefinedJobArrayList = new ArrayList();

	/**
	 * Largest cut-off value parsed from userJobs. addCustomJobNameToArrayList derives the custom
	 * look-back window from it. It stays 1.0 when no user jobs are given.
	 */
	private double cuttOffValue = 1.0d;

	/**
	 * Per job name, a one-element list holding the detail string of the run read first from that
	 * job's ordered rows. Entries are overwritten per job on each run, but only freeTest clears
	 * the table.
	 */
	@SuppressWarnings("unchecked")
	public Hashtable statusDDHashtable = new Hashtable();

	/**
	 * Same layout as statusDDHashtable, but built from the second run in a job's ordered rows. It
	 * is filled only for jobs that returned more than one non-'S' row.
	 */
	@SuppressWarnings("unchecked")
	public Hashtable prevStatusDDHashtable = new Hashtable();

	@SuppressWarnings("unchecked")
	private Hashtable measureHashtable = new Hashtable();

	private static String fieldSep = new String("");  // Field separator fetched from the agent info
	private static String sync0 = new String("x");   // Synchronization object for the class

	private boolean customJobFlag = false;

	private boolean stdJobFlag = false;

	/**
	 * @param args test arguments
	 */
	public AsAbapStdJobJco2Test(String[] args) {
		// instanceName is read after super(args). It later limits every query to rows whose
		// REAXSERVER equals this instance.
		super(args);
	
		instanceName = getInstanceName();
		// Four measures per job: current status, previous status, run minutes and delay minutes,
		// matching the list built in populatedJobwiseQueryResults.
		setMeasureCount(4);

		// Get all parms.
		getValueForParam("HighDelayCutoff_Secs");

		// A non-numeric or missing value makes parseInt throw. The catch logs a warning and keeps
		// 3, so a bad parameter never stops construction.
		String maxLogLinesVal = getValueForParam("MaxLogLines");
		maxLogLines = 3; // Default to 3 lines
		try {
			maxLogLines = Integer.parseInt(maxLogLinesVal);
		} catch(Exception e) {
			printOut("Exception while parsing MaxLogLines parameter " + maxLogLinesVal + " : " + e.toString());
			logToErrorFile("WARNING", thisServer + " " + entity, "Exception while parsing MaxLogLines parameter " + maxLogLinesVal + " : " + e.toString());
			maxLogLines = 3;
		}

		String jobsAndTimes = null;

		jobsAndTimes = getValueForParam("userJobs");

		// An empty value or "none" disables custom monitoring. userDefinedJobArrayList is left
		// null only in this case.
		if (jobsAndTimes == null || jobsAndTimes.trim().length() == 0
				|| jobsAndTimes.equalsIgnoreCase("none")) {
			jobsAndTimes = "";
			userDefinedJobArrayList = null;
			customJobFlag = false;
		} else {

			// The result holds the job names at index 0 and the largest cut-off as a Double at
			// index 1. Example: "JOB_A:30,JOB_B:45" gives [JOB_A, JOB_B] and 45.0.
			ArrayList l = splitJobsNamesAndTimeValue(jobsAndTimes);
			userDefinedJobArrayList = (ArrayList) l.get(0);
			cuttOffValue = ((Double) l.get(1)).doubleValue();
			customJobFlag = true;
			printOut(" DEBUG  : userDefinedJobArrayList   :"
					+ userDefinedJobArrayList);
			printOut(" DEBUG  : cuttOffValue  :" + cuttOffValue);
		}

		// Check whether standard job monitoring is wanted
		String standardJobMonitor = null;
		standardJobMonitor = getValueForParam("standardJobMonitor");
		if (standardJobMonitor == null
				|| standardJobMonitor.trim().length() == 0
				|| standardJobMonitor.equalsIgnoreCase("none")
				|| standardJobMonitor.equalsIgnoreCase("no")) {
			stdJobFlag = false;

		} else {
			stdJobFlag = true;
		}

		// if both custom and standard job monitor is turned off enter the
		// dynamic values
		if (customJobFlag == false && stdJobFlag == false) {
			// With neither job set enabled, the test is flagged as a dynamic-info test.
			isDynamicInfoTest = true;

		}

		// Fetch the field separator(s) string ***only once*** for the class.
		if(fieldSep.length() == 0) {
			// Double-checked under the static sync0 lock, so concurrent constructors fetch the
			// agent's separator only once per class. Later instances skip the lookup.
			synchronized(sync0) {
				if(fieldSep.length() == 0) {
					EgTesterInfo agentInfo = new EgTesterInfo("agent");

					// Fetch field separator(s) and save for later use...
					fieldSep = agentInfo.getDDSeparator1(); 
				}
			}
		}		
	}

	/**
	 * 
	 * @param m Hashtable
	 * @param save boolean
	 */
	@SuppressWarnings("unchecked")
	void debugComputeMeasures(Hashtable m, boolean save) {
		// Per-run state is reset here. The XBP flag is cleared so the first getLogLines call opens
		// a fresh session, and both measure tables start empty.
		loggedOnToXBP = false;
		measureHashtable = new Hashtable();
		jCo2MeasureHashtable = new Hashtable();
		
		// Seeds -5 defaults first, so every expected job is reported even when the queries return
		// nothing for it.
		createDefaultMeasuresForJobs();
		
		// Each standard list is queried separately. If addJobNamesToArrayList returns early, the
		// lists it did not rebuild keep their previous contents.
		if (stdJobFlag) {
			addJobNamesToArrayList();

			// populate job wise query result
			printOut("Querying hourly jobs: ");
			populatedJobwiseQueryResults(hourlyJobArrayList);

			printOut("Querying daily jobs: ");
			populatedJobwiseQueryResults(dailyJobArrayList);

			printOut("Querying weekly jobs: ");
			populatedJobwiseQueryResults(weeklyJobArrayList);

			printOut("Querying monthly jobs: ");
			populatedJobwiseQueryResults(monthlyJobArrayList);

		}
		if (customJobFlag) {
			addCustomJobNameToArrayList();
			// The custom query runs only when at least one job name was parsed. Otherwise
			// customJobFlag is switched off, which also stops createDefaultMeasuresForJobs from
			// seeding custom jobs on later runs.
			if (userDefinedJobArrayList != null
					&& !userDefinedJobArrayList.isEmpty()
					&& userDefinedJobArrayList.size() > 0) {
				printOut("Querying custom jobs: ");
				populatedJobwiseQueryResults(customJobArrayList);
			} else {
				customJobFlag = false;
			}
		}
		// The session is closed only after every job set is queried, because each
		// populatedJobwiseQueryResults call reads logs through the shared jc.
		logoffFromXBP();

		/**
		 * Build the jCo2MeasureHashtable
		 */
		Enumeration enumKey = allJobsHashtable.keys();

		System.out.println("allJobsHashtable value  :" + allJobsHashtable);

		System.out.println("measureHashtable  value  :" + measureHashtable);

		// Only jobs present in allJobsHashtable are reported. A job that had only 'S' rows or no
		// rows keeps its all -5.0 default list.
		while (enumKey.hasMoreElements()) {

			String keyname = ((String) enumKey.nextElement()).trim();
			ArrayList measureList = null;

			if (measureHashtable.containsKey(keyname)) {

				measureList = (ArrayList) measureHashtable.get(keyname);

			} else {

				measureList = (ArrayList) allJobsHashtable.get(keyname);

			}

			// With save false (as from main), the merged values are printed but
			// jCo2MeasureHashtable stays empty.
			if (save) {
				jCo2MeasureHashtable.put(keyname, measureList);
			}
			System.out.println("Info :" + keyname + "   measureList  :" +
					measureList);
		}

		printOut(" DEBUG  : statusDDHashtable   :" + statusDDHashtable);
		printOut(" DEBUG  : prevStatusDDHashtable   :" + prevStatusDDHashtable);

	}

	/**
	 * Returns the table from the last debugComputeMeasures run made with save true. It is empty
	 * before the first such run.
	 */
	protected Hashtable getMeasureHashtable() {
		return jCo2MeasureHashtable;
	}

	/**
	 * 
	 * @return boolean
	 */
	boolean logonToXBP() {
		// Opens at most one session per run. Later calls return true without touching jc until
		// logoffFromXBP resets the flag.
		if (!loggedOnToXBP) {
			jc = getConnection();
			if (jc == null) {
				return false;
			}
			// If the XMI logon for XBP 2.0 fails, the connection is released at once. The flag
			// stays false, so the next call retries from scratch.
			if (!logonToXMI("XBP", "2.0", jc)) {
				logoffAndReleaseClient(jc);
				return false;
			}
			loggedOnToXBP = true;
		}
		return true;
	}

	/**
	 * Does nothing when no session is open, so it can be called after runs in which no logs were
	 * read.
	 */
	void logoffFromXBP() {
		if (loggedOnToXBP) {
			logoffAndReleaseClient(jc);
			loggedOnToXBP = false;
		}
	}

	/**
	 * 
	 * @param jobName String
	 * @param jobCount String
	 * @return String
	 */
	public String getLogLines(String jobName, String jobCount) {
		printOut("DEEP DEBUG: Going to get log lines for job " + jobName + ", " + jobCount);
		// Returns null when no XBP session can be opened. populatedJobwiseQueryResults then puts
		// "-" in place of the log text.
		if (!logonToXBP()) {
			return null;
		}
		// A null function is treated the same as a logon failure: the caller gets null.
		JCO.Function f = createFunction("BAPI_XBP_JOB_JOBLOG_READ");
		if (f == null) {
			return null;
		}

		f.getImportParameterList().setValue(jobName, "JOBNAME");
		f.getImportParameterList().setValue(jobCount, "JOBCOUNT");
		// The external user name passed to the BAPI is this server's name.
		f.getImportParameterList().setValue(thisServer, "EXTERNAL_USER_NAME");


		try {
			// Any exception from the call is logged to both outputs and turned into a null result.
			executeFunction(f, jc, true);
		}
		catch (Exception e) {
			printOut("ERROR : Exception while executing log reader BAPI : " + e.toString());
			logToErrorFile("ERROR", thisServer + " " + entity, "ERROR : Exception while executing log reader BAPI : " + e.toString());
			return null;
		}

		StringBuffer sb = new StringBuffer();
		// Reads JOB_PROTOCOL rows from the current row onward. Each row becomes
		// "ENTERDATE_ENTERTIME : TEXT".
		JCO.Table jblogTable = f.getTableParameterList().getTable("JOB_PROTOCOL");
		// Stops at whichever comes first, the table's end or maxLogLines. Example: 10 log rows
		// with maxLogLines 3 give three lines.
		for (int i = 0; i < jblogTable.getNumRows() && i < maxLogLines; i++) {
			sb.append(jblogTable.getString("ENTERDATE") + "_" + jblogTable.getString("ENTERTIME") + " : " + jblogTable.getString("TEXT") + "\n");
			jblogTable.nextRow();
		}

		printOut("Got log lines : " + sb.toString());

		String strLines = sb.toString();
		StringBuffer buffer = new StringBuffer();

		if (strLines == null) { strLines = "-" ; }
		else {
			// Process each line. Allows to process multi-line content at once if needed.
			StringTokenizer tk = new StringTokenizer(strLines, "\n");
			// Rejoins the collected lines into one line, each prefixed by a space and blank lines
			// dropped. This keeps the log text inside a single detail field. With no log rows the
			// result is an empty string.
			while(tk.hasMoreTokens()) {
				String line = tk.nextToken();

				if(line == null || line.trim().length() <= 0 || line.equalsIgnoreCase(""))
					continue;

				buffer.append(" " + line);
			}
		}

		// Return string with collected log lines.
		if(strLines.equalsIgnoreCase("-"))
			return strLines;
		return buffer.toString();

	}

	/**
	 * 
	 * @param jobs ArrayList
	 */
	@SuppressWarnings("unchecked")
	void populatedJobwiseQueryResults(ArrayList jobs) {
		ArrayList jobWiseDataLists = new ArrayList();

		/**
		 * Fetch tblData values using TBTCO table name and field names list.
		 */
		jobWiseDataLists = getTblData("TBTCO", getFieldsCSV(), jobs);

		// A null result from getTblData leaves measureHashtable without entries for this job set,
		// so those jobs keep their defaults.
		if (jobWiseDataLists == null) {
			printOut("Error : jobWiseDataLists is null");
			return;

		}
		String jobName = null;
		String jobCount = null;
		String strtDate = null;
		String sdlTime = null;
		String status = null;
		String jobClass = null;
		String intReport = null;
		String wpNumber = null;

		String logLines = "";

		printOut("Got " + jobWiseDataLists.size() + " rows");
		printOut("jobWiseDataLists is " + jobWiseDataLists.toString());
		/**
		 * build the Hashtable <job name, ArrayList<ArrayList>>
		 */

		/** Hashtable of job name, arrayList< arrayList > */
		@SuppressWarnings("unchecked")
		Hashtable sigelJobTable = new Hashtable();
		/** Hashtable of job name, ArrayList<ArrayList> */
		@SuppressWarnings("unchecked")
		Hashtable	jobNameWiseHatable = sigelJobTable;
		ArrayList nameArrayList = null;
		// The first pass groups rows by job name. Each row first gets its scheduled-start
		// milliseconds appended.
		for (int i = 0; i < jobWiseDataLists.size(); i++) {
			ArrayList recordDataList = (ArrayList)jobWiseDataLists.get(i);
			recordDataList = calculateTimeInMillsecond(recordDataList);
			jobName = (String)recordDataList.get(0);
			status = (String)recordDataList.get(8);
			// Rows with status 'S' are left out, so they never become the run whose status and
			// timings are reported.
			if (status.trim().equalsIgnoreCase("S")) {
				printOut("Skipping scheduled job for jobname "+jobName);
			} else {
				if (jobNameWiseHatable.containsKey(jobName)) {
					// already exits
					// get list of arrayList
					nameArrayList = (ArrayList) jobNameWiseHatable.get(jobName);
					if (nameArrayList == null || nameArrayList.isEmpty()
							|| nameArrayList.size() == 0) {
						printOut(" DEBUG  : jobsArrayLists  is empty");
					} else {
						nameArrayList.add(recordDataList);
						jobNameWiseHatable.put(jobName, nameArrayList);
					}
				} else {
					nameArrayList = new ArrayList();
					nameArrayList.add(recordDataList);
					jobNameWiseHatable.put(jobName, nameArrayList);
				}
			}
		}
		printOut(" DEBUG  : Job Name wise ArrayList :");
		Enumeration enumKey = jobNameWiseHatable.keys();
		@SuppressWarnings("unchecked")
		Hashtable jobStatuswiseHashtable = new Hashtable();
		ArrayList	jobsArrayLists = null;
		while (enumKey.hasMoreElements()) {
			String key = (String) enumKey.nextElement();
			jobsArrayLists = (ArrayList) jobNameWiseHatable.get(key);
			// print ArrayList
			printOut(" DEBUG  : Job Name :" + key + "   Size   "
					+ jobsArrayLists.size());

			ArrayList arrayLists = new ArrayList();
			for (int i = 0; i < jobsArrayLists.size(); i++) {
				ArrayList eachArrayList = (ArrayList) jobsArrayLists.get(i);
				// Inserts by the value at index fieldNamesList.size(). For a row holding the 12
				// queried fields, that is the scheduled-start milliseconds appended by
				// calculateTimeInMillsecond.
				addToSortedList(arrayLists, fieldNamesList.size(), eachArrayList);
			}
			jobStatuswiseHashtable.put(key, arrayLists);
			printOut(" DEBUG  :  Top level arrayList values :" + arrayLists);
		}
		// Now jobStatuswiseHashtable contains the sorted records of each job
		Enumeration enumJobkey = jobStatuswiseHashtable.keys();
		String completedJobName = null;
		@SuppressWarnings("unchecked")
		ArrayList completedJobsLists = null;
		@SuppressWarnings("unchecked")
		ArrayList listArrayList = null;
		// For each job, element 0 of the ordered list supplies the status measure and
		// statusDDHashtable. Element 1, when present, supplies prevStatusDDHashtable.
		while (enumJobkey.hasMoreElements()) {
			completedJobName = (String) enumJobkey.nextElement();
			boolean  completedJob = false;

			@SuppressWarnings("unchecked")
			ArrayList resultAsArrayList = new ArrayList();
			completedJobsLists = (ArrayList) jobStatuswiseHashtable
			.get(completedJobName);

			double jobStatus = -5.0D;

			double runMins = -5.0d;
			double delayMins = -5.0d;

			// get first
			listArrayList = (ArrayList) completedJobsLists.get(0);
			// Every group was created with at least one row, so element 0 always exists here.
			status = (String) listArrayList.get(STATUS);
			jobStatus = getStatusInDoubleValue(status);


			// Only finished ('F') or canceled ('A') runs have both start and end times used for
			// runtime and delay.
			if (status.equalsIgnoreCase("F") || status.equalsIgnoreCase("A")) {
					completedJob = true;
			}

			jobName = (String) listArrayList.get(JOBNAME);
			jobCount = (String) listArrayList.get(JOBCOUNT);
			strtDate = (String) listArrayList.get(SDLSTRTDT);
			sdlTime = (String) listArrayList.get(SDLSTRTTM);
			String start_date = (String) listArrayList.get(STRTDATE);
			String start_time = (String) listArrayList.get(STRTTIME);
			String end_date = (String) listArrayList.get(ENDDATE);
			String end_time = (String) listArrayList.get(ENDTIME);
			jobClass = (String) listArrayList.get(JOBCLASS);
			intReport = (String) listArrayList.get(INTREPORT);
			wpNumber = (String) listArrayList.get(WPNUMBER);

			// The date and the time are joined with "_" before conversion. The same combined form
			// is given to timeStampToMillsecond below.
			String startDateStr = convertDateOnlyFormatEG(start_date+"_"+start_time);
			String startTimeStr = convertTimeOnlyFormatEG(start_date+"_"+start_time);

			String endDateStr = convertDateOnlyFormatEG(end_date+"_"+end_time);
			String endTimeStr = convertTimeOnlyFormatEG(end_date+"_"+end_time);

			// One BAPI call is made per reported run, so a job can cost two log reads per run.
			logLines = getLogLines(jobName, jobCount);
			
			if(logLines == null)
				logLines = "-";

			// calculate delay and runtime

			if (completedJob) {

				// Delay runs from scheduled to actual start, and runtime from actual start to end,
				// both in minutes. Example: scheduled 10:00:00, started 10:01:30, ended 10:04:00
				// gives delay 1.5 and runtime 2.5.
				double startTime = timeStampToMillsecond(strtDate + "_"
						+ sdlTime);

				double actualStart_Time = timeStampToMillsecond(start_date + "_"
						+ start_time);
				double actualEnd_Time = timeStampToMillsecond(end_date + "_"
						+ end_time);

				// Delay is rounded to 2 places and runtime to 3.
				delayMins = roundDouble(((actualStart_Time-startTime)/ (1000 * 60D)) , 2);
				runMins = roundDouble(((actualEnd_Time - actualStart_Time) / (1000 * 60D)) , 3);
			}

			// Nine fields joined by the agent separator: start date, start time, end date, end
			// time, report, job count, work process number, job class and log lines.
			String sig_DD_String = (startDateStr + fieldSep
					+ startTimeStr + fieldSep + 
					endDateStr + fieldSep + endTimeStr + 
					fieldSep + intReport + 
					fieldSep + jobCount + fieldSep
					+ wpNumber + fieldSep + jobClass + fieldSep + logLines);

			ArrayList detStrList = new ArrayList();
			detStrList.add(sig_DD_String);
			statusDDHashtable.put(completedJobName, detStrList);

			String sig_prev_DD_String = null;
			double secPrevJobStatus = -5;
			ArrayList secSigDlyList = null;
			// get second
			if (completedJobsLists.size() > 1) {
				// The second run is read only for its previous-status value and its detail string,
				// unless the first run has not completed.
				secSigDlyList = (ArrayList) completedJobsLists.get(1);
				String secstatus = (String) secSigDlyList
				.get(STATUS);
				secPrevJobStatus = getStatusInDoubleValue(secstatus);
				String sec_jobName = (String) secSigDlyList
				.get(JOBNAME);
				String sec_jobCount = (String) secSigDlyList
				.get(JOBCOUNT);
				String sec_sdlDate = (String) secSigDlyList
				.get(SDLSTRTDT);

				String sec_sdlTime = (String) secSigDlyList
				.get(SDLSTRTTM);
				String sec_start_date = (String) secSigDlyList
				.get(STRTDATE);
				String sec_start_time = (String) secSigDlyList
				.get(STRTTIME);
				String sec_end_date = (String) secSigDlyList
				.get(ENDDATE);
				String sec_end_time = (String) secSigDlyList
				.get(ENDTIME);

				String sec_jobClass = (String) secSigDlyList
				.get(JOBCLASS);
				String sec_intReport = (String) secSigDlyList
				.get(INTREPORT);
				String sec_wpNumber = (String) secSigDlyList
				.get(WPNUMBER);

				String secStartDateStr = convertDateOnlyFormatEG(sec_start_date+"_"+sec_start_time);
				String secStartTimeStr = convertTimeOnlyFormatEG(sec_start_date+"_"+sec_start_time);

				String secEndDateStr = convertDateOnlyFormatEG(sec_end_date+"_"+sec_end_time);
				String secEndTimeStr = convertTimeOnlyFormatEG(sec_end_date+"_"+sec_end_time);


				logLines = getLogLines(sec_jobName, sec_jobCount);
				if(logLines == null)
					logLines = "-";

				// When the first run is not finished or canceled but the second one is, runtime
				// and delay come from the second run. Otherwise they stay -5.0 or keep the first
				// run's values.
				if (((secstatus.equalsIgnoreCase("F") || secstatus
						.equalsIgnoreCase("A")) && !completedJob)) {

					double secSdlMillsecondTime = timeStampToMillsecond(sec_sdlDate + "_"
							+ sec_sdlTime);
					double secStartMillsecondTime = timeStampToMillsecond(sec_start_date + "_"
							+ sec_start_time);
					double secEndMillsecondTime = timeStampToMillsecond(sec_end_date + "_"
							+ sec_end_time);

					delayMins = roundDouble(((secStartMillsecondTime-secSdlMillsecondTime)/ (1000 * 60D)) , 2);
					runMins = roundDouble(((secEndMillsecondTime - secStartMillsecondTime) / (1000 * 60D)) , 3);
				}
				// Built with the same nine-field layout as the current-run string, so both can be
				// parsed the same way.
				sig_prev_DD_String = (secStartDateStr + fieldSep + secStartTimeStr + fieldSep +
						secEndDateStr + fieldSep + secEndTimeStr + fieldSep + sec_intReport +
						fieldSep + sec_jobCount + fieldSep
						+ sec_wpNumber + fieldSep + sec_jobClass + fieldSep + logLines);
				ArrayList detStrPreList = new ArrayList();
				detStrPreList.add(sig_prev_DD_String);
				prevStatusDDHashtable.put(completedJobName, detStrPreList);
			}

			// The order matches the defaults in createDefaultMeasuresForJobs. Values not found
			// remain -5.0: for example, secPrevJobStatus when only one run was returned.
			ArrayList measureList = new ArrayList();

			measureList.add(new Double(jobStatus));
			measureList.add(new Double(secPrevJobStatus));
			measureList.add(new Double(runMins));
			measureList.add(new Double(delayMins));
			printOut(" DEBUG  : Job Name  :" + completedJobName
					+ "  Measure ArrayList  :" + measureList);

			// Replaces the job's entry, so if the same job appears in more than one job set, the
			// last set queried wins.
			measureHashtable.put(completedJobName, measureList);

		}
	}

	/**
	 *
	 * @param currentList List
	 * @return List
	 */
	private ArrayList calculateTimeInMillsecond(ArrayList currentList) {
		// Mutates the row in place and returns the same list. The appended Double becomes the
		// ordering key.
		String sdlStartDate = (String)currentList.get(SDLSTRTDT);
		String sdlStartTime = (String)currentList.get(SDLSTRTTM);
		long timeStamp = timeStampToMillsecond(sdlStartDate + "_"
				+ sdlStartTime);
		// The long value from timeStampToMillsecond is boxed as a Double, so the key compares
		// numerically.
		currentList.add(new Double(timeStamp));
		return currentList;
	}

	/**
	 * Build the field names string for the SAP query.
	 */
	String getFieldsCSV() {
		// Produces "JOBNAME,JOBCOUNT,...,WPNUMBER" in list order. It relies on the static block
		// having filled the list.
		StringBuffer sb = new StringBuffer();
		sb.append((String)fieldNamesList.get(0)); // First name
		for(int i = 1; i < fieldNamesList.size(); i ++)
			sb.append("," + (String)fieldNamesList.get(i));
		return sb.toString();
	}

	/**
	 * Builds the query conditions for the hourly, daily, weekly and monthly
	 * standard jobs.
	 */
	private void addJobNamesToArrayList() {
		ArrayList endStartDatesList = null;

		printOut(" DEBUG  : Hourly  : ");
		// Ten minutes in milliseconds, 600,000. Times 15 gives 9,000,000, and only this first
		// window uses the one-argument overload.
		long min = 10L * 60L * 1000L;
		// Index 2 of the result is used as the back date and index 3 as the back time. A null
		// result stops all four lists from being rebuilt.
		endStartDatesList = getEndAndStartTimestamps(min * 15);

		if (endStartDatesList == null) {
			printOut(" WARNING  :   endStartDatesList  is null test returned ");
			return;
		}

		String systemBackDate = (String) endStartDatesList.get(2);
		String systemBackTime = (String) endStartDatesList.get(3);

		hourlyJobArrayList = new ArrayList();

		// Read in order, the fragments form one condition: this instance, scheduled on or after
		// the back date, and one of the listed job names. Hence the trailing AND and the commas.
		hourlyJobArrayList.add("REAXSERVER = '" + instanceName +"'  AND ");
		hourlyJobArrayList.add("SDLSTRTDT GE '" + systemBackDate + "' AND  ");
		hourlyJobArrayList.add("JOBNAME  IN  ( 'SAP_COLLECTOR_FOR_PERFMONITOR',");
		hourlyJobArrayList.add("'SAP_COLLECTOR_FOR_NONE_R3_STAT',");
		hourlyJobArrayList.add("'SAP_CCMS_MONI_BATCH_DP',");
		hourlyJobArrayList.add("'SAP_CHECK_ACTIVE_JOBS') ");
		printOut("hourlyJobArrayList = " + hourlyJobArrayList.toString());

		printOut(" DEBUG  : Daily  : ");
		long day = 60L;
		// Later windows use the two-argument overload with true. A null result here leaves the
		// daily, weekly and monthly lists as they were.
		endStartDatesList = getEndAndStartTimestamps(day, true);

		if (endStartDatesList == null) {
			return;
		}
		systemBackDate = (String) endStartDatesList.get(2);
		systemBackTime = (String) endStartDatesList.get(3);

		dailyJobArrayList = new ArrayList();

		dailyJobArrayList.add("REAXSERVER = '" + instanceName + "'  AND ");
		dailyJobArrayList.add("SDLSTRTDT GE '" + systemBackDate + "'  AND  ");
		dailyJobArrayList.add("JOBNAME IN (" + "'SAP_REORG_JOBS'," );
		dailyJobArrayList.add("'SAP_REORG_SPOOL'," );
		dailyJobArrayList.add("'SAP_REORG_BATCHINPUT'," );
		dailyJobArrayList.add("'SAP_REORG_ABAPDUMPS'," );
		dailyJobArrayList.add("'SAP_COLLECTOR_FOR_JOBSTATISTIC'," );
		dailyJobArrayList.add("'SAP_SPOOL_CONSISTENCY_CHECK')  " );

		printOut("dailyJobArrayList = " + dailyJobArrayList.toString());

		printOut(" DEBUG  : Weekly  : ");
		long week = 408L;
		endStartDatesList = getEndAndStartTimestamps(week,true);

		if (endStartDatesList == null) {
			return;
		}
		systemBackDate = (String) endStartDatesList.get(2);
		systemBackTime = (String) endStartDatesList.get(3);

		weeklyJobArrayList = new ArrayList();

		weeklyJobArrayList.add("REAXSERVER = '" + instanceName + "'  AND ");
		weeklyJobArrayList.add("SDLSTRTDT GE '" + systemBackDate + "' AND ");
		weeklyJobArrayList.add("JOBNAME IN (" + "'SAP_REORG_XMILOG'," );
		weeklyJobArrayList.add("'SAP_REORG_ORPHANED_JOBLOGS'," );
		weeklyJobArrayList.add("'SAP_DELETE_ORPHANED_IVARIS'," );
		weeklyJobArrayList.add("'SAP_REORG_ORPHANED_TEMSE_FILES')  " );

		printOut("weeklyJobArrayList = " + weeklyJobArrayList.toString());


		printOut(" DEBUG  : Monthly : ");
		long month = 1848L;
		endStartDatesList = getEndAndStartTimestamps(month,true);

		if (endStartDatesList == null) {
			return;
		}
		systemBackDate = (String) endStartDatesList.get(2);
		systemBackTime = (String) endStartDatesList.get(3);

		monthlyJobArrayList = new ArrayList();

		monthlyJobArrayList.add("REAXSERVER = '" + instanceName + "'  AND ");
		monthlyJobArrayList.add("SDLSTRTDT GE '" + systemBackDate + "' AND ");
		monthlyJobArrayList.add("JOBNAME IN (" + "'SAP_REORG_JOBSTATISTIC'," );
		monthlyJobArrayList.add("'SAP_REORG_PRIPARAMS')" );

		printOut("monthlyJobArrayList = " + monthlyJobArrayList.toString());
	}

	/**
	 * 
	 * @param m Hashtable
	 */
	@SuppressWarnings("unchecked")
	public void computeMeasures(Hashtable m) {
		// The argument is not used. The results are stored in jCo2MeasureHashtable for
		// getMeasureHashtable.
		debugComputeMeasures(m, true);
	}

	public static void main(String[] args) {
		// Replaces the value after -password with its decrypted form before the test parses the
		// arguments.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-password")) {
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		}
		AsAbapStdJobJco2Test test = new AsAbapStdJobJco2Test(args);

		

		// Runs the full query cycle every 5 seconds without saving measures, printing the merged
		// values instead.
		while(true) {
		test.printOut("Comp Meas : ");
		test.debugComputeMeasures(new Hashtable(), false);
	
		try {Thread.sleep(5000); } catch(Exception e) {}
		}

	}

	/**
	 * Maps a one-letter job status to a numeric measure. Example: "F" gives 5.0. Any unlisted
	 * letter yields 0.0 and a log line.
	 */
	private double getStatusInDoubleValue(String strStatus) {
		double statusMessage = 0.0;

		if (strStatus.equalsIgnoreCase("P")) {
			// scheduled.
			statusMessage = 1.0d;
		} else if (strStatus.equalsIgnoreCase("S")) {
			// released.
			statusMessage = 2.0d;
		} else if (strStatus.equalsIgnoreCase("Y")) {
			// Ready.
			statusMessage = 3.0d;
		} else if (strStatus.equalsIgnoreCase("R")) {
			// Active
			statusMessage = 4.0d;
		} else if (strStatus.equalsIgnoreCase("F")) {
			// Finished
			statusMessage = 5.0d;
		} else if (strStatus.equalsIgnoreCase("A")) {
			// canceled
			statusMessage = 6.0d;
		}

		if (statusMessage == 0.0d) {
			printOut("Could not map job status! status is 0");
		}

		return statusMessage;
	}

	/**
	 * Builds the query conditions for the user defined jobs.
	 */
	private void addCustomJobNameToArrayList() {

		ArrayList endStartDatesList = null;

		// Look-back window derived from the largest cut-off value given
		// in the userJobs parameter (<JOB NAME>:<VALUE>)
		long min = ((long) cuttOffValue * 2)  + ((long) cuttOffValue / 2);
		// Example: a cut-off of 45.0 gives 45 * 2 + 45 / 2 = 90 + 22 = 112 using long division.
		// The default 1.0 gives 2.
		endStartDatesList = getEndAndStartTimestamps(min, true);
		if (endStartDatesList == null) {
			printOut(" DEBUG  : For custom jobs endStartDatesList  is null test returned ");
			return;
		}
		String systemBackDate = (String) endStartDatesList.get(2);
		String systemBackTime = (String) endStartDatesList.get(3);

		printOut(" DEBUG  : For custom jobs  Sys Back date   :"
				+ systemBackDate);
		printOut(" DEBUG  : For custom jobs  Sys back time \t:"
				+ systemBackTime);

		if (userDefinedJobArrayList != null
				&& !userDefinedJobArrayList.isEmpty()
				&& userDefinedJobArrayList.size() > 0) {

			customJobArrayList = new ArrayList();
			// The back date and time come from indexes 2 and 3 of the window result, as for the
			// standard lists.
			customJobArrayList.add("REAXSERVER = '" + instanceName +"'  AND ");
			// Unlike the standard lists, this also filters on SDLSTRTTM, but only for runs
			// scheduled on the back date itself.
			customJobArrayList.add("( SDLSTRTDT GT '" + systemBackDate + "' OR ");
			customJobArrayList.add("( SDLSTRTDT EQ '" + systemBackDate + "' AND " +
					"SDLSTRTTM GE '" + systemBackTime + "' ) ) AND ");

			int sz = userDefinedJobArrayList.size();
			if(sz > 0) {
				customJobArrayList.add(" JOBNAME  IN  ( ");
				String str = null;
				int i;
				// Every name but the last gets a trailing comma, and the last closes the list.
				// Example: [A, B] gives " JOBNAME  IN  ( ", " 'A' ,", " 'B')". With one name the
				// loop is skipped and i stays 0.
				for (i = 0; i < sz - 1; i++) {
					str = (String) userDefinedJobArrayList.get(i);
					customJobArrayList.add(" '" + str + "' ," );
				}
				str = (String) userDefinedJobArrayList.get(i);
				customJobArrayList.add(" '" + str + "')" ) ;
			}
		}// end of if condition of user defined jobs
	}
	
	/**
	 * Drops the detail strings from both tables. Entries for jobs not reported again would
	 * otherwise persist across runs.
	 */
	public void freeTest() {
		statusDDHashtable = new Hashtable();
		prevStatusDDHashtable = new Hashtable();
	}
	
	/**
	 * Every job maps to the same four-element list of -5.0 values. The puts replace prior entries
	 * on each run, but keys already in allJobsHashtable are not removed.
	 */
	void createDefaultMeasuresForJobs() {
		ArrayList measureList = new ArrayList();

		measureList.add(new Double(-5.0d));
		measureList.add(new Double(-5.0d));
		measureList.add(new Double(-5.0d));
		measureList.add(new Double(-5.0d));
		if(stdJobFlag) {
			allJobsHashtable.put("SAP_COLLECTOR_FOR_PERFMONITOR", measureList);
			allJobsHashtable.put("SAP_COLLECTOR_FOR_NONE_R3_STAT", measureList);
			allJobsHashtable.put("SAP_CCMS_MONI_BATCH_DP", measureList);
			allJobsHashtable.put("SAP_CHECK_ACTIVE_JOBS", measureList);
			allJobsHashtable.put("SAP_REORG_JOBS", measureList);
			allJobsHashtable.put("SAP_REORG_SPOOL", measureList);
			allJobsHashtable.put("SAP_REORG_BATCHINPUT", measureList);
			allJobsHashtable.put("SAP_REORG_ABAPDUMPS", measureList);
			allJobsHashtable.put("SAP_COLLECTOR_FOR_JOBSTATISTIC", measureList);

			allJobsHashtable.put("SAP_SPOOL_CONSISTENCY_CHECK", measureList);
			allJobsHashtable.put("SAP_REORG_XMILOG", measureList);
			allJobsHashtable.put("SAP_REORG_ORPHANED_JOBLOGS", measureList);
			allJobsHashtable.put("SAP_DELETE_ORPHANED_IVARIS", measureList);
			allJobsHashtable.put("SAP_REORG_ORPHANED_TEMSE_FILES", measureList);
			allJobsHashtable.put("SAP_REORG_JOBSTATISTIC", measureList);
			allJobsHashtable.put("SAP_REORG_PRIPARAMS", measureList);
		}
		if(customJobFlag) {
			// customJobFlag is true only when the constructor filled userDefinedJobArrayList from
			// the parsed parameter, so the list is non-null here.
			int size = userDefinedJobArrayList.size();
			if (userDefinedJobArrayList.size() > 0) {
			for (int i = 0; i < size; i++) {
				String customJobName = (String) userDefinedJobArrayList.get(i);
				allJobsHashtable.put(customJobName, measureList);
			}
			}
		}
	}

	/**
	 * This method split the jobs and cut-off values and returns list of Job and
	 * cut-off values
	 *
	 * @param jobsAndTime String
	 * @return newList List
	 */

	private ArrayList splitJobsNamesAndTimeValue(String jobsAndTime) {
		// Splits the parameter on commas and drops blank tokens.
		ArrayList newList = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer(jobsAndTime, ",");

		ArrayList jobsAndTimeValues = new ArrayList();
		ArrayList jobsOnly = new ArrayList();
		ArrayList timeOnly = new ArrayList();

		double maxHoldingTime = 1.0D;
		while (tokenizer.hasMoreTokens()) {
			jobsAndTimeValues.add(tokenizer.nextToken());
		}
		int sz = jobsAndTimeValues.size();
		for (int i = 0; i < sz; i++) {
			String tempToken = (String) jobsAndTimeValues.get(i);
			if (tempToken != null && tempToken.trim().length() > 0) {
				printOut("DEBUG     :   jobsAndTime  :" + tempToken);
				// Uses the last colon, so a job name containing colons keeps them. Example:
				// "A:B:15" gives job "A:B" and value "15". Tokens without a colon are skipped
				// entirely.
				int lastindexID = tempToken.lastIndexOf(":");
				if (lastindexID > -1) {
					String job = tempToken.substring(0, tempToken
							.lastIndexOf(":")).trim();
					String timeValue = tempToken
					.substring(tempToken.lastIndexOf(":") + 1);
					jobsOnly.add(job);
					double doubleValue = EgLangInfo.getDoubleValue(timeValue);
					// A -5.0 result from getDoubleValue is stored as 0.0, so the job stays in the
					// list.
					if (doubleValue == -5.0) {
						doubleValue = 0.0D; // Lets continue instead of
						// returning.
					}
					timeOnly.add(new Double(doubleValue));
				}
			}
		}
		Double d = null;
		// The largest value becomes the single cut-off. Example: values 30.0 and 45.0 give 45.0.
		// With no values it stays 1.0.
		if (timeOnly.size() > 0) {
			d = (Double) Collections.max(timeOnly);
			maxHoldingTime = d.doubleValue();
		}
		System.out.println("jobsOnlyArrayList: " +jobsOnly);
		System.out.println("timeOnlyArrayList:  " +timeOnly);

		// Index 0 holds the names and index 1 holds the cut-off, as the constructor reads them.
		newList.add(jobsOnly);
		newList.add(new Double(maxHoldingTime));

		return newList;
	}

}
