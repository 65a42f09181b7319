/*
 * Reads two columns of an SNMP table and reports one single-value measure row per table row.
 * getMeasure walks a column and returns a Hashtable from each result's index (lhs) to its value
 * (rhs). computeMeasures fetches the name column and the value column, then joins them on the
 * shared index key. Each row is reported under "phase_" plus the name, in the Hashtable's
 * unspecified key order.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
** ทดสอบรีพอร์ต ?ของ ข้อมูลใน  xupsBypassTable SNMP MIB Table ของ Ups
**
*/

class XupsBypassTest extends EgSnmpGenericTest {

    public XupsBypassTest(String args[]) {
        super(args);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        // One value per descriptor, matching the single entry added in each loop pass.
        setMeasureCount(1);

    }

    public void computeMeasures(Hashtable hs) {

        String oid1 = ".1.3.6.1.4.1.534.1.5.3.1.1";
        String oid2 = ".1.3.6.1.4.1.534.1.5.3.1.2";

        Hashtable info = getMeasure(oid1);
        Hashtable value = getMeasure(oid2);

        Enumeration phaseNameEnum = null;
        String phase = "", valueDNS = "";
        String tmpManager = "";

        phaseNameEnum = info.keys();
        while (phaseNameEnum.hasMoreElements()) {
            ArrayList measure = new ArrayList();
            String phaseCounter = (String) phaseNameEnum.nextElement();
            phase = (String) info.get(phaseCounter);
            valueDNS = (String) value.get(phaseCounter);

            measure.add(new Double(valueDNS));

            String infoString = "phase_" + phase;

            System.out.println("[XupsBypassTest]" + "info" + "===>"
                    + infoString + "value====>" + measure);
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
                // An index repeated across results keeps only its last value; a false return from
                // runSnmpCmdForOid yields an empty table and so no rows.
                measure.put(lhs[rrc], rhs[rrc]);
            }

        }
        return measure;
    }

    public static void main(String[] args) {
        XupsBypassTest ozz = new XupsBypassTest(args);
        ozz.computeMeasures(new Hashtable());
    }

}
