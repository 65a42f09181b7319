/*
 * Reports one measure per controller microprocessor value supplied by HitachiVSPGxHelper. On each
 * poll, computeMeasures calls setData on the helper and then reads its table from
 * getVSPGxMProcData. Each entry becomes a measure, with its value converted to a double and its
 * key turned into a descriptor.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPGxCtrlTest extends GenericTest {
    HitachiVSPGxHelper vspGxHelper = null;

    public HiVSPGxCtrlTest(String[] args) {
        super(args);
        vspGxHelper = new HitachiVSPGxHelper(args);
        setMeasureCount(1);
    }

    public void computeMeasures(Hashtable hashTable) {

        // The helper's setData is called on every poll before its table is read.
        vspGxHelper.setData();

        Hashtable vspGxInfoHash = null;
        try {
            vspGxInfoHash = vspGxHelper.getVSPGxMProcData();
            // A null table, or a NullPointerException while fetching it, logs an error and reports
            // nothing for this poll.
            if (vspGxInfoHash == null) {
                logToErrorFile("Error", "HiVSPGxCtrlTest.computeMeasures", "Controller (MicroProcessor) Information not available");
                return;
            }
        } catch (NullPointerException npe) {
            logToErrorFile("Error", "HiVSPGxCtrlTest.computeMeasures", npe.toString());
            return;
        }

        String measure = "";
        String monitorName = "";

        for (Enumeration kSet = vspGxInfoHash.keys(); kSet.hasMoreElements();) {

            ArrayList mVal = new ArrayList();
            measure = (String) kSet.nextElement();

            try {
                String value = (String) vspGxInfoHash.get(measure);
                // A null or non-numeric value is reported as -5 instead of being dropped.
                mVal.add(new Double(value));
            } catch (Exception e) {
                mVal.add(new Double("-5"));
            }

            // Dots in the key become slashes; for example, "MP.0" becomes descriptor "MP/0", and
            // keys without a dot are used unchanged.
            if (measure.indexOf(".") > -1) {
                monitorName = vspGxHelper.replaceAll(measure, ".", "/");
            } else {
                monitorName = measure;
            }
            System.out.println("[" + getClass().getName() + "]=Controller (MicroProcessor) FINAL=> " + monitorName + "==>" + mVal);
            addNewMeasure(monitorName, mVal);
        }
    }

    public static void main(String[] args) {
        HiVSPGxCtrlTest cpu = new HiVSPGxCtrlTest(args);
        cpu.computeMeasures(new Hashtable());
    }

}
