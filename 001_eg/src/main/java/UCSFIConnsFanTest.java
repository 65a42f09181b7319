/*
 * Turns the fan entries held for this test's reportingName into per-fan state measures plus a
 * per-fan list of descriptive strings. computeMeasures first calls collectMetrics, then takes the
 * ArrayList stored under reportingName in equipmentFIFanHash. getValueAsHashtable turns that list
 * into a map from fan key to attribute Hashtable. For each fan, seven state values go to
 * addNewMeasure under a shortened name, and the same name keys a seven-string list in
 * fabricInconnsFanDDHash. UCSFIConnsFanTest_DD reads that list by name and index, so both classes
 * must agree on names and field order; freeTest empties the table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSFIConnsFanTest extends UCSTestBase {

	/**
	 * Shortened fan name to [id, model, module, revision, serial, tray, vendor]; public because
	 * UCSFIConnsFanTest_DD reads it through the test object.
	 */
	public Hashtable fabricInconnsFanDDHash = new Hashtable();

	public UCSFIConnsFanTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	/**
	 * Swaps in an empty table, after which a detail lookup finds nothing and returns early.
	 */
	public void freeTest() {
		fabricInconnsFanDDHash = new Hashtable();
	}

	public void computeMeasures(Hashtable params) {

		// An exception anywhere ends the whole pass: fans already handled keep their measures, the
		// rest are skipped, and the error is printed and logged.
		try {
			collectMetrics();

			ArrayList fanList = null;
			
			if (equipmentFIFanHash.containsKey(reportingName)) {
				fanList = (ArrayList) equipmentFIFanHash.get(reportingName);
			}
			
			Hashtable fanHash = null;
			
			if (fanList != null && fanList.size() > 0) {
				fanHash = getValueAsHashtable(fanList);
			}
			
			// Returning here leaves fabricInconnsFanDDHash as the previous pass left it.
			if ((fanHash == null) || (fanHash.size() == 0)) {
				return;
			}
			
			// A new table each pass, so fans absent this time drop out of the detail lookup.
			fabricInconnsFanDDHash = new Hashtable();

			Hashtable fanEntryHash = null;

			String fanName = null;

			// Hashtable keys come in no fixed order, so fans are measured in no fixed order.
			Enumeration eEqp = fanHash.keys();

			while (eEqp.hasMoreElements()) {

				fanName = (String) eEqp.nextElement();

				if ((fanName == null) || fanName.length() == 0)
					continue;
				
				fanEntryHash = (Hashtable) fanHash.get(fanName);
				
				if ((fanEntryHash == null) || fanEntryHash.size() == 0)
					continue;

				String id = (String) fanEntryHash.get("id");

				String model = (String) fanEntryHash.get("model");

				String module = (String) fanEntryHash.get("module");

				String oprState = (String) fanEntryHash.get("operState");

				String oprability = (String) fanEntryHash.get("operability");

				String perf = (String) fanEntryHash.get("perf");

				String power = (String) fanEntryHash.get("power");

				String presence = (String) fanEntryHash.get("presence");

				String revision = (String) fanEntryHash.get("revision");

				String serial = (String) fanEntryHash.get("serial");

				String thermal = (String) fanEntryHash.get("thermal");

				String tray = (String) fanEntryHash.get("tray");

				String voltage = (String) fanEntryHash.get("voltage");

				String vendor = (String) fanEntryHash.get("vendor");

				// operState and operability go through the same operability mapping; perf, thermal
				// and voltage share the threshold-status mapping.
				double operworkstate = getEquipmentOperabilityState(oprState);
				
				double operability = getEquipmentOperabilityState(oprability);
				
				double perflevel = getEquipmentSensorThresholdStatus(perf);
				
				double powerlevel = getEquipmentPowerState(power);
				
				double presencelevel = getEquipmentPresenceState(presence);
				
				double thermallevel = getEquipmentSensorThresholdStatus(thermal);
				
				double voltagelevel = getEquipmentSensorThresholdStatus(voltage);

				// keep only the part of the key after the first '/'
				if (fanName.indexOf("/") > -1)
					fanName = fanName.substring(fanName.indexOf("/") + 1);

				// The shortened name (for example "a/b/c" becomes "b/c") keys both the detail
				// table and the measure; two keys with the same tail overwrite each other in the
				// table.
				ArrayList tmpList = new ArrayList();

				// Missing or empty descriptive fields become "-", so every slot of the detail line
				// holds text.
				if (id == null || id.length() <= 0) {
					id = "-";
				}

				if (model == null || model.length() <= 0) {
					model = "-";
				}

				if (module == null || module.length() <= 0) {
					module = "-";
				}

				if (revision == null || revision.length() <= 0) {
					revision = "-";
				}

				if (serial == null || serial.length() <= 0) {
					serial = "-";
				}

				if (tray == null || tray.length() <= 0) {
					tray = "-";
				}

				if (vendor == null || vendor.length() <= 0) {
					vendor = "-";
				}

				// This order fixes the indexes UCSFIConnsFanTest_DD reads: 0 id, 1 model, 2
				// module, 3 revision, 4 serial, 5 tray, 6 vendor.
				tmpList.add(id);
				tmpList.add(model);
				tmpList.add(module);
				tmpList.add(revision);
				tmpList.add(serial);
				tmpList.add(tray);
				tmpList.add(vendor);

				fabricInconnsFanDDHash.put(fanName, tmpList);

				ArrayList tArrayList = new ArrayList();

				// Seven values in fixed order: operState, operability, perf, power, presence,
				// thermal, voltage.
				tArrayList.add(new Double(operworkstate));

				tArrayList.add(new Double(operability));

				tArrayList.add(new Double(perflevel));

				tArrayList.add(new Double(powerlevel));

				tArrayList.add(new Double(presencelevel));

				tArrayList.add(new Double(thermallevel));

				tArrayList.add(new Double(voltagelevel));

				addNewMeasure(fanName, tArrayList);

			}

		} catch (Exception e) {
			System.out
					.println("[UCSFIConnsFanTest] Exception occured while calling the computeMeasures method "
							+ e);
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, error);
			e.printStackTrace();
		}
	}

	public static void main(String args[]) {

	}

}
