/*
 * Reports one two-cell configuration row per key of the table under reportingName in
 * staServerBindingHash, holding the first two list entries as text. Null or empty values become
 * "-", and entries that are null or shorter than two are skipped. A missing or empty table prints
 * a notice and returns, and any exception prints a message and sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsGWSTAServers_cf extends CtxNsConfigTestBase {

    public CtxNsGWSTAServers_cf(String testArgs[]) {
        super(testArgs);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
    }

    /**
     * h is not read. Each row is added under its table key rather than under the name value, so
     * two keys with the same name still give two rows.
     */
    public void computeMeasures(Hashtable h) {
        try {
            collectMetrics();
            Hashtable info = null;
            if (staServerBindingHash != null && staServerBindingHash.containsKey(reportingName))
                info = (Hashtable) staServerBindingHash.get(reportingName);

            if (info == null || info.size() == 0) {
                System.out.println("[" + entity + "] staServersHash is null or staServersHash Size is zero, So return!");
                return;
            }

            String key = null;
            ArrayList serverInfo = null;
            Enumeration em = info.keys();
            while (em.hasMoreElements()) {
                key = (String) em.nextElement();
                serverInfo = (ArrayList) info.get(key);
                if (serverInfo == null || serverInfo.size() < 2)
                    continue;
                String name = (String) serverInfo.get(0);
                String ipv4 = (String) serverInfo.get(1);
                if (name == null || name.length() <= 0)
                    name = "-";

                if (ipv4 == null || ipv4.length() <= 0)
                    ipv4 = "-";


                ArrayList arrayList = new ArrayList();
                arrayList.add(name);
                arrayList.add(ipv4);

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
    public static void main(String args[]) {
        Hashtable h = new Hashtable();
        CtxNsGWSTAServers_cf obj = new CtxNsGWSTAServers_cf(args);
        obj.computeMeasures(h);
    }
}
