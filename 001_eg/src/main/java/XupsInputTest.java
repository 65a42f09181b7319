/*
 * Reads three columns of an SNMP table and reports a two-value measure row per table row.
 * getMeasure turns a column into a Hashtable from each result's index (lhs) to its value (rhs).
 * computeMeasures uses the first column for names and the other two for values, joined on the
 * shared index key. Rows are reported as "phase_" plus the name, in the Hashtable's unspecified
 * key order.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
** ทดสอบรีพอร์ต ?ของ ข้อมูลใน  inputTable SNMP MIB Table ของ Ups
**
*/

class XupsInputTest extends EgSnmpGenericTest {

    public XupsInputTest(String args[]) {
        super(args);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        // Two values per row, taken from the second and third columns in that order.
        setMeasureCount(2);

    }

    public void computeMeasures(Hashtable hs) {

        String oid1 = ".1.3.6.1.4.1.534.1.3.4.1.1";// phase names
        String oid2 = ".1.3.6.1.4.1.534.1.3.4.1.2";
        String oid3 = ".1.3.6.1.4.1.534.1.3.4.1.3";

        Hashtable info = getMeasure(oid1);
        Hashtable value = getMeasure(oid2);
        Hashtable value1 = getMeasure(oid3);

        Enumeration phaseNameEnum = null;
        String phase = "", valueVolt = "", valueVoltage = "";
        String tmpManager = "";

        phaseNameEnum = info.keys();
        while (phaseNameEnum.hasMoreElements()) {
            ArrayList measure = new ArrayList();
            String phaseCounter = (String) phaseNameEnum.nextElement();
            phase = (String) info.get(phaseCounter);
            valueVolt = (String) value.get(phaseCounter);
            valueVoltage = (String) value1.get(phaseCounter);

            measure.add(new Double(valueVolt));
            measure.add(new Double(valueVoltage));

            String infoString = "phase_" + phase + "";

            System.out.println("[XupsInputTest]" + "info" + "===>"+ infoString + "value====>" + measure);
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
                // gives an empty table, and an empty name table produces no rows.
                measure.put(lhs[rrc], rhs[rrc]);
            }
        }

        return measure;

    }


    public static void main(String[] args) {
        XupsInputTest ozz = new XupsInputTest(args);
        ozz.computeMeasures(new Hashtable());
    }

}
