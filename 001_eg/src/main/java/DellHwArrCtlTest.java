/*
 * Collects eight SNMP measures per array controller. Each getMeasure call walks one table column
 * and returns it as a map from row index to value. computeMeasures fetches nine columns and walks
 * the rows of the controllerOid column, reading the same row index from the other columns. It
 * converts the values to Doubles and records them under the row's controller index value; the
 * order in which values are added to the list is the measure order.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DellHwArrCtlTest extends EgSnmpGenericTest {
    public DellHwArrCtlTest(String[] args) {
        super(args);
        // SNMP connection settings come from the test parameters snmpPort, snmpVersion and
        // snmpCommunity.
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        // Eight matches the size of each row's list: status, bus type, cache size, battery state,
        // firmware, boot version, security state and label.
        setMeasureCount(8);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable env) {
        Hashtable controllerIndex = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.1.1.2");
        Hashtable controllerOid = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.1.1.4");
        Hashtable busType = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.1.1.5");
        Hashtable chacheSize = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.1.1.7");
        Hashtable batteryState = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.1.1.9");
        Hashtable firmwareVersion = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.1.1.11");
        Hashtable bootVersion = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.1.1.12");
        Hashtable securityState = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.1.1.15");
        Hashtable userLabel = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.1.1.38");

        // Rows come only from this column; a row index missing from another column yields null for
        // that value.
        Enumeration keys = controllerOid.keys();

        while (keys.hasMoreElements()) {
            ArrayList measureList = new ArrayList();
            String oidnum = (String) keys.nextElement();
            String ctlerIndex = (String) controllerIndex.get(oidnum);

            String status = (String) controllerOid.get(oidnum);
			String busTypeStatus = (String) busType.get(oidnum);
            String chacheSizeStatus = (String) chacheSize.get(oidnum);
            String batteryStateStatus = (String) batteryState.get(oidnum);
            String firmVersion = (String) firmwareVersion.get(oidnum);
            String bootVsersion = (String) bootVersion.get(oidnum);
            String securityStateStatus = (String) securityState.get(oidnum);
            String userLabelStatus = (String) userLabel.get(oidnum);

            // map the raw bus type codes to reported values
            if (busTypeStatus.trim().equalsIgnoreCase("2")) {
                // Only codes 2, 4 and 6 are remapped, to 20, 30 and 10; any other code is reported
                // unchanged.
                busTypeStatus = "20";
            } else if (busTypeStatus.trim().equalsIgnoreCase("4")) {
                busTypeStatus = "30";
            } else if (busTypeStatus.trim().equalsIgnoreCase("6")) {
                busTypeStatus = "10";
            }
            measureList.add(new Double(status));
            measureList.add(new Double(busTypeStatus));
            measureList.add(new Double(chacheSizeStatus));
            measureList.add(new Double(batteryStateStatus));
            measureList.add(toMeasure(firmVersion));
            measureList.add(toMeasure(bootVsersion));
            // The security state tolerates a missing value, reported as 0; the version and label
            // columns report -5 when not numeric; every other column must parse as a number.
            if (securityStateStatus == null ||
                    securityStateStatus.length() == 0 ||
                    securityStateStatus.equalsIgnoreCase("NULL")) {
                measureList.add(new Double(0));
            } else {
                measureList.add(new Double(securityStateStatus));
            }
            measureList.add(toMeasure(userLabelStatus));
            System.out.println("[DellHwArrayControlTest]info====>" + controllerIndex + "  measure====>" + measureList);
            // The row is stored under the controller index value read from the first column, not
            // under the SNMP row index.
            addNewMeasure(ctlerIndex, measureList);
        }

    }

    /**
     * Returns an empty table when the SNMP command fails; on success, lhs and rhs are read as
     * parallel arrays of row indexes and values from that command.
     */
    public Hashtable getMeasure(String oid) {
        boolean flag = this.runSnmpCmdForOid(oid);
        Hashtable hlist = new Hashtable();
        String indexList = "";

        if (flag == true) {
            for (int i = 0; i < lhs.length; i++) {
                hlist.put(lhs[i], rhs[i]);
            }
        }
        return hlist;
    }

    /**
     * Non-numeric text maps to -5, e.g. "7.1" stays 7.1 while "A03" gives -5.
     */
    private Double toMeasure(String value) {
        try {
            return new Double(value);
        } catch (NumberFormatException e) {
            return new Double(-5);
        }
    }

    /**
     * Runs a single pass and exits rather than looping.
     */
    public static void main(String[] args) {
        DellHwArrCtlTest t = new DellHwArrCtlTest(args);

        t.computeMeasures(new Hashtable());
    }
}
