/*
 * Reads five scalar SNMP values from one device and reports them as a single measure row. The
 * constructor takes port, version and community from the test parameters. computeMeasures then
 * calls getMeasure once per object identifier, and the call order fixes each value's position in
 * the row passed to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/*
** ทดสอบรีพอร์ต ค่ำ ของ ข้อมูลใน xupsBatStat SNMP MIB Group ของ Ups
**
*/

class XupsBatStatTest extends EgSnmpGenericTest {

    public XupsBatStatTest(String args[]) {
        super(args);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        // Must match the five values that computeMeasures adds to the row.
        setMeasureCount(5);

    }

    public void computeMeasures(Hashtable hs) {

        double measureVal1 = getMeasure(".1.3.6.1.4.1.534.1.2.1.0");
        double measureVal2 = getMeasure(".1.3.6.1.4.1.534.1.2.2.0");
        double measureVal3 = getMeasure(".1.3.6.1.4.1.534.1.2.3.0");
        double measureVal4 = getMeasure(".1.3.6.1.4.1.534.1.2.4.0");
        double measureVal5 = getMeasure(".1.3.6.1.4.1.534.1.2.5.0");

        ArrayList measure = new ArrayList();
        measure.add(new Double(measureVal1));
        measure.add(new Double(measureVal2));
        measure.add(new Double(measureVal3));
        measure.add(new Double(measureVal4));
        measure.add(new Double(measureVal5));

        System.out.println("[xupsBatStatTest]" + "measure" + "===>"
                + measure);
        addNewMeasure(measure);
    }

    public double getMeasure(String oov) {
        boolean linesExist;

        String line1 = "";
        double Measure = 0.0;

        // get data
        linesExist = runSnmpCmdForOid(oov);

        if (linesExist) {
            // results

            for (int rrc = 0; rrc < lhs.length; rrc++) {
                // Each result line overwrites Measure, so the last line decides the value; an
                // unparseable last line, or a false return from runSnmpCmdForOid, leaves 0.0.
                line1 = rhs[rrc];
                try {
                    Measure = Double.parseDouble(line1);
                } catch (Exception ef) {
                    Measure = 0.0;
                }
            }
        }

        return Measure;

    }



    /**
     * Runs one collection pass with an empty Hashtable, which computeMeasures never reads.
     */
    public static void main(String[] args) {
        XupsBatStatTest ozz = new XupsBatStatTest(args);
        ozz.computeMeasures(new Hashtable());
    }

}
