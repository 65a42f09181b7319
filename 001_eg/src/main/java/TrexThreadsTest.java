/*
 * Runs the check4LongRunThreads.py script through execScript and turns its thread table into
 * per-server counts of thread states. Rows after the "The following thread infos were found" line
 * are split on commas, grouped by host and server name, and counted into eight slots whose
 * positions are the Idx constants. Each running thread is also kept as a separator-joined row in
 * runningDDList, which TrexThreadsTest_DD reads after a run to upload detail lines. When the
 * script gives no output or an error, the all-NaDbl dummy list is sent instead.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TrexThreadsTest extends TrexBase
{
	String scriptStr = "check4LongRunThreads.py";

	// idx for each of the measures computed in the measures arraylist.
	public static final int statIdx = 0;
	public static final int idleIdx = 1;
	public static final int inactiveIdx = 2;
	public static final int runningIdx = 3;
	public static final int suspendedIdx = 4;
	public static final int sleepIdx = 5;
	public static final int otherIdx = 6;
	public static final int totalIdx = 7;

	ArrayList runningDDList = new ArrayList();

    public static final ArrayList dummyMeasList = new ArrayList();

	/**
	 * One NaDbl per measure slot, eight in all, matching statIdx through totalIdx.
	 */
	static
	{
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
	}

	static ArrayList refMeasList = new ArrayList();

	static
	{
		refMeasList.add("[1768, 0.002] >> starting GlobalDictAlertServerCheck (at Wed Jan 20 12:46:16 2016)");
		refMeasList.add("[1768, 0.003] args: ()");
		refMeasList.add("[1768, 0.004] keys: {}");
		refMeasList.add("[1768, 0.004] $Change: 187105 $");
		refMeasList.add("[1768, 0.005] $DateTime: 2009/10/22 15:19:43 $");
		refMeasList.add("[1768, 0.006] $Author: p4trans $ (last perforce check in)");
		refMeasList.add("[1768, 0.006] $Revision: #6 $");
		refMeasList.add("[1768, 0.021] Result list:");
		refMeasList.add("[1768, 0.022]   [myServer1, myindex1, 12345678, 429496729L]");
		refMeasList.add("[1768, 0.023]   [myServer2, myindex2, 23456789, 429496729L]");
		refMeasList.add("[1768, 0.023] << ending GlobalDictAlertServerCheck, rc = 0 (RC_TEST_OK), after 0.019 secs");
    }

    ArrayList measList = null;

    public TrexThreadsTest(String args[])
    {
		super(args);

		printOut("Script is " + scriptStr);

		setMeasureCount(measureCount);
	}

	/**
	 * Returns a fresh list of eight zeros for each new server key, so each key counts from zero
	 * and no two keys share a list.
	 */
	public ArrayList getInitData()
	{
		ArrayList initList = new ArrayList();

		initList.add(new Double(0.0));
		initList.add(new Double(0.0));
		initList.add(new Double(0.0));
		initList.add(new Double(0.0));
		initList.add(new Double(0.0));
		initList.add(new Double(0.0));
		initList.add(new Double(0.0));
		initList.add(new Double(0.0));

		return initList;
	}

	public void debugComputeMeasures(Hashtable htArgs, boolean sendMeasImm)
	{
		// Cleared on every run so the detail rows reflect only this run; TrexThreadsTest_DD reads
		// this field afterwards.
		runningDDList = new ArrayList();

        ArrayList scriptList = execScript(scriptStr);

        if (scriptList == null)
        {
			printOut("No output received. Sending dummy measures");
			if (sendMeasImm)
				addNewMeasure(dummyMeasList);
			return;
		}

		// Only the first element of the script result is scanned, as the list of output lines.
		ArrayList cfgOuts = (ArrayList)scriptList.get(0);
		if (errorInOutput(cfgOuts, scriptStr))
		{
			printOut("Error output received. Sending dummy measures");
			if (sendMeasImm)
			    addNewMeasure(dummyMeasList);
			return;
		}

		// scan the measure values.
		String line = null, host = null, status = null,
			key = null;
		StringTokenizer st = null;
		int i, idx, tokCnt = 0;
		Double total = NaDbl;

		ArrayList measList = null;

		int rotation = 0;
		int ddCount = 0;

		Hashtable resultsTable = new Hashtable();

		measList = null;

		for (i = 0 ; i < cfgOuts.size(); i++)
		{
			line = (String)cfgOuts.get(i);
			line = line.trim();
			// rotation stays 0 until the header line is seen; only the lines after it are parsed
			// as thread rows.
			if (rotation == 0)
			{
				idx = line.indexOf("The following thread infos were found");
				if (idx > -1)
					rotation = 1;
			}
			else
			{
				// get a thread name, scan the status.
				// increment the thread status count.
				if ((line.length() == 0) || (line.indexOf("==") > -1))
					break;
				else
				{
					// Drops the first and last character of the trimmed row before splitting, so a
					// row such as (a,b) becomes a,b.
					line = line.substring(1, line.length()-1);
					st = new StringTokenizer(line, ",");
					tokCnt = st.countTokens();
					// Fourteen tokens are consumed below; rows with fewer are logged and skipped,
					// and tokens past the fourteenth are ignored. Tokens are not trimmed, so a
					// space after a comma stays part of the next value.
					if (tokCnt < 14)
						printOut("Error : Parse error. Incorrect number of tokens for line " + line + " : " + st.countTokens());
					else
					{
						host = st.nextToken();
						// remove the single quotes
						host = removePrefixSuffix(host, "'", true);
						String pid = st.nextToken();
						String serverName = st.nextToken();
						serverName = removePrefixSuffix(serverName, "'", true);
						// the 4th and 5th columns are not used
						st.nextToken();
						st.nextToken();
						String tid = st.nextToken();
						String prog = st.nextToken();
						prog = removePrefixSuffix(prog, "'", true);
						status = st.nextToken();
						status = removePrefixSuffix(status, "'", true);
						String stmtID = st.nextToken();
						stmtID = removePrefixSuffix(stmtID, "'", true);
						// the 10th column is not used
						st.nextToken();
						String conid = st.nextToken();
						String PSID = st.nextToken();
						PSID = removePrefixSuffix(PSID, "'", true);
						String user = st.nextToken();
						user = removePrefixSuffix(user, "'", true);
						String cmd = st.nextToken();
						cmd = removePrefixSuffix(cmd, "'", true);
			
						// Counts are grouped per host and server: host h1 and server s1 give the
						// key h1\s1, with a single backslash.
						key = host + "\\" + serverName;

						measList = (ArrayList)resultsTable.get(key);
						if (measList == null)
						{
							measList = getInitData();
							resultsTable.put(key, measList);
						}

						// First match wins, so the order matters: a status containing both "stat"
						// and "running" counts only as stat, and an empty or unmatched status
						// counts as other.
						if (status.length() == 0)
							incrMeasures(measList, otherIdx); 
						else if (status.indexOf("stat") > -1)
							incrMeasures(measList, statIdx);
						else if (status.indexOf("idle") > -1)
							incrMeasures(measList, idleIdx);
						else if (status.indexOf("inactive") > -1)
							incrMeasures(measList, inactiveIdx);
						else if (status.indexOf("running") > -1)
						{
							incrMeasures(measList, runningIdx);
							// Eleven fields joined by fieldSep, in the same order as the columns
							// they came from.
							String ddStr = host + fieldSep + pid + fieldSep + serverName + 
											fieldSep + tid + fieldSep + prog + fieldSep +
											status + fieldSep + stmtID + fieldSep +
											conid + fieldSep + PSID + fieldSep +
											user + fieldSep + cmd;
							runningDDList.add(ddStr);
						}
						else if (status.indexOf("suspended") > -1)
							incrMeasures(measList, suspendedIdx);
						else if (status.indexOf("sleep") > -1)
							incrMeasures(measList, sleepIdx);
						else
							incrMeasures(measList, otherIdx);
						// Every parsed row also adds to total, so total equals the sum of the
						// seven state slots.
						incrMeasures(measList, totalIdx);
					}
				}
		    }
	    }

		// iterate through the list and add a measurement for each server.
		Enumeration keyEnum = resultsTable.keys();
		while (keyEnum.hasMoreElements())
		{
			key = (String)keyEnum.nextElement();
			measList = (ArrayList)resultsTable.get(key);
			printOut("Adding measure for info " + key + " : " + measList.toString());
			if (sendMeasImm)
				addNewMeasure(key, measList);
		}
		printOut("running DD list is " + runningDDList.toString());
	}

	/**
	 * Double is immutable, so the slot is replaced with a new value one higher; measIdx must fall
	 * within the eight slots.
	 */
	void incrMeasures(ArrayList measList, int measIdx)
	{
		Double l = (Double)measList.get(measIdx);
        double newl = l.doubleValue() + 1;
        measList.set(measIdx, new Double(newl));
	}

    public void computeMeasures(Hashtable params)
	{
		debugComputeMeasures(params, true);
	}

	/**
	 * Runs with sendMeasImm false, so the counts and detail rows are only printed, not sent.
	 */
	public static void main (String args[])
	{
		TrexThreadsTest test = new TrexThreadsTest(args);

		test.debugComputeMeasures(null, false);
	}
}
