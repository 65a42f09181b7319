/*
 * Collects per-aggregate performance counters from a cluster and reports them as rates between two
 * consecutive collections. computeMeasures pages through the aggregate instance list and drops
 * names that match an exclude pattern. It then requests counters in batches through getOutput,
 * which fills currPerfHT with a timestamp-first value list per instance via getPerfList. The first
 * call only keeps that table in prevPerfHT as a baseline; each later call pairs every current list
 * with the previous one in calcPerfMeas and reports six measures per aggregate. prevPerfHT is the
 * only state carried from one call to the next, so measures appear from the second call onward.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

/**
 * The class provides the performance information for the aggregates of a
 * cluster.
 * 
 */
class NetCluAggrPerfTest extends NAUSDCluBase {

	/**
	 * Snapshot of the previous call's currPerfHT; it stays null until the first complete
	 * collection, which makes that call a baseline only.
	 */
	Hashtable prevPerfHT;
	ArrayList excludeList = new ArrayList();
	/**
	 * Maps an instance name to its value list (timestamp first, then counters in counterList
	 * order); rebuilt on every computeMeasures call and filled by getOutput.
	 */
	Hashtable currPerfHT = new Hashtable();
	/**
	 * Number of instances per perf-object-get-instances request; a records_per_call value that
	 * isn't an integer falls back to 10.
	 */
	private int maxRecords = 10;

	public NetCluAggrPerfTest(String[] argsHT) {
		super(argsHT);
		this.setMeasureCount(6);
		String excludeStr = getValueForParam("exclude_aggregate");
		String recordsStr = getValueForParam("records_per_call");
		excludeList = new ArrayList();
		// Patterns are comma-separated and each is trimmed; a missing parameter or "none" in any
		// case leaves the list empty, so nothing is excluded.
		if ((excludeStr != null) && !excludeStr.equalsIgnoreCase("none")) {
			StringTokenizer stInst = new StringTokenizer(excludeStr, ",");
			int nTokens = stInst.countTokens();
			for (int i = 0; i < nTokens; ++i) {
				String pattern = stInst.nextToken().trim();
				excludeList.add(pattern);
			}
		}
		if ((recordsStr != null) && !recordsStr.equalsIgnoreCase("none")) {
			try {
				maxRecords = Integer.parseInt(recordsStr);
			} catch (NumberFormatException nfe) {
				maxRecords = 10;
			}
		}

	}

	@SuppressWarnings("unused")
	public void computeMeasures(Hashtable params) {
		NaServer cServer = null;
		// Started empty on each call so that aggregates that no longer report don't carry old
		// values into this round.
		currPerfHT = new Hashtable();
		try {
			cServer = getConnection();
			if (cServer == null) {
				closeConnection(cServer);
				logToErrorFile("Error :", "NetCluAggrPerfTest ",
						"Connection is null");
				printOut("Error", "NetCluAggrPerfTest Connection is null");
				return;
			}
		} catch (Exception e) {
			logToErrorFile("Error :", "NetCluAggrPerfTest "
					+ "error occured while connecting ", e.toString());
			e.printStackTrace();
		}

		try {
			// The order here fixes the position of each value in the lists and the order of the
			// six reported measures.
			String[] counterList = { "cp_reads", "total_transfers",
					"user_read_blocks", "user_reads",
					"user_write_blocks", "user_writes" };
			ArrayList instList = new ArrayList();
			String nextTag = null;
			// Pages through the instance list, sending each response's next-tag back as tag until
			// it comes back empty or missing.
			do {
			NaElement input = new NaElement(
					"perf-object-instance-list-info-iter");
			input.addChildElem(new NaElement("objectname", "aggregate"));
			if (nextTag != null)
				input.addNewChild("tag", nextTag);
			NaElement outputE = execONTAPI(cServer, input);
			if (outputE == null) {
				closeConnection(cServer);
				printOut("DEBUG", "NetCluAggrPerfTest instance "
						+ "is null");
				return;
			}
			int noOfRecords = outputE.getChildIntValue("num-records", 0);
			// An empty later page ends paging and keeps the names gathered so far; an empty first
			// page ends the call with nothing reported.
			if (noOfRecords <= 0) {
				if (nextTag != null)
					break;
				closeConnection(cServer);
				printOut("DEBUG", "NetCluAggrPerfTest " + "noOfRecords is zero");
				return;
			}
			Iterator itr = outputE.getChildByName("attributes-list")
					.getChildren().iterator();
			NaElement ne;
			while (itr.hasNext()) {
				ne = (NaElement) itr.next();
				String instName = ne.getChildContent("name");
				boolean isFilterAggregate = false;
				// The first pattern that matches stops the check, and the instance is skipped.
				if ((excludeList != null) && (excludeList.size() > 0)) {
					String pattern;
					for (int i = 0; i < excludeList.size(); i++) {
						pattern = (String) excludeList.get(i);
						isFilterAggregate = isMatch(instName, pattern);
						if (isFilterAggregate) {
							break;
						}
					}
				}
				if (isFilterAggregate) {
					continue;
				}
				instList.add(instName);
			}
			nextTag = outputE.getChildContent("next-tag");
			} while (nextTag != null && nextTag.length() > 0);

			int size = instList.size();
			if (size <= 0) {
				closeConnection(cServer);
				printOut("DEBUG", "NetCluAggrPerfTest instance list"
						+ " is zero ");
				return;
			}
			ArrayList tempInstList = new ArrayList();
			int count = 0;
			int ctr = 0;
			// Splits the names into batches of maxRecords: count restarts for each batch, and ctr
			// reaches size only on the last name, so the tail is flushed. With 25 names and
			// maxRecords 10 the batches are 10, 10 and 5. A maxRecords of zero or less never
			// equals count, so all names go into one final batch.
			for (int i = 0; i < size; i++) {
				count++;
				ctr++;
				tempInstList.add(instList.get(i));
				if ((count == maxRecords) || (ctr == size)) {
					getOutput(cServer, tempInstList, counterList);
					count = 0;
					tempInstList = new ArrayList();
				}
			}
			if (currPerfHT == null) {
				closeConnection(cServer);
				return;
			}
			// First successful pass: stores a copy as the baseline and reports nothing, since a
			// rate needs two samples.
			if (prevPerfHT == null) {
				prevPerfHT = (Hashtable) currPerfHT.clone();
				closeConnection(cServer);
				return;
			}
			Enumeration enumr = currPerfHT.keys();
			String key;
			ArrayList prevList = null;
			ArrayList currList = null;
			ArrayList perfList = null;
			// Only aggregates in the current table are reported; one that is absent from
			// prevPerfHT is passed with a null previous list.
			while (enumr.hasMoreElements()) {
				key = (String) enumr.nextElement();
				currList = (ArrayList) currPerfHT.get(key);
				prevList = (ArrayList) prevPerfHT.get(key);
				perfList = calcPerfMeas(key, currList, prevList);
				addNewMeasure(key, perfList);
			}// while
			// The current sample becomes the baseline for the next call.
			prevPerfHT = (Hashtable) currPerfHT.clone();
		} catch (Exception e) {
			logToErrorFile("Error :", "NetCluAggrPerfTest error "
					+ "occured in computeMeasure:", e.toString());
			printOut("Error", "NetCluAggrPerfTest error occured "
					+ "in computeMeasure :" + e.toString());
			e.printStackTrace();
		}
		closeConnection(cServer);
	}

	/**
	 * This gives output for Aggregate performance ststistics API used
	 * perf-object-get-instances
	 * 
	 * @param cServer
	 * @param nameList
	 * @param cntrList
	 */
	@SuppressWarnings("unused")
	private void getOutput(NaServer cServer, ArrayList nameList, String[] cntrList) {
		// Builds one perf-object-get-instances request that names every instance and counter in
		// the batch, then stores each returned instance's value list in currPerfHT under its name;
		// a later instance with the same name replaces the earlier one. An exception is logged and
		// ends only this batch, so the other batches still run.
		Hashtable cntrHT = new Hashtable();
		try {
			int size = nameList.size();
			String[] nameA = new String[size];
			for (int i = 0; i < size; ++i) {
				nameA[i] = (String) nameList.get(i);
			}
			NaElement input = new NaElement("perf-object-get-instances");
			input.addChildElem(new NaElement("objectname", "aggregate"));
			NaElement instancesE = new NaElement("instances");
			NaElement cntrE = new NaElement("counters");
			int instLen = nameA.length;
			int cntrLen = cntrList.length;
			for (int i = 0; i < instLen; i++) {
				instancesE.addNewChild("instance", nameA[i]);
			}
			for (int i = 0; i < cntrLen; i++) {
				cntrE.addNewChild("counter", cntrList[i]);
			}
			input.addChildElem(instancesE);
			input.addChildElem(cntrE);

			String elemName = "";

			NaElement outputE = null;
			NaElement childE = null;
			NaElement k = execONTAPI(cServer, input);
			if (k == null) {
				printOut("DEBUG", "Output for "+ "NetCluAggrPerfTest is null");
				return;
			}
			// One timestamp serves the whole response and becomes element 0 of every instance's
			// list; a missing or non-numeric value makes getPerfList throw, which the catch below
			// logs.
			String timeTmp = k.getChildContent("timestamp");
			List oe = k.getChildByName("instances").getChildren();
			Iterator outputI = oe.iterator();
			while (outputI.hasNext()) {
				outputE = (NaElement) outputI.next();
				String name = outputE.getChildContent("name");
				String uuid = outputE.getChildContent("uuid");
				List childEl = outputE.getChildByName("counters")
						.getChildren();
				Iterator chiI = childEl.iterator();
				cntrHT.clear();
				while (chiI.hasNext()) {
					childE = (NaElement) chiI.next();
					elemName = childE.getChildContent("name");
					long cntr = childE.getChildLongValue("value", 0);
					// cntrHT is cleared for each instance, so a counter missing from an instance
					// becomes NADbl.
					cntrHT.put(elemName, new Double(cntr));
				}
				String filt = null;
				// filt stays null, so no counter is skipped and each list has seven entries: the
				// timestamp, then the six counters.
				ArrayList perfList = getPerfList(cntrHT, cntrList, timeTmp, filt);
				currPerfHT.put(name, perfList);
			}// outer While loop
		} catch (Exception e) {
			logToErrorFile("Error :", "NetCluAggrPerfTest error "
					+ "occured in getoutput:", e.toString());
			printOut("Error", "NetCluAggrPerfTest error occured"
					+ " in getoutput:" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * This method performs calculation for sending 
	 * the proper measures in the proper order.
	 * 
	 * @param counterLabel
	 *            Measure Name
	 * @param currentList
	 *            Current timestamp and counter values
	 * @param prevList
	 *            Previous timestamp and counter values
	 * @return ArrayList
	 */

	private ArrayList calcPerfMeas(String counterLabel,
			ArrayList currentList, ArrayList prevList) {
		// Divides entries 1 to 6 of getDiffList's result by entry 0. Because getPerfList puts the
		// timestamp first and the counters in counterList order, entry 0 lines up with the
		// timestamp and the six results come out in counterList order, matching the measure count
		// of 6.
		ArrayList statList = new ArrayList();
		ArrayList perfList = getDiffList(currentList, prevList);
		Double cpReads = divide((perfList.get(1)), (perfList
				.get(0)));
		Double totalTransfer = divide((perfList.get(2)), (perfList
				.get(0)));
		Double userReadBlocks = divide((perfList.get(3)), (perfList
				.get(0)));
		Double userReads = divide((perfList.get(4)), (perfList
				.get(0)));
		Double userWriteBlocks = divide((perfList.get(5)), (perfList
				.get(0)));
		Double userWrites = divide((perfList.get(6)), (perfList
				.get(0)));
		statList.add(cpReads);
		statList.add(totalTransfer);
		statList.add(userReadBlocks);
		statList.add(userReads);
		statList.add(userWriteBlocks);
		statList.add(userWrites);
		return statList;
	}

	private ArrayList getPerfList(Hashtable ht, String[] cntrList, String epoch,
			String filt) {
		// Returns the timestamp parsed as a Double, followed by one value per counter in cntrList
		// order, skipping the counter named by filt (ignoring case); order matters because
		// calcPerfMeas reads the values by position.
		Double dbl = null;
		int cntrLen = cntrList.length;
		ArrayList perfList = new ArrayList();
		perfList.add(new Double(epoch));
		for (int i = 0; i < cntrLen; i++) {
			String cntrLabel = cntrList[i];
			if ((filt != null) && filt.equalsIgnoreCase(cntrLabel)) {
				continue;
			}
			dbl = (Double) ht.get(cntrLabel);
			if (dbl == null) {
				dbl = this.NADbl;
			}
			perfList.add(dbl);
		}// for
		return perfList;
	}

	public static void main(String sab[]) {
		// Two collections run 2 seconds apart: the first sets the baseline and the second reports
		// measures.
		NetCluAggrPerfTest nf = new NetCluAggrPerfTest(sab);
		Hashtable vars = new Hashtable();
		nf.computeMeasures(vars);
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		nf.computeMeasures(vars);

	}

}
