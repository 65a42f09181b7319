/*
 * Reads seven scalar SNMP values from one device and reports them as one measure row. The
 * constructor takes port, version and community from the test parameters. computeMeasures fetches
 * each value through getMeasure, scales three of them by 0.1, and passes all seven in a fixed
 * order to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/*
** ทดสอบรีพอร์ต ค่ำ ของ ข้อมูลใน SNMP MIB Group ของ Ups
**
*/

class XupsDetailsTest extends EgSnmpGenericTest {

    public XupsDetailsTest(String args[]) {
        super(args);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        // Must match the seven values added to the row.
        setMeasureCount(7);

    }

    public void computeMeasures(Hashtable hs) {

        double measureVal1 = getMeasure(".1.3.6.1.4.1.534.1.3.1.0");
        // The raw integer is scaled down tenfold, so a reading of 2305 is reported as 230.5; the
        // fourth and seventh values get the same scaling.
        measureVal1 = 0.1 * measureVal1;
        double measureVal2 = getMeasure(".1.3.6.1.4.1.534.1.3.2.0");
        double measureVal3 = getMeasure(".1.3.6.1.4.1.534.1.3.5.0");
        double measureVal4 = getMeasure(".1.3.6.1.4.1.534.1.4.2.0");
        measureVal4 = 0.1 * measureVal4;
        double measureVal5 = getMeasure(".1.3.6.1.4.1.534.1.4.1.0");
        double measureVal6 = getMeasure(".1.3.6.1.4.1.534.1.4.5.0");
        double measureVal7 = getMeasure(".1.3.6.1.4.1.534.1.5.1.0");
        measureVal7 = 0.1 * measureVal7;

        ArrayList measure = new ArrayList();
        measure.add(new Double(measureVal1));
        measure.add(new Double(measureVal2));
        measure.add(new Double(measureVal3));
        measure.add(new Double(measureVal4));
        measure.add(new Double(measureVal5));
        measure.add(new Double(measureVal6));
        measure.add(new Double(measureVal7));

        System.out.println("[xupsBatStatTest_ex]" + "measure" + "===>" + measure);
        addNewMeasure(measure);
    }

    public double getMeasure(String oov) {
        boolean linesExist;

        String line1 = "";
        double Measure = 0.0;

        // get data
        linesExist = runSnmpCmdForOid(oov);

        if (linesExist) {
            for (int rrc = 0; rrc < lhs.length; rrc++) {
                // Each result line overwrites Measure, so the last line decides the value; an
                // unparseable last line, or a false return from runSnmpCmdForOid, gives 0.0.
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

    public static void main(String[] args) {
        XupsDetailsTest ozz = new XupsDetailsTest(args);
        ozz.computeMeasures(new Hashtable());
    }

}
