/*
 * Turns the power-supply entries held for this test's reportingName into ten measures each and a
 * five-string detail list each. After collectMetrics, computeMeasures takes reportingName's lists
 * from equipmentFIPSUsHash and, if present, equipmentFIPSUsStatsHash, converting both with
 * getValueAsHashtable. Each entry of the first map yields seven state values, and the matching
 * "/input-stats" entry of the second supplies current, power and voltage. Results go to
 * addNewMeasure and to fiPSSUsDDHash under the entry's shortened name; UCSFIConnsPSUsTest_DD reads
 * that table by name and index, and freeTest empties it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSFIConnsPSUsTest extends UCSTestBase {

	/**
	 * Shortened name to [id, model, revision, serial, vendor], read by UCSFIConnsPSUsTest_DD.
	 */
	public Hashtable fiPSSUsDDHash = new Hashtable();

	public UCSFIConnsPSUsTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void freeTest() {
		fiPSSUsDDHash = new Hashtable();
	}

	public void computeMeasures(Hashtable params) {

		// Any exception ends the pass: entries already handled keep their measures, and the error
		// is printed and logged.
		try {

			collectMetrics();

			ArrayList fanList = null;
			
			ArrayList fistatsList = null;

			if (equipmentFIPSUsHash.containsKey(reportingName)) {
				fanList = (ArrayList) equipmentFIPSUsHash.get(reportingName);
			}

			if(equipmentFIPSUsStatsHash.containsKey(reportingName)) {
				fistatsList = (ArrayList) equipmentFIPSUsStatsHash.get(reportingName);
			}
			Hashtable fanHash = null;

			Hashtable statsHash = null;
			
			if (fanList != null && fanList.size() > 0) {
				fanHash = getValueAsHashtable(fanList);
			}
			
			if(fistatsList != null && fistatsList.size() > 0) {
				statsHash = getValueAsHashtable(fistatsList);
			}
			
			// Only the main list is required; with no stats the loop still runs with the input
			// values left empty. Returning here keeps the previous detail table.
			if ((fanHash == null) || (fanHash.size() == 0)) {
				return;
			}

			fiPSSUsDDHash = new Hashtable();

			Hashtable fanEntryHash = null;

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

				String oprState = (String) fanEntryHash.get("operState");

				String oprability = (String) fanEntryHash.get("operability");

				String perf = (String) fanEntryHash.get("perf");

				String power = (String) fanEntryHash.get("power");

				String presence = (String) fanEntryHash.get("presence");

				String thermal = (String) fanEntryHash.get("thermal");

				String voltage = (String) fanEntryHash.get("voltage");

				String id = (String) fanEntryHash.get("id");

				String model = (String) fanEntryHash.get("model");

				String serial = (String) fanEntryHash.get("serial");

				String revision = (String) fanEntryHash.get("revision");

				String vendor = (String) fanEntryHash.get("vendor");

				// These defaults are used when the stats map or this entry's stats are missing; a
				// stats entry lacking a key gives null instead.
				String current = "";
				
				String victage = "";
				
				String powerwatt = "";
				
				if(statsHash != null){
					
					// The lookup uses the full key before it is trimmed below; for example, "a/b"
					// looks for "a/b/input-stats". Trimming first would miss it.
					if(statsHash.containsKey(fanName+"/input-stats")){
						
						fanEntryStatsHash = (Hashtable)statsHash.get(fanName+"/input-stats");
						
						if ((fanEntryStatsHash != null && fanEntryStatsHash.size() > 0)) {
							
							current = (String)fanEntryStatsHash.get("current");
							
							powerwatt = (String)fanEntryStatsHash.get("power");
							
							victage = (String)fanEntryStatsHash.get("voltage");
						}
					}
				}
				
				double operworkstate = getEquipmentOperabilityState(oprState);

				double operability = getEquipmentOperabilityState(oprability);

				double perflevel = getEquipmentSensorThresholdStatus(perf);

				double powerlevel = getEquipmentPowerState(power);

				double presencelevel = getEquipmentPresenceState(presence);

				double thermallevel = getEquipmentSensorThresholdStatus(thermal);

				double voltagelevel = getEquipmentSensorThresholdStatus(voltage);

				double inputcurrent = getDoubleValue(current);
				
				double inputpower = getDoubleValue(powerwatt);
				
				double inputvoltage = getDoubleValue(victage);
				
				// keep only the part of the key after the first '/'
				if (fanName.indexOf("/") > -1)
					fanName = fanName.substring(fanName.indexOf("/") + 1);

				ArrayList tmpList = new ArrayList();

				// Empty or missing fields become "-"; there is no module or tray here, so the list
				// has five entries.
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
				// UCSFIConnsPSUsTest_DD reads.
				tmpList.add(id);

				tmpList.add(model);

				tmpList.add(revision);

				tmpList.add(serial);

				tmpList.add(vendor);

				fiPSSUsDDHash.put(fanName, tmpList);

				ArrayList tArrayList = new ArrayList();

				// Ten values: operState, operability, perf, power, presence, thermal, voltage,
				// then input current, power and voltage.
				tArrayList.add(new Double(operworkstate));

				tArrayList.add(new Double(operability));

				tArrayList.add(new Double(perflevel));

				tArrayList.add(new Double(powerlevel));

				tArrayList.add(new Double(presencelevel));

				tArrayList.add(new Double(thermallevel));

				tArrayList.add(new Double(voltagelevel));

				tArrayList.add(new Double(inputcurrent));
				
				tArrayList.add(new Double(inputpower));

				tArrayList.add(new Double(inputvoltage));
				
				addNewMeasure(fanName, tArrayList);

			}

		} catch (Exception e) {
			System.out
					.println("[UCSFIConnsPSUsTest] Exception occured while calling the computeMeasures method "
							+ e);
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, error);

			e.printStackTrace();
		}

	}

	public static void main(String args[]) {

	}

}
