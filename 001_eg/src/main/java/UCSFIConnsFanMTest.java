/*
 * Reports the state of the fan modules that the base class collects for one reporting name.
 * computeMeasures reads each module entry and looks up its ambient temperature in the matching
 * stats entry. It converts the status strings to numbers through base-class helpers and passes
 * seven values per module to addNewMeasure. Six descriptive fields per module go into
 * FIFanModuleDDHash under the same shortened name, for the descriptor class to read. No counters
 * carry between calls, so every value is the current reading.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSFIConnsFanMTest extends UCSTestBase {

    /**
     * Maps each module name to its id, model, revision, serial, tray and vendor, in that order,
     * with "-" for any missing or empty value.
     */
    public Hashtable FIFanModuleDDHash = new Hashtable();
    public UCSFIConnsFanMTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void freeTest() {
        // Resets the only per-pass map this class holds; the next pass that finds modules fills it
        // again.
        FIFanModuleDDHash = new Hashtable();
    }
    public void computeMeasures(Hashtable params) {
        try {
            // This call fills the base-class hashes read below, so it has to run before the
            // lookups by reporting name.
            collectMetrics();
            ArrayList fankCntr = null, fanStatsCntr = null;
            if (equipmentFIFanModuleHash.containsKey(reportingName)) {
                fankCntr = (ArrayList)equipmentFIFanModuleHash.get(reportingName);
            }
            if (equipmentFIFanModuleStatsHash.containsKey(reportingName)) {
                fanStatsCntr = (ArrayList)equipmentFIFanModuleStatsHash.get(reportingName);
            }
            Hashtable fankCache = null, fanStatsCache = null;
            if (fankCntr != null && fankCntr.size() > 0) fankCache = getValueAsHashtable(fankCntr);
            if (fanStatsCntr != null && fanStatsCntr.size() > 0) fanStatsCache = getValueAsHashtable(fanStatsCntr);
            // With no module data the method returns before the descriptor map is rebuilt, so the
            // map keeps the entries from the last pass that found modules.
            if (fankCache == null || fankCache.size() == 0) return;
            FIFanModuleDDHash = new Hashtable();
            String key = null;
            Hashtable fanTable = null, fanStatsTable = null;
            Enumeration fanEnum = fankCache.keys();
            while (fanEnum.hasMoreElements()) {
            	key = (String)fanEnum.nextElement();
                if(key == null || key.length() == 0) continue;
                fanTable = (Hashtable)fankCache.get(key);
                if(fanTable == null || fanTable.size() == 0) continue;
                /*********************     Dynamic Discriptors     ****************************************************/
                String operState = (String)fanTable.get("operState");
                String operability = (String)fanTable.get("operability");
                String perfThresh = (String)fanTable.get("perf");
                String powerStatus = (String)fanTable.get("power");
                String presence = (String)fanTable.get("presence");
                String thermalThresh = (String)fanTable.get("thermal");
                /*********************     MetaData Discriptors     ****************************************************/
                String id = (String)fanTable.get("id");
                String model = (String)fanTable.get("model");
                String revision = (String)fanTable.get("revision");
                String serialNo = (String)fanTable.get("serial");
                String trayStr = (String)fanTable.get("tray");
                String vendor = (String)fanTable.get("vendor");
                String ambientTemp = "";
                // The stats entry is keyed by the raw key plus "/stats", so this lookup must come
                // before the renaming below. Without a stats entry the temperature string stays
                // empty.
                if(fanStatsCache != null && fanStatsCache.containsKey(key + "/" + "stats")) {
                    fanStatsTable = (Hashtable)fanStatsCache.get(key + "/" + "stats");
                    if (fanStatsTable != null && fanStatsTable.size() > 0) {
                        ambientTemp = (String)fanStatsTable.get("ambientTemp");
                    }
                }
                double currOperState = getEquipmentOperabilityState(operState);
                // operState and operability both go through the same operability mapping.
                double currOperability = getEquipmentOperabilityState(operability);
                double currPerfThresh = getEquipmentSensorThresholdStatus(perfThresh);
                double currPowerStatus = getEquipmentPowerState(powerStatus);
                double currPresenceStatus = getEquipmentPresenceState(presence);
                double currThermalThresh = getEquipmentSensorThresholdStatus(thermalThresh);
                double currAmbientTemp = getDoubleValue(ambientTemp);
                /**************  Logic to display only global level name  ****************************************/
                if(key.indexOf("/") > -1) key = key.substring(key.indexOf("/")+1);
                ArrayList list = new ArrayList();
                String idStr = "-", modelStr = "-", revisionStr = "-", serialNoStr = "-", trayStr1 = "-", vendorStr = "-";
                if (id != null && id.length() > 0) idStr = id;
                if (model != null && model.length() > 0) modelStr = model;
                if (revision != null && revision.length() > 0) revisionStr = revision;
                if (serialNo != null && serialNo.length() > 0) serialNoStr = serialNo;
                if (trayStr != null && trayStr.length() > 0) trayStr1 = trayStr;
                if (vendor != null && vendor.length() > 0) vendorStr = vendor;
                list.add(idStr);
                list.add(modelStr);
                list.add(revisionStr);
                list.add(serialNoStr);
                list.add(trayStr1);
                list.add(vendorStr);
                FIFanModuleDDHash.put(key, list);
                // The order is fixed: oper state, operability, performance threshold, power,
                // presence, thermal threshold and ambient temperature.
                ArrayList measureList = new ArrayList();
                measureList.add(new Double(currOperState));
                measureList.add(new Double(currOperability));
                measureList.add(new Double(currPerfThresh));
                measureList.add(new Double(currPowerStatus));
                measureList.add(new Double(currPresenceStatus));
                measureList.add(new Double(currThermalThresh));
                measureList.add(new Double(currAmbientTemp));
                addNewMeasure(key, measureList);
            }
        } catch (Exception e) {
            // Errors are logged, not rethrown; modules handled before the failure keep their
            // measures and descriptors.
            System.out.println("[UCSFIConnsFanMTest] Exception occured while calling the computerMeasures method : " + e);
            String strErr = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", entity, strErr);
            e.printStackTrace();
        }
    }
    /**
     * Runs one pass with the command-line arguments and an empty parameter table.
     */
    public static void main(String args[]) {
        Hashtable mmap = new Hashtable();
        UCSFIConnsFanMTest fTest = new UCSFIConnsFanMTest(args);
        fTest.computeMeasures(mmap);
    }
}
