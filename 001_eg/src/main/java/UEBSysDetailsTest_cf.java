import java.util.ArrayList;
import java.util.Hashtable;

/**
 * InfoTest to display CPU Memory details for UEB 2200.
 *
 * Measure:
 *
 * 1. Main CPU temperature
 * 2. CPU Load
 * 3. Memory RAM-Free
 * 4. Thermal Fans
 * 5. Thermal Fans 2
 * 6. Module Status
 * 7. ESM Card Slot State
 * 8. Battery Backed Up Memory
 * 9. Back Up Battery
 *
 * Parameters:
 * snmpPort
 * snmpVersion
 * snmpCommunity
 *
 */
public class UEBSysDetailsTest_cf extends EgSnmpGenericTest {

    /**
     * Constructor
     */
    public UEBSysDetailsTest_cf(String[] args) {
        super(args);
        // This is not a ConfigInfoTest
        setConfigInfoTestFlag(false);
        // Must equal the number of values added to the measure list in computeMeasures, which is
        // nine.
        setMeasureCount(9);
        // Set optional Params
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
    }


    /**
     * Compute Measures
     */
    public void computeMeasures(Hashtable params) {
        // Define OIDs we will access
		String mainCPUTemp = ".1.3.6.1.4.1.21865.1.6.2.0";
		String cpuLoad = ".1.3.6.1.4.1.21865.1.6.1.0";
		String memRAMFree = ".1.3.6.1.4.1.21865.1.6.8.0";
                String thermalFans = ".1.3.6.1.4.1.21865.1.6.3.0";
		String cpu2Temp = ".1.3.6.1.4.1.21865.1.6.9.0";
		String modStatus = ".1.3.6.1.4.1.21865.1.6.10.0";
		String esmCardSlotState = ".1.3.6.1.4.1.21865.1.6.12.0";
		String batteryBackedMem = ".1.3.6.1.4.1.21865.1.6.13.0";
		String backupBattery = ".1.3.6.1.4.1.21865.1.6.18.0";


		// Get measures
        String mainCPUTempVal = getMeasure(mainCPUTemp);
		String cpuLoadVal = getMeasure(cpuLoad);
		String memRAMFreeVal = getMeasure(memRAMFree);
                String thermalFansVal = getMeasure(thermalFans);
		String cpu2TempVal = getMeasure(cpu2Temp);
		String modStatusVal = getMeasure(modStatus);
		String esmCardSlotStateVal = getMeasure(esmCardSlotState);
		String batteryBackedMemVal = getMeasure(batteryBackedMem);
		String backupBatteryVal = getMeasure(backupBattery);

        // Generate MeasureList
        ArrayList measureList = new ArrayList();
        measureList.add(mainCPUTempVal);
		measureList.add(cpuLoadVal);
		measureList.add(memRAMFreeVal);
                measureList.add(thermalFansVal);
		measureList.add(cpu2TempVal);
		measureList.add(modStatusVal);
		measureList.add(esmCardSlotStateVal);
		measureList.add(batteryBackedMemVal);
		measureList.add(backupBatteryVal);

        System.out.println(entity + " Measure List == >" + measureList);
        // Add list to the infoTest
        addNewMeasure(measureList);
    }


    /**
     * This method runs an snmpCmd and returns the value
     */
    private String getMeasure(String oid) {
        // If the SNMP call fails, lhs and rhs are not read, and the measure is reported as an
        // empty string.
        boolean snmpStatus = runSnmpCmdForOid(oid);
        String measVal = "";
        try {
            if (snmpStatus) {
                // lhs and rhs are class properties.
                for (int i = 0; (i < lhs.length); i++) {
                    // A missing or blank value is reported as "-" so that the slot is still
                    // filled.
                    if ((rhs[i] != null) && (rhs[i].trim().length() > 0))
                        measVal = rhs[i].trim();
                    else
                        measVal = "-";
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return(measVal);
    }


    /**
     * Driver routine used for testing.
     */
    public static void main(String[] args) {
        // Instantiate the class
        Hashtable ddHash = new Hashtable();
        UEBSysDetailsTest_cf obj = new UEBSysDetailsTest_cf(args);
        obj.computeMeasures(ddHash);
    }
}
