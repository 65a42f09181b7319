/*
 * Derives update-request health measures from the VBHDR table in repeated collection cycles.
 * debugComputeMeasures runs three queries in a fixed order. The first counts update requests
 * created since the previous cycle. The second splits rows with error return codes into stopped
 * and error updates. The third finds requests in running or initial states that are older than a
 * configurable cutoff. All three fill one value list, index by index, in the same order as
 * debugMeasureNames. Between cycles the instance keeps each category's keys, so that only keys
 * absent last time are counted as new and turned into separator-joined detail lines.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Each instance carries state from one cycle to the next: the last creation timestamp and the
 * three previous key lists. One instance should therefore be reused across cycles rather than
 * rebuilt.
 */
public class AsAbapUpdReqTest extends AsAbapTblBase {

	String sysnr;
	String user;
	String pass;
	String thisServer = null;

	/**
	 * Pattern for the start-of-window timestamp that createUpdateRequestTimeStamp builds:
	 * four-digit year through seconds, with no separators.
	 */
	private static final String thisTestDateFormat = "yyyyMMddHHmmss";
	/**
	 * Lower bound of the next created-updates window. It is null until the first cycle, then set
	 * to each cycle's current system timestamp, so consecutive windows follow on from one another.
	 */
	String lastCreationTimeStamp = null;

	/**
	 * Detail lines for new error, stopped and stuck updates. Each list is replaced with a fresh
	 * one on every cycle, so a caller only ever sees the latest cycle's new entries.
	 */
	public ArrayList errorUpdatesDDArrayList = new ArrayList();
	public ArrayList stoppedUpdatesDDArrayList = new ArrayList();
	public ArrayList stuckUpdatesDDArrayList = new ArrayList();

	// vbkeys
	public ArrayList prevErrorUpdatesList = new ArrayList();
	/**
	 * Keys seen in the previous cycle. Each is replaced wholesale by the current cycle's key list,
	 * so a key that vanishes and later returns counts as new again.
	 */
	public ArrayList prevStoppedUpdatesList = new ArrayList();
	public ArrayList prevStuckUpdatesList = new ArrayList();
	//true once a previous measure has been taken
	private boolean prevListsLoaded = false;

	/**
	 * Separator placed between the fields of each detail line. It is shared by all instances and
	 * filled once, lazily, by the constructor.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	
	/**
	 * Age beyond which a running or initial update counts as stuck. The default is 90 minutes, or
	 * 5,400,000 ms; the constructor overrides it from a parameter.
	 */
	private long stuckMillis = 90*60*1000;

	// used for the date column of the update DD entries
	public static final SimpleDateFormat rawSDF = new SimpleDateFormat("yyyyMMdd HHmmss");
	/**
	 * Converts a date of the form "yyyyMMdd HHmmss", parsed by rawSDF, into the month-first
	 * display form used in the last field of each detail line.
	 */
	public static final SimpleDateFormat formattedSDF = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

	/**
	 * Names of the 11 measures. Position i names the value at position i of the list that
	 * debugComputeMeasures builds, so any reordering here must be matched in the three info
	 * methods.
	 */
	public static final ArrayList debugMeasureNames = new ArrayList();
	static {
		
		debugMeasureNames.add("Number of updates created");
		debugMeasureNames.add("Update creation rate");
		
		debugMeasureNames.add("Total stopped updates");
		debugMeasureNames.add("Stopped updates rate");

		debugMeasureNames.add("Total error updates");
		debugMeasureNames.add("Error update rate");

		debugMeasureNames.add("Total stuck updates");
		debugMeasureNames.add("Stuck update rate");
		
		debugMeasureNames.add("New stopped updates");
		debugMeasureNames.add("New error updates");
		debugMeasureNames.add("New stuck updates");
		
	}

	/**
	 * Maps VBRC and VBSTATE code strings to readable labels. A code missing from this table makes
	 * get return null, and string concatenation then writes "null" into the detail line.
	 */
	private static final Hashtable statusMappingHashtable;
	static {
		statusMappingHashtable = new Hashtable();
		statusMappingHashtable.put("0", "Processed");
		statusMappingHashtable.put("1", "V1_Processed");
		statusMappingHashtable.put("2", "V1 and V2 Processed");
		statusMappingHashtable.put("9", "Error");
		statusMappingHashtable.put("10", "Stopped( no retry )");
		statusMappingHashtable.put("21", "Enqueues Deleted");
		statusMappingHashtable.put("200", "Error in V2 Part");
		statusMappingHashtable.put("201", "Error in Coll.run");
		statusMappingHashtable.put("242", "V2_Processed");
		statusMappingHashtable.put("245", "Prepared");
		statusMappingHashtable.put("246", "Started");
		statusMappingHashtable.put("247", "Processed");
		statusMappingHashtable.put("248", "To Delete");
		statusMappingHashtable.put("249", "Started");
		statusMappingHashtable.put("250", "Started");
		statusMappingHashtable.put("251", "To Delete");
		statusMappingHashtable.put("252", "Started");
		statusMappingHashtable.put("253", "Auto(Dia)");
		statusMappingHashtable.put("254", "Auto(sys)");
		statusMappingHashtable.put("255", "Initial");
	}

	/**
	 * errWhereList selects both stopped updates (code 10) and error updates (9, 200, 201).
	 * getErrorUpdateRequestInfo tells the two apart afterwards. stuckWhereList selects running,
	 * prepared and initial codes, and only gets its age condition per call.
	 */
	public static final ArrayList errWhereList = new ArrayList();
	public static final ArrayList stuckWhereList = new ArrayList();
	
	static {
		errWhereList.add("VBRC IN (10,200,201,9)");
		stuckWhereList.add("VBRC IN (246,252,250,249,255,254,253)");
	}

	
	/**
	 * Column positions inside a returned row. They must match the order of fieldNamesList, because
	 * getFldCSV builds the field list from it.
	 */
	public static final int VBKEY = 0;
	public static final int VBMANDT = 1;
	public static final int VBUSR = 2;
	public static final int VBREPORT = 3;
	public static final int VBTCODE = 4;
	public static final int VBRC = 5;
	public static final int VBSTATE = 6;
	public static final int VBDATE = 7;

	/**
	 * Column order requested from VBHDR. It has to stay aligned with the index constants above.
	 */
	public static final ArrayList fieldNamesList = new ArrayList();
	static {
		fieldNamesList.add("VBKEY");
		fieldNamesList.add("VBMANDT");
		fieldNamesList.add("VBUSR");
		fieldNamesList.add("VBREPORT");
		fieldNamesList.add("VBTCODE");
		fieldNamesList.add("VBRC");
		fieldNamesList.add("VBSTATE");
		fieldNamesList.add("VBDATE");
	}

	/**
	 * Joins fieldNamesList with commas and no trailing comma, giving "VBKEY,VBMANDT,...,VBDATE".
	 * The loop stops one short, and the last name is appended after it.
	 */
	private String getFldCSV() {
		StringBuffer strBuff = new StringBuffer();

		int i;
		for (i = 0; i < fieldNamesList.size() - 1; i++) {
			strBuff.append((String) fieldNamesList.get(i)).append(",");
		}
		strBuff.append((String) fieldNamesList.get(i));
		return strBuff.toString();
	}

	/**
	 * Sizes the measure count to the 11 debug names, then reads the stuck cutoff in minutes. For
	 * example, "30" becomes 30*60*1000 = 1,800,000 ms.
	 */
	public AsAbapUpdReqTest(String[] jcoSysArgs) {
		super(jcoSysArgs);
		setMeasureCount(debugMeasureNames.size());
		
		// Minutes parse
		String mins = getValueForParam("StuckUpdateCutoff(Mins)");
		// Stays 0 if parsing fails, so the log line below then shows 0 minutes even though the
		// 90-minute fallback is in force.
		int stuckMins = 0;
		try {
			stuckMins = Integer.parseInt(mins);
			stuckMillis = stuckMins*60*1000;
		} catch (Exception e) {
			printOut( "ERROR : Error parsing parameter StuckUpdateCutoff(Mins) : " + mins + " : " + e.toString());
			logToErrorFile("ERROR", entity + " : " + reportingName,"Error parsing parameter StuckUpdateCutoff(Mins) : " + mins + " : " + e.toString());
			stuckMillis = 90*60*1000;

		}
		printOut("Parsed stuck mins " + stuckMins + " and equivalient millis = " + stuckMillis);

		// Double-checked initialisation under the shared sync0 lock, so that only the first
		// constructors to get here fetch the separator from EgTesterInfo.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo egTest = new EgTesterInfo("agent");
					AsAbapUpdReqTest.fieldSep = egTest.getDDSeparator1();
				}

			}
		}
	}

	/**
	 * Counts VBHDR rows whose VBDATE lies strictly between the previous cycle's timestamp and the
	 * current system timestamp. It appends the count at index 0 and a per-second rate at index 1.
	 * On the first call the lower bound is the system time minus one measure period.
	 */
	ArrayList getCreatedUpdateRequestInfo(ArrayList debugMeasureValues) {

		printOut( "DEBUG : Getting created updates measures : ");

		double noOfCreatedUpdates = 0;
		double updateCreationRate = 0;
		String currentRequestTime = null;

		/*
		 * get start time & end value of computation
		 */
		if (lastCreationTimeStamp == null) {
			lastCreationTimeStamp = createUpdateRequestTimeStamp();
		}

		// get time stamp of current computation
		currentRequestTime = currentSAPSysTimeStampString();
		// If the system timestamp cannot be read, this holds null, and "null" is placed into the
		// upper-bound clause.
		System.out.println("currentRequestTime   value is  :" + currentRequestTime);

		/*
		 * Where strings
		 */
		String fromTimeStamp = "VBDATE > '" + lastCreationTimeStamp + "' ";
		// The second clause carries its own leading AND, so the two list elements form a single
		// condition when taken in order.
		String toTimeStamp = " AND VBDATE < '" + currentRequestTime + "' ";

		ArrayList whereStrings = new ArrayList();
		whereStrings.add(fromTimeStamp);
		whereStrings.add(toTimeStamp);

		// save current request time as the last creation time stamp before we
		// change it
		lastCreationTimeStamp = currentRequestTime;

		ArrayList vbhdrTblRows = null;
		double updateCount = 0;
		double updatesRate = 0;

		// Only the row count is used here; the column list is requested as in the other queries.
		vbhdrTblRows = getTblData("VBHDR", getFldCSV(), whereStrings);
		printOut("DEBUG : Got " + vbhdrTblRows.size() + " rows of table data");
		updateCount = vbhdrTblRows.size();
		// The cast applies to measurePeriod before the division, so this is integer seconds. For
		// example, 300000 ms gives 300, and 120 new rows give a rate of 0.4 per second.
		updatesRate = updateCount / ( (int) (AsAbapUpdReqTest.this.measurePeriod) / 1000);

		/*
		 * set 'created update' measures at indices 0 & 1
		 */
		debugMeasureValues.add(new Double(updateCount));
		debugMeasureValues.add(new Double(updatesRate));

		printOut("DEBUG : 'Created updates' measures : num created updates = " + updateCount + ", update creation rate = " + updatesRate);

		return debugMeasureValues;
	}

	/**
	 * Reads every row currently matching the error codes, with no time window. VBRC 10 counts as
	 * stopped and every other matching code as error. Each category is counted both in total and
	 * as new against the previous cycle's keys. The method appends indices 2 through 9, with 6 and
	 * 7 as zero placeholders for the stuck measures.
	 */
	ArrayList getErrorUpdateRequestInfo(ArrayList debugMeasureValues) {

        // The detail lists are rebuilt from scratch, so that lines from earlier cycles are not
        // reported again.
        errorUpdatesDDArrayList = new ArrayList();
        stoppedUpdatesDDArrayList = new ArrayList();
        
		ArrayList stoppedVBHDRKeysList = new ArrayList();
		ArrayList errorVBHDRKeysList = new ArrayList();

		printOut( "DEBUG : Getting error & stopped updates measures : ");

		double noOfStoppedUpdates = 0;
		double newNoOfStoppedUpdates = 0;
		double noOfErrorUpdates = 0;
		double newNoOfErrorUpdates = 0;		
		double noStuckUpdateReqs = 0;
		double errorUpdateRate = 0;
		double stoppedUpdateRate =0;
		ArrayList vbhdrTblRows = null;

		// The code list is fixed, so every error or stopped update still present in the table is
		// counted in the totals on each cycle.
		vbhdrTblRows = getTblData("VBHDR", getFldCSV(), errWhereList);
		printOut("DEBUG : Got " + vbhdrTblRows.size() + " rows of table data");

		for (int i = 0; i < vbhdrTblRows.size(); i++) {

			String newErrorUpdDD = "";

			ArrayList tblRow = (ArrayList) vbhdrTblRows.get(i);

			String vbKey = (String) tblRow.get(VBKEY);
			String vbMandt = (String) tblRow.get(VBMANDT);
			String vbUsername = (String) tblRow.get(VBUSR);
			String vbrepName = (String) tblRow.get(VBREPORT);
			String vbTCode = (String) tblRow.get(VBTCODE);
			String vbReturnCode = (String) tblRow.get(VBRC);
			String vbState = (String) tblRow.get(VBSTATE);
			String vbDate = (String) tblRow.get(VBDATE);
			printOut("DEBUG   : VBKEY  :" + vbKey + ", client    :" + vbMandt + ", user    :" + vbUsername
					+ ", report    :" + vbrepName + ", tCode    :" + vbTCode + ", vbReturnCode    :"
					+ vbReturnCode
					+ ", state    :" + vbState + ", date    :" + vbDate);

			// Parsed as a number so that "10" is compared numerically. A non-numeric VBRC would
			// throw NumberFormatException here.
			double vbReturnCodeDoubleVal = Double.parseDouble(vbReturnCode);

			String vbReturnCodeStr = (String) AsAbapUpdReqTest.statusMappingHashtable.get(vbReturnCode);
			String vbStateStr = (String) AsAbapUpdReqTest.statusMappingHashtable.get(vbState);

			// stopped updates
			if (vbReturnCodeDoubleVal == 10) {

				// add to stopped updates
				stoppedVBHDRKeysList.add(vbKey);

				// The total counts every matching row, including rows already reported before.
				// Only the new count and the detail lines are limited to unseen keys.
				noOfStoppedUpdates++;

				// filter old stopped updates
				if (prevListsLoaded && !prevStoppedUpdatesList.contains(vbKey)) {
						// Skipped entirely on the first cycle, while prevListsLoaded is false, so
						// the first cycle reports no new stopped or error updates and only records
						// keys.
						newNoOfStoppedUpdates++;

						// Eight fields joined by fieldSep: key, quoted client, user, report,
						// transaction code, return-code label, state label and formatted date.
						// VBDATE needs at least 14 characters, since it is split at 8 and 14 into
						// "yyyyMMdd HHmmss".
						newErrorUpdDD =
							vbKey
								+ AsAbapUpdReqTest.fieldSep
								+ "\"" + vbMandt + "\""
								+ AsAbapUpdReqTest.fieldSep
								+ vbUsername
								+ AsAbapUpdReqTest.fieldSep
								+ vbrepName
								+ AsAbapUpdReqTest.fieldSep
								+ vbTCode
								+ AsAbapUpdReqTest.fieldSep
								+ vbReturnCodeStr
								+ AsAbapUpdReqTest.fieldSep
								+ vbStateStr
								+ AsAbapUpdReqTest.fieldSep
								+	formatRawDate(vbDate.substring(0, 8)
											+ " "
											+ vbDate.substring(8, 14));
						stoppedUpdatesDDArrayList.add(newErrorUpdDD);
				}

				// error updates
			} else {

				// add to error updates
				errorVBHDRKeysList.add(vbKey);

				// Return codes 9, 200 and 201 all land in this branch.
				noOfErrorUpdates++;

				// filter old errors
				if (prevListsLoaded && !prevErrorUpdatesList.contains(vbKey)) {
						// Same first-cycle suppression as for stopped updates. It relies on
						// prevListsLoaded, which is only set at the end of
						// getStuckUpdateRequestInfo.
						newNoOfErrorUpdates++;

						// Same eight-field layout as the stopped-update line, so both lists can be
						// shown with one set of columns.
						newErrorUpdDD =
							vbKey
								+ AsAbapUpdReqTest.fieldSep
								+ "\"" + vbMandt + "\""
								+ AsAbapUpdReqTest.fieldSep
								+ vbUsername
								+ AsAbapUpdReqTest.fieldSep
								+ vbrepName
								+ AsAbapUpdReqTest.fieldSep
								+ vbTCode
								+ AsAbapUpdReqTest.fieldSep
								+ vbReturnCodeStr
								+ AsAbapUpdReqTest.fieldSep
								+ vbStateStr
								+ AsAbapUpdReqTest.fieldSep
								+	formatRawDate(vbDate.substring(0, 8)
											+ " "
											+ vbDate.substring(8, 14));
						errorUpdatesDDArrayList.add(newErrorUpdDD);
				}
			}

		}

		// keep this run's keys to filter old entries on the next run
		prevStoppedUpdatesList = stoppedVBHDRKeysList;
		// Replaced before the stuck query runs. If that query then returns null, these lists have
		// still moved on to this cycle's keys.
		prevErrorUpdatesList = errorVBHDRKeysList;

		/*
		 * rates are the new stopped / error updates per second
		 * of the measure period
		 */
		int secondsToNearestCreation = (int) (AsAbapUpdReqTest.this.measurePeriod) / 1000;

		// Guards against a measure period under one second, where the integer division gives 0.
		// The rates then stay at 0.
		if (secondsToNearestCreation > 0) {
			stoppedUpdateRate = newNoOfStoppedUpdates / secondsToNearestCreation;
			errorUpdateRate = newNoOfErrorUpdates / secondsToNearestCreation;
		}		

		// indices 2 to 9; 6 & 7 are filled in by the stuck updates measures
		debugMeasureValues.add(new Double(noOfStoppedUpdates));
		// Indices 2–5 hold the totals and rates; the two zeros that follow reserve 6 and 7 for the
		// stuck measures; 8 and 9 hold the new counts.
		debugMeasureValues.add(new Double(stoppedUpdateRate));
		debugMeasureValues.add(new Double(noOfErrorUpdates));
		debugMeasureValues.add(new Double(errorUpdateRate));
		debugMeasureValues.add(new Double(noStuckUpdateReqs));
		debugMeasureValues.add(new Double(0.0));
		debugMeasureValues.add(new Double(newNoOfStoppedUpdates));
		debugMeasureValues.add(new Double(newNoOfErrorUpdates));

		printOut("DEBUG   : noOfStoppedUpdates   :" + noOfStoppedUpdates);
		printOut("DEBUG   : stoppedUpdateRate   :" + stoppedUpdateRate);
		printOut("DEBUG   : noOfErrorUpdates   :" + noOfErrorUpdates);
		printOut("DEBUG   : errorUpdateRate   :" + errorUpdateRate);
		printOut("DEBUG   : noOfStoppedUpdates   :" + newNoOfStoppedUpdates);
		printOut("DEBUG   : noOfStoppedUpdates   :" + newNoOfErrorUpdates);

		return debugMeasureValues;
	}

	/**
	 * Must run after getErrorUpdateRequestInfo, because it overwrites indices 6 and 7 with set and
	 * appends index 10. It returns null, and stops before touching the previous-key state, when
	 * the cutoff timestamps are unavailable.
	 */
	ArrayList getStuckUpdateRequestInfo(ArrayList debugMeasureValues) {
		
		printOut("DEBUG : Getting stuck updates measures : ");
		stuckUpdatesDDArrayList = new ArrayList();

		double noStuckUpdateReqs = 0;
		double noStuckNewUpdateReqs = 0;
		double updatesRate = 0;
		ArrayList vbhdrTblRows = null;

		// The third and fourth returned entries are concatenated into the cutoff value that VBDATE
		// is compared against. Rows older than that cutoff count as stuck.
		ArrayList timestamps = getEndAndStartTimestamps(stuckMillis);
		if(timestamps ==  null || timestamps.size() == 0) return null;
		String cutoffDate = (String)timestamps.get(2)+ (String)timestamps.get(3);
		
		printOut("Cutoff date is " + cutoffDate);
		
		// Add where clause
		ArrayList whereStrings = (ArrayList)stuckWhereList.clone();
		// The static list is cloned first so the cutoff clause is added only to this call's copy.
		// Adding it to the shared list would pile up one more clause on every cycle.
		whereStrings.add("AND VBDATE < '" + cutoffDate + "'");

		vbhdrTblRows = getTblData("VBHDR", getFldCSV(), whereStrings);
		printOut("DEBUG : Got " + vbhdrTblRows.size() + " rows of table data");
		
		ArrayList stuckVBHDRKeysList = new ArrayList();

		for (int i = 0; i < vbhdrTblRows.size(); i++) {

			String newStuckUpdDD = "";

			ArrayList tblRow = (ArrayList) vbhdrTblRows.get(i);

			// Every key is recorded before the filter below, so previously reported stuck updates
			// stay in the next cycle's previous list and are not announced twice.
			String vbKey = (String) tblRow.get(0);
			
			// remember every stuck key so that it is not reported again on the next run
			stuckVBHDRKeysList.add(vbKey);
			
			// filter the old stuck updates
			if(!prevListsLoaded || prevStuckUpdatesList.contains(vbKey)) {
				// On the first cycle this skips every row, so no stuck detail lines or new counts
				// are produced until a previous list exists.
				continue;
			}
			
			String vbMandt = (String) tblRow.get(VBMANDT);
			String vbUsername = (String) tblRow.get(VBUSR);
			String vbrepName = (String) tblRow.get(VBREPORT);
			String vbTCode = (String) tblRow.get(VBTCODE);
			String vbReturnCode = (String) tblRow.get(VBRC);
			String vbState = (String) tblRow.get(VBSTATE);
			String vbDate = (String) tblRow.get(VBDATE);
			printOut("DEBUG   : VBKEY  :" + vbKey + ", client    :" + vbMandt + ", user    :" + vbUsername
					+ ", report    :" + vbrepName + ", tCode    :" + vbTCode + ", vbReturnCode    :"
					+ vbReturnCode
					+ ", state    :" + vbState + ", date    :" + vbDate);
	
			double vbReturnCodeDoubleVal = Double.parseDouble(vbReturnCode);

			String vbReturnCodeStr = (String) AsAbapUpdReqTest.statusMappingHashtable.get(vbReturnCode);
			String vbStateStr = (String) AsAbapUpdReqTest.statusMappingHashtable.get(vbState);
			

			// Same eight-field layout as the error and stopped lines.
			newStuckUpdDD =
				vbKey
					+ AsAbapUpdReqTest.fieldSep
					+ "\"" + vbMandt + "\""
					+ AsAbapUpdReqTest.fieldSep
					+ vbUsername
					+ AsAbapUpdReqTest.fieldSep
					+ vbrepName
					+ AsAbapUpdReqTest.fieldSep
					+ vbTCode
					+ AsAbapUpdReqTest.fieldSep
					+ vbReturnCodeStr
					+ AsAbapUpdReqTest.fieldSep
					+ vbStateStr
					+ AsAbapUpdReqTest.fieldSep
					+	formatRawDate(vbDate.substring(0, 8)
								+ " "
								+ vbDate.substring(8, 14));

			noStuckNewUpdateReqs++;
			stuckUpdatesDDArrayList.add(newStuckUpdDD);
			

		}

		// keep this run's keys in prevStuckUpdatesList
		prevStuckUpdatesList = stuckVBHDRKeysList;
		// Set only here, after all three key lists hold a cycle's data, so new-entry counting
		// begins on the next cycle in both this method and getErrorUpdateRequestInfo.
		prevListsLoaded = true;

		// The total counts all stuck rows, including rows skipped above as already known.
		noStuckUpdateReqs = vbhdrTblRows.size();
		/*
		 * stuck update rate is the new stuck updates per second
		 * of the measure period
		 */

		int secondsToNearestCreation = (int) (AsAbapUpdReqTest.this.measurePeriod) / 1000;

		if (secondsToNearestCreation > 0) {
				updatesRate = noStuckNewUpdateReqs / secondsToNearestCreation;
		}

		// stuck measures go to indices 6, 7 & 10
		debugMeasureValues.set(6, new Double(noStuckUpdateReqs));
		// Index 7 becomes the new stuck updates per second. For example, 6 new rows over a
		// 300-second period give 0.02.
		debugMeasureValues.set(7, new Double(updatesRate));
		// Appended last, at index 10, which assumes indices 0–9 were already filled by the two
		// earlier methods.
		debugMeasureValues.add(new Double(noStuckNewUpdateReqs));

		printOut("DEBUG   : stuckUpdateRate   :" + updatesRate);
		printOut("DEBUG   : noOfStuckUpdates   :" + noStuckUpdateReqs);
		printOut("DEBUG\t  : noOfNewStuckUpdates   : " + noStuckNewUpdateReqs);
		
		return debugMeasureValues;
	}

	/**
	 * Builds the 11-value list in the order the three info methods require, prints each name with
	 * its value, and hands the list to addNewMeasure only when collect is true.
	 */
	public void debugComputeMeasures(Hashtable params, boolean collect) {

		/*
		 * The order for a measure name as saved in the
		 * debugMeasureNames array is that you can index a
		 * measure name and value with same index in the
		 * respective collection
		 */
		ArrayList debugMeasureValues = new ArrayList();

		// get 'created updates' measure values
		debugMeasureValues = getCreatedUpdateRequestInfo(debugMeasureValues);

		// get 'stopped updates' measure values
		debugMeasureValues = getErrorUpdateRequestInfo(debugMeasureValues);

		// get 'stuck updates' measure values
		debugMeasureValues = getStuckUpdateRequestInfo(debugMeasureValues);
				
		// A null result means the stuck cutoff could not be obtained. Nothing is then printed or
		// collected for this cycle.
		if(debugMeasureValues == null) 
			return;
		
		// print the measure names and measure values
		for (int i = 0; i < debugMeasureNames.size(); i++) {

			printOut((String) debugMeasureNames.get(i)
					+ " : " + ((Double) debugMeasureValues.get(i)).toString());
		}
		
		// With collect false the cycle still updates the timestamps and previous-key lists, so it
		// affects what the next cycle counts as new.
		if(collect) {
			addNewMeasure(debugMeasureValues);
		}
		
		printOut("===========================================================");

	}

	/**
	 * Entry point for a collection cycle; it always collects the computed values.
	 */
	public void computeMeasures(Hashtable params) {
		debugComputeMeasures(params, true);
	}

	/**
	 * Resets only the error detail list; the stopped and stuck lists and the previous-key state
	 * are left as they are.
	 */
	public void freeTest() {
		errorUpdatesDDArrayList =  new ArrayList();
	}

	/**
	 * Concatenates the first two entries of the system timestamp into the form compared with
	 * VBDATE, or returns null when no timestamp is available.
	 */
	private String currentSAPSysTimeStampString() {

		String timeStamp = null;
		ArrayList curSAPSystemTimeStamp = null;

		curSAPSystemTimeStamp =  getSystemTimestamp();
		printOut( " DEBUG  : GetSystemdata Time stamp  :"+curSAPSystemTimeStamp);

		if (curSAPSystemTimeStamp == null)
			return null;

		// The two parts are joined with no space, unlike createUpdateRequestTimeStamp, which adds
		// a space so the value can be parsed.
		timeStamp = ((String) curSAPSystemTimeStamp.get(0)) + ((String) curSAPSystemTimeStamp.get(1));

		return timeStamp;
	}

	/**
	 * Computes the start of the first created-updates window: the system time minus one measure
	 * period, formatted with thisTestDateFormat. For example, an end of 10:05:00 and a 300000 ms
	 * period give a start of 10:00:00.
	 */
	private String createUpdateRequestTimeStamp() {

		ArrayList curSAPSystemTimeStamp = getSystemTimestamp();
		printOut("DEBUG   : GetSystemdata Time stamp  :"+curSAPSystemTimeStamp);

		// if the system timestamp could not be read
		if (curSAPSystemTimeStamp == null)
			return null;

		// A space separates date and time here, as the format returned by getTimeStampSDF expects.
		String dateTimeString =
			((String) curSAPSystemTimeStamp.get(0)) + " " + ((String) curSAPSystemTimeStamp.get(1));

		long endMillis = 0;
		SimpleDateFormat timeStampSDF = null;

		try {

			timeStampSDF = getTimeStampSDF();			
			// If parsing fails, the error is logged and endMillis keeps its initial 0 for the
			// subtraction below.
			endMillis = timeStampSDF.parse(dateTimeString).getTime();

		} catch (Exception parseEx) {

			printOut(entity + " " + reportingName + "    Error  in createUpdateRequestTimeStamp()  :"+parseEx.getMessage().toString());
			logToErrorFile("Error  ", entity + " " + reportingName,"Error  in createUpdateRequestTimeStamp()  :" + parseEx.getMessage().toString());
		}

		// The period is truncated to int before the subtraction.
		long collectionPeriodMillis = (int) (AsAbapUpdReqTest.this.measurePeriod);
		long startMillis = endMillis - collectionPeriodMillis;
		Date startDate = new Date(startMillis);
		String startTimeStamp =  new SimpleDateFormat(AsAbapUpdReqTest.thisTestDateFormat).format(startDate);

		printOut("DEBUG   : end date  :" + startTimeStamp);

		return startTimeStamp;

	}

	/*
	 * main method for testing
	 */
	public static void main(String args[]) {
		
		// Runs five independent cycles, each on a new instance, so every pass starts with empty
		// previous-key lists.
		for (int j = 0; j < 5; j++) {
		for (int i = 0; i < args.length; i++) {
			if(args[i].equalsIgnoreCase("-password")) {
				// Replaces the value that follows -password in args with its decrypted form,
				// before the constructor reads the arguments.
				args[i+1] = EgCrypt.decrypt(args[i+1]);
				break;
			}
		}
		
		// The constructor reads the stuck cutoff and the shared separator; computeMeasures then
		// runs one full cycle.
		AsAbapUpdReqTest aaurt = new AsAbapUpdReqTest(args);
		
		Hashtable result = new Hashtable();		
		aaurt.computeMeasures(result);
		
		aaurt.printOut("Stopped DD : ");
		
		String stopLine = null;
		for (int i = 0; i < aaurt.stoppedUpdatesDDArrayList.size(); i++) {
			stopLine = (String) aaurt.stoppedUpdatesDDArrayList.get(i);
			aaurt.printOut(	(i+1) + ".) " + stopLine);
		}
		
		aaurt.printOut("Error DD : ");

		
		for (int i = 0; i < aaurt.errorUpdatesDDArrayList.size(); i++) {
			stopLine = (String) aaurt.errorUpdatesDDArrayList.get(i);
			aaurt.printOut(	(i+1) + ".) " + stopLine);
		}
		
		aaurt.printOut("Stuck DD : ");
		
		for (int i = 0; i < aaurt.stuckUpdatesDDArrayList.size(); i++) {
			stopLine = (String) aaurt.stuckUpdatesDDArrayList.get(i);
			aaurt.printOut(	(i+1) + ".) " + stopLine);
		}
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	}

	/**
	 * Produces rows shaped like table results: a list of lists of trimmed strings, split on
	 * commas. The fields are in the same column order as fieldNamesList, so the row loops above
	 * can read them by index.
	 */
	public ArrayList execCommandDuplicate() {
		
		ArrayList vbhdrRows = new ArrayList();
		ArrayList newVbhdrRows = new ArrayList();
		
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 9, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 10, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 200, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 201, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 21, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 245, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 248, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 251, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 255, 1, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 255, 2, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 255, 254, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 255, 255, 20070504144308"); 
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 9, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 10, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 200, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 201, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 21, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 245, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 248, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 251, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 255, 1, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 255, 2, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 255, 254, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 255, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 9, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 10, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 200, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 201, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 21, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 245, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 248, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 251, 255, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 255, 1, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 250, 2, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 252, 254, 20070504144308");
		vbhdrRows.add("04BB0BACF899444287E7995F92EEB4C7, 001, SAPUSER, SAPLSUU0, SU01, 255, 255, 20070504144308");

		ArrayList vbhdrEntries;
		
		// StringTokenizer skips empty tokens, so an empty field between two commas would shift the
		// later columns.
		for (int i = 0; i < vbhdrRows.size(); i++) {
			
			String vbhdrRow = (String)vbhdrRows.get(i);
			// tokenizes select statment results
			StringTokenizer token = new StringTokenizer(vbhdrRow, ",");
			vbhdrEntries = new ArrayList();

			// loops through tokens until there are none left
			while (token.hasMoreTokens()) {
				// gets the next token
				vbhdrEntries.add(token.nextToken().trim());
			}	
			newVbhdrRows.add(vbhdrEntries);
		}
		
		return newVbhdrRows;
	}
	
	/**
	 * Expects "yyyyMMdd HHmmss" and returns "MM/dd/yyyy HH:mm:ss". For example, a time part of
	 * 143005 becomes 14:30:05.
	 */
	String formatRawDate(String rawDateString) {

		Date rawDate = null;
		
		try {
			// rawSDF and formattedSDF are static SimpleDateFormat instances shared by all
			// instances of this class.
			rawDate = rawSDF.parse(rawDateString);
		} catch (Exception e) {
			printOut("Could not parse raw Date " + rawDateString + " : " + e.toString());
			logToErrorFile("WARN", entity, "Could not parse raw Date " + rawDateString + " : " + e.toString());
			// An unparseable date is logged as a warning, and the detail line shows "-" in its
			// date field instead of failing.
			return "-";
		}
		return AsAbapUpdReqTest.formattedSDF.format(rawDate);
		
	}

}
