/*
 * Reports one configuration row per key of the table under reportingName in bookMarksHash. Each
 * entry must be a list of at least nine Strings, which are copied into a new row in the same order
 * with null or empty values shown as "-". The row is then added under the entry's key. Entries
 * that are null or too short are skipped, a missing or empty table prints a notice and returns,
 * and any exception prints a message and sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsGWBookMark_cf extends CtxNsConfigTestBase {

    public CtxNsGWBookMark_cf(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
    }


    /**
     * params is not read. Because the catch block wraps the whole loop, one bad entry, such as a
     * non-String element, stops processing of all remaining keys.
     */
    @Override
    public void computeMeasures(Hashtable params) {
        try {
            collectMetrics();
            Hashtable bookMarkHash = null;
            if (bookMarksHash != null && bookMarksHash.containsKey(reportingName))
                bookMarkHash = (Hashtable) bookMarksHash.get(reportingName);

            if (bookMarkHash == null || bookMarkHash.size() == 0) {
                System.out.println("[" + entity + "] bookMarkHash is null or bookMarkHash Size is zero, So return!");
                return;
            }

            String key = null;
            Enumeration em = bookMarkHash.keys();
            while (em.hasMoreElements()) {
                key = (String) em.nextElement();
                ArrayList serverInfo = (ArrayList) bookMarkHash.get(key);
                // Only the first nine elements are read; any extra ones are ignored.
                if (serverInfo == null || serverInfo.size() < 9)
                    continue;
                String label = (String) serverInfo.get(0);
                String type = (String) serverInfo.get(1);
                String path = (String) serverInfo.get(2);
                String applicationName = (String) serverInfo.get(3);
                String siPolicy = (String) serverInfo.get(4);
                String dcPolicy = (String) serverInfo.get(5);
                String secuondaryLabel = (String) serverInfo.get(6);
                String customPage = (String) serverInfo.get(7);
                String customDesc = (String) serverInfo.get(8);

                // Only null and zero-length text become "-"; a value made of a single space has
                // length one and is kept as it is.
                if (label == null || label.length() <= 0)
                    label = "-";

                if (type == null || type.length() <= 0)
                    type = "-";

                if (path == null || path.length() <= 0)
                    path = "-";

                if (applicationName == null || applicationName.length() <= 0)
                    applicationName = "-";

                if (siPolicy == null || siPolicy.length() <= 0)
                    siPolicy = "-";

                if (dcPolicy == null || dcPolicy.length() <= 0)
                    dcPolicy = "-";

                if (secuondaryLabel == null || secuondaryLabel.length() <= 0)
                    secuondaryLabel = "-";

                if (customPage == null || customPage.length() <= 0)
                    customPage = "-";

                if (customDesc == null || customDesc.length() <= 0)
                    customDesc = "-";

                ArrayList arrayList = new ArrayList();
                arrayList.add(label);
                arrayList.add(type);
                arrayList.add(path);
                arrayList.add(applicationName);
                arrayList.add(siPolicy);
                arrayList.add(dcPolicy);
                arrayList.add(secuondaryLabel);
                arrayList.add(customPage);
                arrayList.add(customDesc);
                addNewMeasure(key, arrayList);
            }
        } catch (Exception e) {
            System.out.println("[" + entity + "] Exception occur at computeMeasures() method runnning time " + e);
            configError = true;
        }
    }

    /**
     * Builds the test from the command-line arguments and runs one collection pass with an empty
     * parameter table.
     */
    public static void main(String[] args) {
        Hashtable m = new Hashtable();
        CtxNsGWBookMark_cf obj = new CtxNsGWBookMark_cf(args);
        obj.computeMeasures(m);
    }
}
