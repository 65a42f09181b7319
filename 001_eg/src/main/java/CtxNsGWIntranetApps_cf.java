/*
 * Reports one configuration row per key of the table under reportingName in intranetAppsHash. Each
 * entry is a list of at least eleven items: mostly Strings, with a String array at index 5 and an
 * Integer at index 10. The array is joined into one comma-separated cell, and the Integer is shown
 * only when it is non-negative; other text cells become "-" when null or empty. The eleven cells
 * keep their input order. Any exception prints a message and sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsGWIntranetApps_cf extends CtxNsConfigTestBase {

    public CtxNsGWIntranetApps_cf(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
    }


    /**
     * params is not read. A missing or empty table prints a notice and returns, and a cast failure
     * on any entry ends the loop for all remaining keys.
     */
    @Override
    public void computeMeasures(Hashtable params) {
        try {
            collectMetrics();
            Hashtable info = null;
            if (intranetAppsHash != null && intranetAppsHash.containsKey(reportingName))
                info = (Hashtable) intranetAppsHash.get(reportingName);

            if (info == null || info.size() == 0) {
                System.out.println("[" + entity + "] applicationsHash is null or applicationsHash Size is zero, So return!");
                return;
            }

            String key = null;
            Enumeration em = info.keys();
            while (em.hasMoreElements()) {
                key = (String) em.nextElement();
                ArrayList serverInfo = (ArrayList) info.get(key);
                if (serverInfo == null || serverInfo.size() < 11)
                    continue;
                String label = (String) serverInfo.get(0);
                String type = (String) serverInfo.get(1);
                String path = (String) serverInfo.get(2);
                String siPolicyDefault = (String) serverInfo.get(3);
                String siPolicyDevice = (String) serverInfo.get(4);
                // Index 5 must hold a String[]; an element of another type throws
                // ClassCastException into the catch block.
                String pssnotifications[] = (String[]) serverInfo.get(5);
                String secuondaryLabel = (String) serverInfo.get(6);
                String customPage = (String) serverInfo.get(7);
                String customDesc = (String) serverInfo.get(8);
                String applicationName = (String) serverInfo.get(9);
                Integer applicationSecurePort = (Integer) serverInfo.get(10);

                if (label == null || label.length() <= 0)
                    label = "-";

                if (type == null || type.length() <= 0)
                    type = "-";

                if (path == null || path.length() <= 0)
                    path = "-";

                if (siPolicyDefault == null || siPolicyDefault.length() <= 0)
                    siPolicyDefault = "-";

                if (siPolicyDevice == null || siPolicyDevice.length() <= 0)
                    siPolicyDevice = "-";

                // Null and empty elements are skipped, and the first kept element starts the
                // string, so no leading or doubled commas appear. For example, {"a", null, "",
                // "b"} gives "a,b". A null or empty array, or one holding only null or empty
                // elements, leaves the cell as "-".
                String pssnotificationsCommaSeparated = "-";
                if (pssnotifications != null && pssnotifications.length > 0) {
                    boolean flag = true;
                    for (String s : pssnotifications) {
                        if (s != null && s.length() > 0) {
                            if (flag) {
                                pssnotificationsCommaSeparated = s;
                                flag = false;
                            } else {
                                pssnotificationsCommaSeparated = pssnotificationsCommaSeparated + "," + s;
                            }
                        }
                    }
                }

                if (secuondaryLabel == null || secuondaryLabel.length() <= 0)
                    secuondaryLabel = "-";

                if (customPage == null || customPage.length() <= 0)
                    customPage = "-";

                if (customDesc == null || customDesc.length() <= 0)
                    customDesc = "-";

                if (applicationName == null || applicationName.length() <= 0)
                    applicationName = "-";

                // A null Integer starts from -5 and is shown as "-", like any negative port; 0 is
                // shown as "0" and 443 as "443".
                String applicationSecurePortAsString = "-";
                int tempPort = -5;
                if (applicationSecurePort != null)
                    tempPort = applicationSecurePort.intValue();

                if (tempPort >= 0)
                    applicationSecurePortAsString = tempPort + "";

                // Cells follow the input index order, so position 5 of the row holds the joined
                // notification text and position 10 holds the port text.
                ArrayList arrayList = new ArrayList();
                arrayList.add(label);
                arrayList.add(type);
                arrayList.add(path);
                arrayList.add(siPolicyDefault);
                arrayList.add(siPolicyDevice);
                arrayList.add(pssnotificationsCommaSeparated);
                arrayList.add(secuondaryLabel);
                arrayList.add(customPage);
                arrayList.add(customDesc);
                arrayList.add(applicationName);
                arrayList.add(applicationSecurePortAsString);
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
        CtxNsGWIntranetApps_cf obj = new CtxNsGWIntranetApps_cf(args);
        obj.computeMeasures(m);
    }
}
