/*
 * Reads four columns of an SNMP table and reports a three-value measure row per table row.
 * getMeasure turns a column into a Hashtable from each result's index (lhs) to its value (rhs).
 * computeMeasures takes names from the first column and values from the other three, joins them on
 * the shared index key, and reports each row as "phase_" plus the name. Rows come out in the
 * Hashtable's unspecified key order.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
** ทดสอบรีพอร์ต ?ของ ข้อมูลใน  outputTable SNMP MIB Table ของ Ups
**
*/

class XupsOutputTest extends EgSnmpGenericTest {

    public XupsOutputTest(String args[]) {
        super(args);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        // Three values per row, taken from the second, third and fourth columns in that order.
        setMeasureCount(3);

    }

    public void computeMeasures(Hashtable hs) {

        String oid1 = ".1.3.6.1.4.1.534.1.4.4.1.1";// phase names
        String oid2 = ".1.3.6.1.4.1.534.1.4.4.1.2";
        String oid3 = ".1.3.6.1.4.1.534.1.4.4.1.3";
        String oid4 = ".1.3.6.1.4.1.534.1.4.4.1.4";

        Hashtable info = getMeasure(oid1);
        Hashtable value = getMeasure(oid2);
        Hashtable value1 = getMeasure(oid3);
        Hashtable value2 = getMeasure(oid4);

        Enumeration phaseNameEnum = null;
        String phase = "", valueVolt = "", valueVoltage = "",
                valueVoltage2 = "";
        String tmpManager = "";

        // Only indexes found in the name column are visited, so extra rows in the value columns
        // are ignored.
        phaseNameEnum = info.keys();
        while (phaseNameEnum.hasMoreElements()) {
            ArrayList measure = new ArrayList();
            String phaseCounter = (String) phaseNameEnum.nextElement();
            phase = (String) info.get(phaseCounter);
            valueVolt = (String) value.get(phaseCounter);
            valueVoltage = (String) value1.get(phaseCounter);
            valueVoltage2 = (String) value2.get(phaseCounter);

            measure.add(new Double(valueVolt));
            measure.add(new Double(valueVoltage));
            measure.add(new Double(valueVoltage2));

            String infoString = "phase_" + phase + "";

            System.out.println("info" + "===>" + infoString + "value====>"
                    + measure);
            addNewMeasure(infoString, measure);
        }

    }

    public Hashtable getMeasure(String oov) {

        boolean linesExist;
        String line1 = "";

        Hashtable measure = new Hashtable();

        // get data
        linesExist = runSnmpCmdForOid(oov);

        if (linesExist) {
            // results
            for (int rrc = 0; rrc < lhs.length; rrc++) {
                // A repeated index keeps only its last value; a false return from runSnmpCmdForOid
                // gives an empty table, so no rows are reported.
                measure.put(lhs[rrc], rhs[rrc]);
            }
        }
        return measure;
    }

    public static void main(String[] args) {
        XupsOutputTest ozz = new XupsOutputTest(args);
        ozz.computeMeasures(new Hashtable());
    }

}
