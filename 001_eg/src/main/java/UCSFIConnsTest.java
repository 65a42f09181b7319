/*
 * Turns the entries held for this test's reportingName in equipmentFINetworkElementHash into
 * thirteen measures each and a five-string detail list each. After collectMetrics, computeMeasures
 * also reads reportingName's lists from equipmentFIswSystemStatsHash and equipmentFIswEnvStatsHash
 * when present. Each entry's full key plus "/sysstats" or "/envstats" selects its load and memory
 * figures and its eight env readings. Values go to addNewMeasure, and the descriptive strings go
 * to chassisFIConnsDDHash under the shortened key. UCSFIConnsTest_DD reads that table by name and
 * index, and freeTest empties it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSFIConnsTest extends UCSTestBase {

	/**
	 * Shortened key to [id, model, revision, serial, vendor], read by UCSFIConnsTest_DD.
	 */
	public Hashtable chassisFIConnsDDHash = new Hashtable();

	public UCSFIConnsTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void freeTest() {
		chassisFIConnsDDHash = new Hashtable();
	}

	public void computeMeasures(Hashtable params) {

		// Any exception ends the pass: earlier entries keep their measures, and the error is
		// printed and logged.
		try {

			collectMetrics();

			ArrayList fanList = null;

			ArrayList envstatsList = null;

			ArrayList systatsList = null;

			if (equipmentFINetworkElementHash.containsKey(reportingName)) {
				fanList = (ArrayList) equipmentFINetworkElementHash
						.get(reportingName);
			}

			if (equipmentFIswEnvStatsHash.containsKey(reportingName)) {
				envstatsList = (ArrayList) equipmentFIswEnvStatsHash
						.get(reportingName);
			}

			if (equipmentFIswSystemStatsHash.containsKey(reportingName)) {
				systatsList = (ArrayList) equipmentFIswSystemStatsHash
						.get(reportingName);
			}

			Hashtable fanHash = null;

			Hashtable statsHash = null;

			Hashtable syststatsHash = null;

			if (fanList != null && fanList.size() > 0) {
				fanHash = getValueAsHashtable(fanList);
			}

			if (envstatsList != null && envstatsList.size() > 0) {
				statsHash = getValueAsHashtable(envstatsList);
			}

			if (systatsList != null && systatsList.size() > 0) {
				syststatsHash = getValueAsHashtable(systatsList);
			}

			// Both stats maps are optional, but without the main map there is nothing to do, and
			// the previous detail table stays.
			if ((fanHash == null) || (fanHash.size() == 0)) {
				return;
			}

			chassisFIConnsDDHash = new Hashtable();

			Hashtable fanEntryHash = null;

			// Reused for both the sysstats and envstats lookups; each use assigns it before
			// reading, so nothing carries over between lookups or between entries.
			Hashtable fanEntryStatsHash = null;

			String fanName = null;

			Enumeration eEqp = fanHash.keys();

			while (eEqp.hasMoreElements()) {

				fanName = (String) eEqp.nextElement();

				if ((fanName == null) || fanName.length() == 0)
					continue;

				fanEntryHash = (Hashtable) fanHash.get(fanName);

				if ((fanEntryHash == null) || fanEntryHash.size() == 0)
					continue;

				String operability = (String) fanEntryHash.get("operability");

				// totalMemory comes from the main entry, not from either stats map.
				String totalmemory = (String) fanEntryHash.get("totalMemory");
				
				String id = (String) fanEntryHash.get("id");

				String model = (String) fanEntryHash.get("model");

				String revision = (String) fanEntryHash.get("revision");

				String serial = (String) fanEntryHash.get("serial");

				String vendor = (String) fanEntryHash.get("vendor");

				// These stay "" when no sysstats entry matches; a matching entry lacking a key
				// gives null.
				String load = "";

				String memAvailable = "";

				String memCached = "";

				if (syststatsHash != null) {

					// The lookup uses the untrimmed key; for example, "a/b" looks for
					// "a/b/sysstats". The trimming below must come after both stats lookups.
					if (syststatsHash.containsKey(fanName + "/sysstats")) {

						fanEntryStatsHash = (Hashtable) syststatsHash
								.get(fanName + "/sysstats");

						if ((fanEntryStatsHash != null && fanEntryStatsHash
								.size() > 0)) {

							load = (String) fanEntryStatsHash.get("load");

							memAvailable = (String) fanEntryStatsHash
									.get("memAvailable");

							memCached = (String) fanEntryStatsHash
									.get("memCached");
						}
					}
				}

				// Eight env readings, each defaulting to "" when no envstats entry matches.
				String fanCtrlrInlet1 = "";

				String fanCtrlrInlet2 = "";

				String fanCtrlrInlet3 = "";

				String fanCtrlrInlet4 = "";

				String mainBoardOutlet1 = "";

				String mainBoardOutlet2 = "";

				String psuCtrlrInlet1 = "";

				String psuCtrlrInlet2 = "";

				if (statsHash != null) {

					if (statsHash.containsKey(fanName + "/envstats")) {

						fanEntryStatsHash = (Hashtable) statsHash.get(fanName
								+ "/envstats");

						if ((fanEntryStatsHash != null && fanEntryStatsHash
								.size() > 0)) {

							fanCtrlrInlet1 = (String) fanEntryStatsHash
									.get("fanCtrlrInlet1");

							fanCtrlrInlet2 = (String) fanEntryStatsHash
									.get("fanCtrlrInlet2");

							fanCtrlrInlet3 = (String) fanEntryStatsHash
									.get("fanCtrlrInlet3");

							fanCtrlrInlet4 = (String) fanEntryStatsHash
									.get("fanCtrlrInlet4");

							mainBoardOutlet1 = (String) fanEntryStatsHash
									.get("mainBoardOutlet1");

							mainBoardOutlet2 = (String) fanEntryStatsHash
									.get("mainBoardOutlet2");

							psuCtrlrInlet1 = (String) fanEntryStatsHash
									.get("psuCtrlrInlet1");

							psuCtrlrInlet2 = (String) fanEntryStatsHash
									.get("psuCtrlrInlet2");

						}
					}
				}

				// Only operability is mapped to a state, through getFIOperabilityState rather than
				// the equipment helper the fan and PSU tests use.
				double operworkstate = getFIOperabilityState(operability);

				double loadvalue = getDoubleValue(load);

				double memAvailablevalue = getDoubleValue(memAvailable);

				double memCachedvalue = getDoubleValue(memCached);

				double totalmemorysize = getDoubleValue(totalmemory);

				double fanCtrlrInlet1val = getDoubleValue(fanCtrlrInlet1);

				double fanCtrlrInlet2val = getDoubleValue(fanCtrlrInlet2);

				double fanCtrlrInlet3val = getDoubleValue(fanCtrlrInlet3);

				double fanCtrlrInlet4val = getDoubleValue(fanCtrlrInlet4);

				double mainBoardOutlet1val = getDoubleValue(mainBoardOutlet1);

				double mainBoardOutlet2val = getDoubleValue(mainBoardOutlet2);

				double psuCtrlrInlet1val = getDoubleValue(psuCtrlrInlet1);

				double psuCtrlrInlet2val = getDoubleValue(psuCtrlrInlet2);

				// keep only the part of the key after the first '/'
				if (fanName.indexOf("/") > -1)
					fanName = fanName.substring(fanName.indexOf("/") + 1);

				ArrayList tmpList = new ArrayList();

				// Missing or empty fields become "-", so each of the five detail slots holds text.
				if (id == null || id.length() <= 0) {
					id = "-";
				}

				if (model == null || model.length() <= 0) {
					model = "-";
				}

				if (revision == null || revision.length() <= 0) {
					revision = "-";
				}

				if (serial == null || serial.length() <= 0) {
					serial = "-";
				}

				if (vendor == null || vendor.length() <= 0) {
					vendor = "-";
				}

				// Indexes 0 id, 1 model, 2 revision, 3 serial, 4 vendor match what
				// UCSFIConnsTest_DD reads.
				tmpList.add(id);

				tmpList.add(model);

				tmpList.add(revision);

				tmpList.add(serial);

				tmpList.add(vendor);

				chassisFIConnsDDHash.put(fanName, tmpList);

				ArrayList tArrayList = new ArrayList();

				// Thirteen values in order: operability, load, memAvailable, memCached,
				// totalMemory, four fanCtrlrInlet readings, two mainBoardOutlet readings, two
				// psuCtrlrInlet readings.
				tArrayList.add(new Double(operworkstate));

				tArrayList.add(new Double(loadvalue));

				tArrayList.add(new Double(memAvailablevalue));

				tArrayList.add(new Double(memCachedvalue));

				tArrayList.add(new Double(totalmemorysize));

				tArrayList.add(new Double(fanCtrlrInlet1val));

				tArrayList.add(new Double(fanCtrlrInlet2val));

				tArrayList.add(new Double(fanCtrlrInlet3val));

				tArrayList.add(new Double(fanCtrlrInlet4val));

				tArrayList.add(new Double(mainBoardOutlet1val));

				tArrayList.add(new Double(mainBoardOutlet2val));

				tArrayList.add(new Double(psuCtrlrInlet1val));

				tArrayList.add(new Double(psuCtrlrInlet2val));

				addNewMeasure(fanName, tArrayList);

			}

		} catch (Exception e) {
			System.out
					.println("[UCSFIConnsTest] Exception occured while calling the computerMeasures method : "
							+ e);
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, error);
			e.printStackTrace();
		}
	}

}
