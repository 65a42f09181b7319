/*
 * Forwards per-feature lists from the table under reportingName in systemFeatureMemoryHash to
 * addNewMeasure, one row per key, after collectMetrics() runs. Lists with fewer than three
 * elements are skipped, and longer lists are passed on with any extra elements included.
 * Exceptions are printed and logged, not rethrown.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsFeatMemTest extends CtxNsTestBase {
    public CtxNsFeatMemTest(String testArgs[]) {
        super(testArgs);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    /**
     * params is not read. A missing or empty table returns without printing anything.
     */
    public void computeMeasures(Hashtable params) {
        try {
            collectMetrics();
            Hashtable infoHash = null;
            if (systemFeatureMemoryHash != null && systemFeatureMemoryHash.containsKey(reportingName))
                infoHash = (Hashtable) systemFeatureMemoryHash.get(reportingName);

            if (infoHash == null || infoHash.size() == 0)
                return;

            Enumeration em = infoHash.keys();
            while (em.hasMoreElements()) {
                String featureName = (String) em.nextElement();

                ArrayList list = (ArrayList) infoHash.get(featureName);
                if (list == null || list.size() < 3)
                    continue;
                addNewMeasure(featureName, list);
            }
        } catch (Exception e) {
            System.out.println("[CtxNsFeatMemTest] Exception occured while calling the computeMeasures method " + e);
            logToErrorFile("ERROR", "CtxNsFeatMemTest", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }
}
