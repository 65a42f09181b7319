/*
 * Runs a queue-listing script and parses its text output into one table per queue. Each table
 * holds the queue state, a count per document state and detail rows for failed documents. Queues
 * are then grouped under include patterns or under their own name, and one measure row is sent per
 * group, plus a "Summary" row. The constructor turns the include and exclude parameters into
 * fragment tables, which getDescListForQueue matches queue names against. debugComputeMeasures
 * drives each pass: it parses the lines with a small state machine, calls getQDocDD for
 * failed-document details and adds counts through incrMeasures, where -5.0 marks a measure that
 * was never set.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * execScript, printOut, getValueForParam, errorInOutput, addNewMeasure, fieldSep, NaDbl and the
 * other helpers used below are not declared here, so they come from TrexBase.
 */
public class TrexQueueTest extends TrexBase {

	/**
	 * The listing script run on every pass. Its name is also handed to errorInOutput and printed.
	 */
	String scriptStr = "QSgetQueues.py";
	/**
	 * zeroDbl replaces the -5.0 placeholder before the first addition, and oneDbl is the step used
	 * when one queue is counted in a state.
	 */
	public static final Double zeroDbl = new Double(0.0);
	public static final Double oneDbl = new Double(1.0);
	/**
	 * Sent in place of real measures when the listing script returns nothing or reports an error.
	 * Each entry is the same -5.0 placeholder that getInitData uses for "not set".
	 */
	public static final ArrayList dummyMeasList = new ArrayList();
	static {
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
		dummyMeasList.add(new Double(-5.0));
	};

	/**
	 * Keys walked for each queue when document counts are summed. Only entries containing
	 * "TREX_QDOC" pass that loop's filter, so STATE and the DD_ entries are not summed there.
	 */
	public static final ArrayList queueFields = new ArrayList();
	static {
		queueFields.add("STATE");
		queueFields.add("TREX_QDOC_STATE_PREPROCESS");
		queueFields.add("TREX_QDOC_STATE_PREPROCESSING");
		queueFields.add("TREX_QDOC_STATE_PREPROCESS_FAILED");
		queueFields.add("TREX_QDOC_STATE_TO_TRANSMIT");
		queueFields.add("TREX_QDOC_STATE_TRANSMITTING");
		queueFields.add("TREX_QDOC_STATE_TRANSMIT_FAILED");
		queueFields.add("TREX_QDOC_STATE_TO_SYNCHRONIZE");
		queueFields.add("TREX_QDOC_STATE_SYNCHRONIZING");
		queueFields.add("TREX_QDOC_STATE_SYNCHRONIZE_FAILED");
		queueFields.add("TREX_QDOC_STATE_SYNCHRONIZED");
		queueFields.add("TREX_QDOC_STATE_INVALID");
		queueFields.add("TREX_QDOC_STATE_DELAYED");
		queueFields.add("DD_PREPROCESS_FAIL");
		queueFields.add("DD_TRANSMIT_FAIL");
		queueFields.add("DD_SYNCH_FAIL");
	};

	/**
	 * Sets the order of values in every measure row sent, descriptor rows and Summary alike. Each
	 * name is looked up in a table built by getInitData, so a name that getInitData does not
	 * create would come out as null.
	 */
	public static final ArrayList measureNamesList = new ArrayList();
	static {
		measureNamesList.add("TREX_QUEUE_STATE_IDLE");
		measureNamesList.add("TREX_QUEUE_STATE_INDEXING");
		measureNamesList.add("TREX_QUEUE_STATE_OPTIMIZING");
		measureNamesList.add("TREX_QUEUE_STATE_SUSPEND_IN_PROGRESS");
		measureNamesList.add("TREX_QUEUE_STATE_SUSPENDED");
		measureNamesList.add("TREX_QUEUE_STATE_STOPPED");
		measureNamesList.add("TREX_QUEUE_STATE_INVALID");
		measureNamesList.add("TREX_QUEUE_STATE_REPAIRING");
		measureNamesList.add("TREX_QUEUE_STATE_MERGING");
		measureNamesList.add("TREX_QUEUE_STATE_REPLICATING");
		measureNamesList.add("TREX_QUEUE_STATE_ROLLINGBACK");
		measureNamesList.add("TREX_QUEUE_STATE_ALL");
		measureNamesList.add("TREX_QDOC_STATE_PREPROCESS");
		measureNamesList.add("TREX_QDOC_STATE_PREPROCESSING");
		measureNamesList.add("TREX_QDOC_STATE_PREPROCESS_FAILED");
		measureNamesList.add("TREX_QDOC_STATE_TO_TRANSMIT");
		measureNamesList.add("TREX_QDOC_STATE_TRANSMITTING");
		measureNamesList.add("TREX_QDOC_STATE_TRANSMIT_FAILED");
		measureNamesList.add("TREX_QDOC_STATE_TO_SYNCHRONIZE");
		measureNamesList.add("TREX_QDOC_STATE_SYNCHRONIZING");
		measureNamesList.add("TREX_QDOC_STATE_SYNCHRONIZE_FAILED");
		measureNamesList.add("TREX_QDOC_STATE_SYNCHRONIZED");
		measureNamesList.add("TREX_QDOC_STATE_DELAYED");
		measureNamesList.add("TREX_QDOC_STATE_INVALID");
	}

	/**
	 * Sample of the per-document output format that getQDocDD reads. A QueueDocReturn line opens
	 * each document, and errorCode, key, qDocAction, qdocState and retryCount lines follow it.
	 */
	public static final ArrayList refMeasList = new ArrayList();
	static {
		refMeasList.add("[3288, 0.031] >> starting QSgetEntries (at Fri Jan 22 15:34:15 2016)");
		refMeasList.add("[3288, 0.031] args: ('ses:egi_800_bus1001006_1',)");
		refMeasList.add("[3288, 0.031] keys: {}");
		refMeasList.add("[3288, 0.093] fuzzypy.initLogging('TRexAPI::imsConfigTCPIPClient', '', 'TREXTcpipClient.ini')");
		refMeasList.add("[3288, 1.414] <fuzzypy.GetEntriesReturn object at 0x000000000042D1C8>");
		refMeasList.add("[3288, 1.414]   errorCode <trex.ApiError, code 0, OK>");
		refMeasList.add("[3288, 1.414]   queueKey 'ses:egi_800_bus1001006_1");
		refMeasList.add("[3288, 1.414]   queue doc returns 33777:");
		refMeasList.add("[3288, 1.425]   <fuzzypy.QueueDocReturn object at 0x000000000042D240>");
		refMeasList.add("[3288, 1.425]     errorCode <trex.ApiError, code 0, No error>");
		refMeasList.add("[3288, 1.425]     key '000000000000001110BG'");
		refMeasList.add("[3288, 1.425]     qDocAction 0");
		refMeasList.add("[3288, 1.426]     qdocState 6 (TREX_QDOC_STATE_SYNCHRONIZED)");
		refMeasList.add("[3288, 1.426]     retryCount 1");
		refMeasList.add("[3288, 1.426]   <fuzzypy.QueueDocReturn object at 0x000000000042D1F8>");
		refMeasList.add("[3288, 1.426]     errorCode <trex.ApiError, code 0, No error>");
		refMeasList.add("[3288, 1.426]     key '000000000000001110EL'");
		refMeasList.add("[3288, 1.426]     qDocAction 0");
		refMeasList.add("[3288, 1.427]     qdocState 6 (TREX_QDOC_STATE_SYNCHRONIZED)");
		refMeasList.add("[3288, 1.427]     retryCount 1");
		refMeasList.add("[3288, 1.427]   <fuzzypy.QueueDocReturn object at 0x000000000042D258>");
		refMeasList.add("[3288, 1.427]     errorCode <trex.ApiError, code 0, No error>");
		refMeasList.add("[3288, 1.427]     key '000000000000001110EN'");
		refMeasList.add("[3288, 1.427]     qDocAction 0");
		refMeasList.add("[3288, 1.428]     qdocState 6 (TREX_QDOC_STATE_SYNCHRONIZED)");
		refMeasList.add("[3288, 1.428]     retryCount 1");
		refMeasList.add("[3288, 32.136]   <fuzzypy.QueueDocReturn object at 0x000000000A5F22E8>");
		refMeasList.add("[3288, 32.136]     errorCode <trex.ApiError, code 0, No error>");
		refMeasList.add("[3288, 32.136]     key '000000000000004675EN'");
		refMeasList.add("[3288, 32.136]     qDocAction 0");
		refMeasList.add("[3288, 32.136]     qdocState 6 (TREX_QDOC_STATE_SYNCHRONIZED)");
		refMeasList.add("[3288, 32.136]     retryCount 1");
		refMeasList.add("[3288, 32.136] << ending QSgetEntries, rc = 0 (RC_TEST_OK), after 32.105 secs");
	}

	/**
	 * Turns the numeric qDocAction text into a label. getQDocDD writes "-" for any value that is
	 * not a key here.
	 */
	public static final Hashtable qDocActionMap = new Hashtable();
	static {
		qDocActionMap.put("0","Index");
		qDocActionMap.put("1","DeIndex");
		qDocActionMap.put("2","Invalid");
	}

	/**
	 * Pattern name mapped to a list of literal fragments, built by parseWildcardTestParam in the
	 * constructor. getDescListForQueue reads both tables without a null check, so they must be set
	 * before any pass runs.
	 */
	Hashtable includeTbl = null;
	Hashtable excludeTbl = null;
	/**
	 * Descriptor name mapped to its measure table. It is replaced with a new table at the start of
	 * each aggregation, so nothing carries over from one pass to the next.
	 */
	Hashtable measHT = null;

	Hashtable suspendDDTbl = new Hashtable();
	Hashtable invalidDDTbl = new Hashtable();

	public TrexQueueTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		printOut("Script is " + scriptStr);
		String includeStr = null;
		String excludeStr = null;
		includeStr = getValueForParam("Include_queue_group_patterns");
		printOut("Include_queue_group_patterns is " + includeStr);
		// A missing, empty or "none" value gives an empty table, and then no queue is ever grouped
		// under an include pattern.
		includeTbl = parseWildcardTestParam(includeStr);
		excludeStr = getValueForParam("Exclude_queue_patterns");
		excludeTbl = parseWildcardTestParam(excludeStr);
		printOut("Exclude queue patterns = " + excludeTbl.toString());
	}

	/**
	 * Parses "name=frag*frag,..." into name mapped to fragment list. For example,
	 * "grpA=ses*bus,plain" gives {grpA=[ses, bus], plain=[plain]}. Because StringTokenizer skips
	 * empty tokens, "*bus*" yields just [bus]. A repeated name replaces the earlier entry, and in
	 * "a=b=c" the "c" is ignored.
	 */
	public Hashtable parseWildcardTestParam(String paramStr){
		Hashtable returnHT = new Hashtable();
		if ((null == paramStr) || (paramStr.length() == 0) ){
			printOut("Error : parseWildcardTestParam : paramsStr is null or empty : "+paramStr);
			return returnHT;
		}
		if(paramStr.equalsIgnoreCase("none"))
		{
			return returnHT;
		}
		else {
			StringTokenizer entries = new StringTokenizer(paramStr, ",");
			String keyName = null;
			String wildcars = null;
			String entry = null;
			ArrayList wildcardList = null;
			StringTokenizer entryTokens = null;
			StringTokenizer wildcardsTokens = null;
			while (entries.hasMoreTokens()){
				entry = entries.nextToken();
				wildcardList = new ArrayList();
				entryTokens = new StringTokenizer(entry, "=");
				// An entry with no "=" uses the whole text as both the pattern name and its
				// fragment source.
				if (entryTokens.countTokens() ==1){
					wildcars = entryTokens.nextToken();
					keyName = wildcars;
				}
				else {
					keyName = entryTokens.nextToken();
					wildcars = entryTokens.nextToken();
				}
				// Each "*" splits the text into fragments that a queue name must contain in this
				// order, as checked in getDescListForQueue.
				wildcardsTokens = new StringTokenizer(wildcars,"*");
				while (wildcardsTokens.hasMoreElements()){
					wildcardList.add((String)wildcardsTokens.nextElement());
				}
				returnHT.put(keyName, wildcardList);
			}
			
			printOut("parsed pattern table is "+returnHT);
			return returnHT;
		}
	}

	/**
	 * Builds a new table on every call, so each descriptor and the Summary get their own counters
	 * and their own DD_ lists. Every count starts at -5.0, and any measure that incrMeasures never
	 * adds to is still sent as -5.0.
	 */
	public Hashtable getInitData() {
		Hashtable initHT = new Hashtable();
		initHT.put("TREX_QUEUE_STATE_IDLE", new Double(-5.0));
		initHT.put("TREX_QUEUE_STATE_INDEXING", new Double(-5.0));
		initHT.put("TREX_QUEUE_STATE_OPTIMIZING", new Double(-5.0));
		initHT.put("TREX_QUEUE_STATE_SUSPEND_IN_PROGRESS", new Double(-5.0));
		initHT.put("TREX_QUEUE_STATE_SUSPENDED", new Double(-5.0));
		initHT.put("TREX_QUEUE_STATE_STOPPED", new Double(-5.0));
		initHT.put("TREX_QUEUE_STATE_INVALID", new Double(-5.0));
		initHT.put("TREX_QUEUE_STATE_REPAIRING", new Double(-5.0));
		initHT.put("TREX_QUEUE_STATE_MERGING", new Double(-5.0));
		initHT.put("TREX_QUEUE_STATE_REPLICATING", new Double(-5.0));
		initHT.put("TREX_QUEUE_STATE_ROLLINGBACK", new Double(-5.0));
		initHT.put("TREX_QUEUE_STATE_ALL", new Double(-5.0));
		initHT.put("TREX_QDOC_STATE_PREPROCESS", new Double(-5.0));
		initHT.put("TREX_QDOC_STATE_PREPROCESSING", new Double(-5.0));
		initHT.put("TREX_QDOC_STATE_PREPROCESS_FAILED", new Double(-5.0));
		initHT.put("TREX_QDOC_STATE_TO_TRANSMIT", new Double(-5.0));
		initHT.put("TREX_QDOC_STATE_TRANSMITTING", new Double(-5.0));
		initHT.put("TREX_QDOC_STATE_TRANSMIT_FAILED", new Double(-5.0));
		initHT.put("TREX_QDOC_STATE_TO_SYNCHRONIZE", new Double(-5.0));
		initHT.put("TREX_QDOC_STATE_SYNCHRONIZING", new Double(-5.0));
		initHT.put("TREX_QDOC_STATE_SYNCHRONIZE_FAILED", new Double(-5.0));
		initHT.put("TREX_QDOC_STATE_SYNCHRONIZED", new Double(-5.0));
		initHT.put("TREX_QDOC_STATE_DELAYED", new Double(-5.0));
		initHT.put("TREX_QDOC_STATE_INVALID", new Double(-5.0));
		initHT.put("DD_PREPROCESS_FAIL", new ArrayList());
		initHT.put("DD_TRANSMIT_FAIL", new ArrayList());
		initHT.put("DD_SYNCH_FAIL", new ArrayList());
		initHT.put("DD_SUSPEND_IN_PROGRESS", new ArrayList());
		initHT.put("DD_SUSPENDED", new ArrayList());
		initHT.put("DD_INVALID", new ArrayList());
		initHT.put("DD_REPAIRING", new ArrayList());
		initHT.put("DD_ROLLINGBACK", new ArrayList());
		return initHT;
	}

	/**
	 * When bSend is false, results are only printed and nothing is added as a measure. The params
	 * argument is not read in this method.
	 */
	public void debugComputeMeasures(Hashtable params, boolean bSend) {
		Hashtable qHT = new Hashtable(); // <String queueName>, <queueTable>
		int state = 0;
		boolean firstDescriptor = true;
		int ddRecordNum = 0;

		// The first element of the returned list holds the output lines, and only that element is
		// parsed below.
		ArrayList out = execScript(scriptStr);

		if (out == null) {
			printOut("No output received. Sending dummy measures");
			if (bSend) {
				addNewMeasure(dummyMeasList);
			}
			return;
		}

		ArrayList l = (ArrayList) out.get(0);
		// check for error and return dummy measures
		if (errorInOutput(l, scriptStr)) {
			printOut("Error output received. Sending dummy measures");
			if (bSend) {
				addNewMeasure(dummyMeasList);
			}
			return;
		}

		String line = null;
		String listString = null;

		String queueName = null;

		Hashtable qTable = new Hashtable();

		ArrayList preprocessFailDDInfo = null;
		ArrayList transmitFailDDInfo = null;
		ArrayList synchFailDDInfo = null;

		Double docStateSum = null;

		boolean getStateDocs = false;

		String lastIdxDeidx = null;
		String splitStr = "'";

		// Line-driven state machine. A QueueStateReturn line closes the queue read so far. Before
		// a DocStateReturn line, the key, queue state and last index/deindex lines fill the
		// header. After it, docStateSum lines pair with the TREX_QDOC_STATE lines that follow
		// them.
		for (int j = 0; j < l.size(); j++) {
			line = (String) l.get(j);

			if (line.indexOf("<fuzzypy.QueueStateReturn") > -1) {
				// The first QueueStateReturn line has no earlier queue to close. It only marks
				// that one has now been seen.
				if (!firstDescriptor) {
					// Add Doc State Sub Lists Info to qTable
					qTable.put("DD_PREPROCESS_FAIL", preprocessFailDDInfo == null ? new ArrayList() : preprocessFailDDInfo);
					qTable.put("DD_TRANSMIT_FAIL", transmitFailDDInfo == null ? new ArrayList() : transmitFailDDInfo);
					qTable.put("DD_SYNCH_FAIL", synchFailDDInfo == null ? new ArrayList() : synchFailDDInfo);

					// Add qTable to qHT
					qHT.put(queueName, qTable);
					printOut("=============================================================");
					printOut("Found measures for queue : " + queueName);
					printOut(qTable.toString());
					// reset queueTable and state
					qTable = new Hashtable();
					// Going back to header mode lets the next queue's key and state lines be read.
					// Without this reset, they would be taken as document-state lines.
					getStateDocs = false;
					state = 0;

				}
				else {
					firstDescriptor = false;
				}
			} else if (!getStateDocs) {
				if (line.indexOf("key '") > -1) {
					printOut("-----------------------------------------------------");
					// Example: the line "  key 'ses:abc'" becomes "ses:abc'" after skipping the
					// five characters of "key '" and trimming. The next step drops the closing
					// quote, giving "ses:abc".
					queueName = line.substring(line.indexOf("key '") + 5)
							.trim();
					queueName = queueName.substring(0, queueName.length() - 1);
					printOut("queueName = " + queueName);
				} else if (line.indexOf("TREX_QUEUE_") > -1) {
					int idx = line.indexOf("TREX_QUEUE_");
					// parseState returns the text from TREX_QUEUE_ up to the next ")". For
					// example, "state 2 (TREX_QUEUE_STATE_INDEXING)" gives
					// "TREX_QUEUE_STATE_INDEXING".
					String info = parseState(line, idx);
					qTable.put("STATE", info);
				} else if (line.indexOf("last index/deindex") > -1) {
					// 18 is the length of "last index/deindex". The value is kept in the queue's
					// own table, so each queue's DD row uses the value that queue printed.
					lastIdxDeidx = line.substring(
							(line.indexOf("last index/deindex") + 18)).trim();
					lastIdxDeidx = removePrefixSuffix(lastIdxDeidx, splitStr,
							true);
					// The value is stored only when removePrefixSuffix returns one. If it is
					// absent, the later row lookup for LAST_IDX_DEIDX gives null, which prints as
					// "null" in the DD rows.
					if (lastIdxDeidx != null) {
						qTable.put("LAST_IDX_DEIDX", lastIdxDeidx);
					}
				} else if (line.indexOf("<fuzzypy.DocStateReturn") > -1) {
					// From here until the next QueueStateReturn line, lines are read as
					// document-state counts for the current queue.
					getStateDocs = true;
				}
			} 
				else {
				if (line.indexOf("docStateSum") > -1) {
					// 11 is the length of "docStateSum". The number is kept until the next
					// TREX_QDOC_STATE line uses it, so each sum must come before its state line.
					// getDbl returns null if the text does not parse.
					docStateSum = getDbl(line.substring(
							(line.indexOf("docStateSum") + 11)).trim());
				} else {
					if (line.indexOf("TREX_QDOC_STATE") > -1) {
						listString = null;
						int idx = line.indexOf("TREX_QDOC_STATE");
						String info = parseState(line, idx);
						if (info != null) {
							// Example: "docStateSum 4" followed by a line ending
							// "(TREX_QDOC_STATE_TO_TRANSMIT)" stores TREX_QDOC_STATE_TO_TRANSMIT =
							// 4.0 for this queue.
							qTable.put(info, docStateSum);
							// Get DD info for states
							if (info
									.equals("TREX_QDOC_STATE_PREPROCESS_FAILED")) {
								// Document details are fetched only when that state holds at least
								// one document. The extra script run happens while parsing, once
								// per failed state that has a positive count.
								if (docStateSum > 0) {
									// The docState argument paired with this state is passed to
									// QSgetEntries unchanged.
									listString = "--docState=1";
									preprocessFailDDInfo = getQDocDD(
											queueName, listString, bSend);
								} else {
									preprocessFailDDInfo = new ArrayList();
								}
							}

							if (info.equals("TREX_QDOC_STATE_TRANSMIT_FAILED")) {
								if (docStateSum > 0) {
									listString = "--docState=3";
									transmitFailDDInfo = getQDocDD(queueName,
											listString, bSend);
								} else {
									transmitFailDDInfo = new ArrayList();
								}
							}

							if (info.equals("TREX_QDOC_STATE_SYNCHRONIZE_FAILED")) {
								if (docStateSum > 0) {
									listString = "--docState=5";
									synchFailDDInfo = getQDocDD(queueName,
											listString, bSend);
								} else {
									synchFailDDInfo = new ArrayList();
								}
							}
						}
					}
				}
			}
		}

		// Add Doc State Sub Lists Info to qTable
		qTable.put("DD_PREPROCESS_FAIL", preprocessFailDDInfo == null ? new ArrayList() : preprocessFailDDInfo);
		// The last queue has no later QueueStateReturn line to close it, so it is finished here
		// after the loop.
		qTable.put("DD_TRANSMIT_FAIL", transmitFailDDInfo == null ? new ArrayList() : transmitFailDDInfo);
		qTable.put("DD_SYNCH_FAIL", synchFailDDInfo == null ? new ArrayList() : synchFailDDInfo);

		// Add qTable to qHT
		if (queueName != null) {
			// With no key line in the output, queueName stays null. No queue table is stored then,
			// and only the Summary row is sent.
			qHT.put(queueName, qTable);
		}
		printOut("=============================================================");
		printOut("Found measures for last queue : " + queueName);
		printOut(qTable.toString());

		ArrayList queueInfo = null;
		String queueNameStr = null;
		String descriptorStr = null;
		Enumeration descriptors = null;

		measHT = new Hashtable();

		// Populate Queue Measure Structure.
		Enumeration queueEntries = null;

		queueEntries = qHT.keys();

		String queueDescriptor = null;
		String queueState = null;

		// descInitData gathers the Summary row across every descriptor and queue.
		Hashtable descInitData = null;
		Hashtable tempHT = null;
		Hashtable tempQueueTable = null;
		boolean descInclude = false;
		ArrayList descriptorList = null;
		Double qDocCount = null;

		String ddStr = null;

		// Summary totals over all descriptors
		descInitData = getInitData();
		ArrayList tmpList = null;

		while (queueEntries.hasMoreElements()) {
			queueNameStr = (String) queueEntries.nextElement();
			// The result is a two-element list: a Boolean that is FALSE only when an include
			// pattern matched, and the list of descriptor names to count this queue under.
			queueInfo = getDescListForQueue(queueNameStr);
			descInclude = ((Boolean) queueInfo.get(0)).booleanValue();
			descriptorList = (ArrayList) queueInfo.get(1);
			// Loop on descriptors
			for (int k = 0; k < descriptorList.size(); k++) {
				// A queue matched by several include patterns is counted under each of them. An
				// excluded queue gets an empty list, so this loop never runs and that queue adds
				// to neither a descriptor nor the Summary.
				queueDescriptor = (String) descriptorList.get(k);
				tempHT = (Hashtable) measHT.get(queueDescriptor);

				// The first queue seen for a descriptor creates that descriptor's table.
				if (tempHT == null) {
					tempHT = getInitData();
					measHT.put(queueDescriptor, tempHT);
				}

				tempQueueTable = (Hashtable) qHT.get(queueNameStr);

				// Update queue measures
				queueState = (String) tempQueueTable.get("STATE");
				lastIdxDeidx = (String) tempQueueTable.get("LAST_IDX_DEIDX");

				// The checks are substring tests, so their order matters. An
				// "INDEXING_SUSPEND_IN_PROGRESS" state also contains "TREX_QUEUE_STATE_INDEXING",
				// so the suspend test is needed for such a state to reach the suspend branch.
				if (queueState.indexOf("TREX_QUEUE_STATE_IDLE") > -1) {
					incrMeasures(tempHT, descInitData,
							"TREX_QUEUE_STATE_IDLE", oneDbl);
				} else if (queueState.indexOf("TREX_QUEUE_STATE_INDEXING") > -1 && !queueSuspendInProgress(queueState)) {
					incrMeasures(tempHT, descInitData,
							"TREX_QUEUE_STATE_INDEXING", oneDbl);
				} else if (queueSuspendInProgress(queueState)) {
					incrMeasures(tempHT, descInitData,
							"TREX_QUEUE_STATE_SUSPEND_IN_PROGRESS", oneDbl);

					// A detail row has 16 fieldSep-joined fields: three "-", the queue name, the
					// full state (the other branches write "-" here), last index/deindex, then ten
					// document-state counts. A count this queue never printed shows as "null".
					ddStr = "-" + fieldSep + "-" + fieldSep + "-" + fieldSep
							+ queueNameStr + fieldSep + queueState + fieldSep
							+ lastIdxDeidx + fieldSep
							+ tempQueueTable.get("TREX_QDOC_STATE_PREPROCESS")
							+ fieldSep
							+ tempQueueTable
									.get("TREX_QDOC_STATE_PREPROCESSING")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_PREPROCESS_FAILED")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TO_TRANSMIT")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TRANSMITTING")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TRANSMIT_FAILED")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TO_SYNCHRONIZE")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_SYNCHRONIZING")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_SYNCHRONIZE_FAILED")
							+ fieldSep
							+ tempQueueTable
									.get("TREX_QDOC_STATE_DELAYED");
					
					tmpList = (ArrayList) tempHT
							.get("DD_SUSPEND_IN_PROGRESS");
					// The list comes from this descriptor's own getInitData table, so rows never
					// leak between descriptors.
					tmpList.add(ddStr);
				} else if (queueState
						.indexOf("TREX_QUEUE_STATE_SUSPENDED") > -1) {
					incrMeasures(tempHT, descInitData,
							"TREX_QUEUE_STATE_SUSPENDED", oneDbl);

					ddStr = "-" + fieldSep + "-" + fieldSep + "-" + fieldSep
							+ queueNameStr + fieldSep + "-" + fieldSep
							+ lastIdxDeidx + fieldSep
							+ tempQueueTable.get("TREX_QDOC_STATE_PREPROCESS")
							+ fieldSep
							+ tempQueueTable
									.get("TREX_QDOC_STATE_PREPROCESSING")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_PREPROCESS_FAILED")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TO_TRANSMIT")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TRANSMITTING")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TRANSMIT_FAILED")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TO_SYNCHRONIZE")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_SYNCHRONIZING")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_SYNCHRONIZE_FAILED")
							+ fieldSep
							+ tempQueueTable
									.get("TREX_QDOC_STATE_DELAYED");
					
					tmpList = (ArrayList) tempHT
							.get("DD_SUSPENDED");
					tmpList.add(ddStr);
				} else if (queueState.indexOf("TREX_QUEUE_STATE_OPTIMIZING") > -1) {
					incrMeasures(tempHT, descInitData,
							"TREX_QUEUE_STATE_OPTIMIZING", oneDbl);
				} else if (queueState.indexOf("TREX_QUEUE_STATE_STOPPED") > -1) {
					incrMeasures(tempHT, descInitData,
							"TREX_QUEUE_STATE_STOPPED", oneDbl);
				} else if (queueState.indexOf("TREX_QUEUE_STATE_INVALID") > -1) {
					incrMeasures(tempHT, descInitData,
							"TREX_QUEUE_STATE_INVALID", oneDbl);
					
					ddStr = "-" + fieldSep + "-" + fieldSep + "-" + fieldSep
							+ queueNameStr + fieldSep + "-" + fieldSep
							+ lastIdxDeidx + fieldSep
							+ tempQueueTable.get("TREX_QDOC_STATE_PREPROCESS")
							+ fieldSep
							+ tempQueueTable
									.get("TREX_QDOC_STATE_PREPROCESSING")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_PREPROCESS_FAILED")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TO_TRANSMIT")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TRANSMITTING")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TRANSMIT_FAILED")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TO_SYNCHRONIZE")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_SYNCHRONIZING")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_SYNCHRONIZE_FAILED")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_DELAYED");
					
					tmpList = (ArrayList) tempHT
							.get("DD_INVALID");
					tmpList.add(ddStr);

				} else if (queueState
						.indexOf("TREX_QUEUE_STATE_REPAIRING") > -1) {
					incrMeasures(tempHT, descInitData,
							"TREX_QUEUE_STATE_REPAIRING", oneDbl);

					ddStr = "-" + fieldSep + "-" + fieldSep + "-" + fieldSep
							+ queueNameStr + fieldSep + "-" + fieldSep
							+ lastIdxDeidx + fieldSep
							+ tempQueueTable.get("TREX_QDOC_STATE_PREPROCESS")
							+ fieldSep
							+ tempQueueTable
									.get("TREX_QDOC_STATE_PREPROCESSING")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_PREPROCESS_FAILED")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TO_TRANSMIT")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TRANSMITTING")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TRANSMIT_FAILED")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TO_SYNCHRONIZE")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_SYNCHRONIZING")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_SYNCHRONIZE_FAILED")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_DELAYED");
					
					tmpList = (ArrayList) tempHT
							.get("DD_REPAIRING");
					tmpList.add(ddStr);
				} else if (queueState
						.indexOf("TREX_QUEUE_STATE_MERGING") > -1) {
					incrMeasures(tempHT, descInitData,
							"TREX_QUEUE_STATE_MERGING", oneDbl);
				} else if (queueState
						.indexOf("TREX_QUEUE_STATE_REPLICATING") > -1) {
					incrMeasures(tempHT, descInitData,
							"TREX_QUEUE_STATE_REPLICATING", oneDbl);
				} else if (queueState
						.indexOf("TREX_QUEUE_STATE_ROLLINGBACK") > -1) {
					incrMeasures(tempHT, descInitData,
							"TREX_QUEUE_STATE_ROLLINGBACK", oneDbl);
					
					ddStr = "-" + fieldSep + "-" + fieldSep + "-" + fieldSep
							+ queueNameStr + fieldSep + "-" + fieldSep
							+ lastIdxDeidx + fieldSep
							+ tempQueueTable.get("TREX_QDOC_STATE_PREPROCESS")
							+ fieldSep
							+ tempQueueTable
									.get("TREX_QDOC_STATE_PREPROCESSING")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_PREPROCESS_FAILED")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TO_TRANSMIT")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TRANSMITTING")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TRANSMIT_FAILED")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_TO_SYNCHRONIZE")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_SYNCHRONIZING")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_SYNCHRONIZE_FAILED")
							+ fieldSep
							+ tempQueueTable
							.get("TREX_QDOC_STATE_DELAYED");
					
					tmpList = (ArrayList) tempHT
							.get("DD_ROLLINGBACK");
					tmpList.add(ddStr);
				} else if (queueState
						.indexOf("TREX_QUEUE_STATE_INVALID") > -1) {
					incrMeasures(tempHT, descInitData,
							"TREX_QUEUE_STATE_INVALID", oneDbl);
				}

				if (descInclude) {
					// Not matched by an include pattern: count only in the summary.
					incrMeasures(tempHT, descInitData,
							"TREX_QUEUE_STATE_ALL", NaDbl, oneDbl);
				} else {
					// A queue matched by an include pattern is counted in its descriptor's total
					// as well as in the Summary.
					incrMeasures(tempHT, descInitData,
							"TREX_QUEUE_STATE_ALL", oneDbl, oneDbl);
				}

				// Update queue doc measures
				for (int m = 0; m < queueFields.size(); m++) {
					queueState = (String) queueFields.get(m);
					if (queueState.indexOf("TREX_QDOC") > -1) {
						// This is null when the queue's output had no line for that state.
						// incrMeasures skips null, so the count keeps its previous value.
						qDocCount = (Double) tempQueueTable.get(queueState);
						incrMeasures(tempHT, descInitData, queueState,
								qDocCount);
					}
				}

				// DD add -> DD_PREPROCESS_FAIL
				tmpList = (ArrayList) tempHT
						.get("DD_PREPROCESS_FAIL");
				// Appends this queue's failed-document rows to the descriptor's lists. These DD_
				// lists are printed but are not part of the measure rows sent below.
				tmpList.addAll((ArrayList) tempQueueTable
						.get("DD_PREPROCESS_FAIL"));

				// DD add -> DD_TRANSMIT_FAIL
				tmpList = (ArrayList) tempHT.get("DD_TRANSMIT_FAIL");
				tmpList.addAll((ArrayList) tempQueueTable
						.get("DD_TRANSMIT_FAIL"));

				// DD add -> DD_SYNCH_FAIL
				tmpList = (ArrayList) tempHT.get("DD_SYNCH_FAIL");
				tmpList.addAll((ArrayList) tempQueueTable
						.get("DD_SYNCH_FAIL"));

				printOut("Queue Name : " + queueNameStr);
				printOut("Pattern : " + queueDescriptor);
				printOut("Updated descMeasHT => " + tempHT);
				printOut("queueTable => " + tempQueueTable);
				printOut("**********************************************");

			}
		}
		// Send measures
		descriptors = measHT.keys();
		descriptorStr = null;
		ArrayList descMeasures = null;
		tempHT = null;

		// Each descriptor row is built in measureNamesList order, one value per name.
		while (descriptors.hasMoreElements()) {
			descriptorStr = (String) descriptors.nextElement();
			tempHT = (Hashtable) measHT.get(descriptorStr);
			descMeasures = new ArrayList();
			for (int d = 0; d < measureNamesList.size(); d++) {
				descMeasures.add((Double) tempHT.get((String) measureNamesList
						.get(d)));
			}
			
			printOut("Adding measure for descriptor "+descriptorStr+" : "+descMeasures.toString());
			if (bSend) {
				addNewMeasure(descriptorStr, descMeasures);
			}
		}

		// The Summary row is built and sent after all descriptor rows, even when no descriptor was
		// found.
		descMeasures = new ArrayList();
		for (int d = 0; d < measureNamesList.size(); d++) {
			descMeasures.add((Double) descInitData.get((String) measureNamesList
					.get(d)));
		}
		
		printOut("Adding measure for descriptor 'Summary' : "+descMeasures.toString());
		if (bSend) {
			addNewMeasure("Summary", descMeasures);
		}
	}

	// Parse queue state to see if suspend in progress
	boolean queueSuspendInProgress(String queueState) {

		// Only these six combined states count as suspend in progress. A plain
		// "TREX_QUEUE_STATE_SUSPEND_IN_PROGRESS" contains none of them, so the result for it is
		// false.
		if ((queueState.indexOf("TREX_QUEUE_STATE_INDEXING_SUSPEND_IN_PROGRESS") > -1)
				|| (queueState
						.indexOf("TREX_QUEUE_STATE_OPTIMIZING_SUSPEND_IN_PROGRESS") > -1)
				|| (queueState
						.indexOf("TREX_QUEUE_STATE_REPAIRING_SUSPEND_IN_PROGRESS") > -1)
				|| (queueState
						.indexOf("TREX_QUEUE_STATE_MERGING_SUSPEND_IN_PROGRESS") > -1)
				|| (queueState
						.indexOf("TREX_QUEUE_STATE_REPLICATING_SUSPEND_IN_PROGRESS") > -1)
				|| (queueState
						.indexOf("TREX_QUEUE_STATE_ROLLINGBACK_SUSPEND_IN_PROGRESS") > -1)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Runs QSgetEntries for one queue and one document state. It returns one fieldSep-joined row
	 * per document: key, retry count and action label, padded with "-" fields. An empty list comes
	 * back on no output or an error output.
	 */
	ArrayList getQDocDD(String queueName, String argStr,	boolean bSend) {
		// CALL script QSgetEntries with Arg
		printOut("getQDOCDD for queue " + queueName + " and scriptSuffix " + argStr);
		
		ArrayList descInfoList = null;
		
		descInfoList = new ArrayList();
		
		//Arg Format : QSgetEntries.py --docState=<n> queueName
		String queueScriptStr = "QSgetEntries.py "+argStr+" "+queueName;
		ArrayList out = null;
		out = execScript(queueScriptStr, !bSend);
		if (out == null) {
			printOut("No output received. returning empty list");
			return descInfoList;
		}
		
		//Get the error from the first return
		ArrayList l = (ArrayList) out.get(0);
		if (errorInOutput(l, queueScriptStr)) {
			printOut("Error output received. returning empty list");
			return descInfoList;
		}
		
		int foundPos = -1;
		String errorCode = null;
		String docKey = null;
		String qDocAction = null;
		String retryCount = null;
		String errorStr = null;
		int keyPrefix = 3; //length of "key" 
		int qDocActionPrefix = 10; //length of "qDocAction"
		boolean firstDoc = true;
		
		for (int j = 0; j < l.size(); j++) {
			errorStr = (String) l.get(j);
			// A document's fields are written out only when the next QueueDocReturn line appears.
			// The first one has no earlier document before it, so it is skipped.
			if (errorStr.indexOf("<fuzzypy.QueueDocReturn") > -1) {					
				if(firstDoc)
				{
					firstDoc = false;
					continue;
				}
				else
				{
					//report the error code of the previous document
					if(errorCode.indexOf("code 0") == -1)
					{
						// A document whose errorCode lacks "code 0" is reported, but its row is
						// still added.
						printOut("Error for queue document in QsGetEntries output "+docKey+" : "+errorCode);
					}	
					
					// have extracted the data - now process it.
					descInfoList.add(docKey + fieldSep+retryCount+fieldSep+qDocAction+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-");									
				}
			} 
			else if(errorStr.indexOf("errorCode") > -1) {
				// This test comes before the key test, so errorCode lines go here. The header
				// errorCode line also sets this variable, but the first document's own errorCode
				// line replaces it.
				errorCode = errorStr;
			} 				
			else if ((foundPos = errorStr.indexOf("key")) > -1) {
				// keyPrefix skips the three letters "key". For example, "    key 'ABC'" gives
				// "'ABC'" before removePrefixSuffix is applied.
				docKey = errorStr.substring(foundPos + keyPrefix).trim();
				docKey = removePrefixSuffix(docKey, "'", true);
			}
			else if ((foundPos = errorStr.indexOf("qDocAction")) > -1) {
				qDocAction = errorStr.substring(foundPos + qDocActionPrefix).trim();
				// Example: "qDocAction 1" gives "1", which maps to "DeIndex".
				qDocAction = (String)qDocActionMap.get(qDocAction);
				if(null == qDocAction){
					qDocAction = "-";
				}
			}
			else
			{
				if ((foundPos = errorStr.indexOf("retryCount")) > -1) {
					// 10 is the length of "retryCount". For example, "retryCount 1" gives "1".
					retryCount = errorStr.substring(foundPos + 10).trim();
				} 
			}
		}
		// the last document is not followed by another QueueDocReturn line
		if (!firstDoc) {
			// The last document has no QueueDocReturn line after it, so it is written out here.
			// The !firstDoc test makes sure at least one document was seen.
			if (errorCode != null && errorCode.indexOf("code 0") == -1) {
				printOut("Error for queue document in QsGetEntries output "+docKey+" : "+errorCode);
			}
			descInfoList.add(docKey + fieldSep+retryCount+fieldSep+qDocAction+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-");
		}
		return descInfoList;
	}
	
	void incrMeasures(Hashtable measTbl, Hashtable summHT,
			String measName, Double value) {
		// The same value goes to the descriptor table and to the Summary.
		incrMeasures(measTbl, summHT, measName, value, value);
	}

	/**
	 * Each side is changed only when its value is non-null and above zero, so zero and null leave
	 * -5.0 in place. For example, -5.0 plus 3.0 becomes 3.0, and adding 2.0 then gives 5.0.
	 * measName must already be a key in both tables, or the unboxing of a null Double fails.
	 */
	void incrMeasures(Hashtable measTbl, Hashtable summHT,
			String measName, Double value, Double summValue) {
		Double meas = null;
		double newVal = 0.0;
		if ((value != null) && (value > 0)) {
			meas = (Double) measTbl.get(measName);
			// -5.0 marks a measure that has not been set, so counting starts from 0 instead of
			// from -5.
			if (meas == -5.0) {
				meas = zeroDbl;
			}
			newVal = meas + value;
			measTbl.put(measName, new Double(newVal));
		}

		if ((summValue != null) && (summValue > 0)) {
			meas = (Double) summHT.get(measName);
			if (meas == -5.0) {
				meas = zeroDbl;
			}
			newVal = meas + summValue;
			summHT.put(measName, new Double(newVal));
		}
	}

	/**
	 * Include patterns win over exclude patterns. The result is [FALSE, matched include names] if
	 * any include matched, [TRUE, empty] if an exclude matched, and otherwise [TRUE, [queueName]].
	 */
	ArrayList getDescListForQueue(String queueName) {
		String includePattern = null;
		ArrayList list = null;
		ArrayList includeTblList = new ArrayList();

		boolean patternMatch = true;
		boolean included = true;
		Enumeration includeKeys = includeTbl.keys();
		while (includeKeys.hasMoreElements()) {
			includePattern = (String) includeKeys.nextElement();
			list = (ArrayList) includeTbl.get(includePattern);
			int index = -1;
			patternMatch = true;
			for (int k = 0; k < list.size(); k++) {
				// Fragments must occur in order, and each search starts one past the start of the
				// previous match. For example, [ses, bus] matches "ses:abc_bus1" (ses at 0, then
				// bus found at 8) but not "bus_ses". An empty fragment list matches every name.
				index = queueName.indexOf((String) list.get(k), index + 1);
				if (index == -1) {
					patternMatch = false;
					break;
				}
			}
			if (patternMatch) {
				includeTblList.add(includePattern);
			}
		}

		if (includeTblList.size() > 0) {
			ArrayList returnList = new ArrayList();
			returnList.add(Boolean.FALSE);
			returnList.add(includeTblList);
			printOut("DEBUG : included : getDescListForQueue("+queueName+") = "+returnList.toString());
			return returnList;
		}
		else {
			// queue has not been included, check if to be excluded
			included = true;
			Enumeration excludeKeys = excludeTbl.keys();
			while (excludeKeys.hasMoreElements()) {
				includePattern = (String) excludeKeys.nextElement();
				list = (ArrayList) excludeTbl.get(includePattern);
				int index = -1;
				patternMatch = true;
				for (int k = 0; k < list.size(); k++) {
					index = queueName.indexOf((String) list.get(k), index + 1);
					if (index == -1) {
						patternMatch = false;
						break;
					}
				}
				if (patternMatch) {
					ArrayList returnList = new ArrayList();
					returnList.add(Boolean.TRUE);
					returnList.add(includeTblList);
					printOut("DEBUG : excluded : getDescListForQueue("+queueName+") = "+returnList.toString());
					return returnList;
				}
			}

			// have not found queue name in any of the wildcard patterns - send
			// by queue name
			includeTblList.add(queueName);
			ArrayList returnList = new ArrayList();
			returnList.add(Boolean.TRUE);
			returnList.add(includeTblList);
			printOut("DEBUG : neither included/excluded, getDescListForQueue("+queueName+") = "+returnList.toString());
			return returnList;

		}
	}

	String parseState(String str, int n) {
		// Takes the text from n up to the first ")" at or after n and trims it. The result is null
		// when there is no ")".
		int idx = str.indexOf(")", n);
		String info = null;
		if (idx > -1) {
			info = str.substring(n, idx);
		}
		return info == null ? null : info.trim();
	}

	Double getDbl(String s) {
		Double d = null;
		try {
			// The result is null when the text does not parse. The failure is printed and also
			// written with logToErrorFile.
			d = new Double(s);
		} catch (Exception e) {
			printOut("Exception parsing double String " + s + " : "
					+ e.toString());
			logToErrorFile("ERROR", entity,"Exception parsing double String " + s + " : "
					+ e.toString());
		}
		return d;
	}

	public void computeMeasures(Hashtable tbl) {
		boolean save = true;
		// Runs with sending on, so the measures go to addNewMeasure.
		debugComputeMeasures(tbl, save);
	}

	public static void main(String[] args)
    {
		// With sending off, a run from main only prints what would have been sent.
		boolean save = false;
		TrexQueueTest test = new TrexQueueTest(args);
		test.debugComputeMeasures(null, save);
	
	}

}
