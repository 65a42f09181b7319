/*
 * After collectMetrics, passes each id in the table stored in snmpCommunityHash under
 * reportingName to addNewMeasure with a one-value list. That value is the first entry of the id's
 * list, or "-" when it is null or empty. A missing or empty table adds nothing and flags no error.
 * Ids with null or empty lists are skipped, and an exception stops the loop and sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsSnmpCommunity_cf extends CtxNsConfigTestBase {

    public CtxNsSnmpCommunity_cf(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
    }

    public void computeMeasures(Hashtable params) {
        try {
            collectMetrics();
            Hashtable resultsHash = null;

			if (snmpCommunityHash != null && snmpCommunityHash.containsKey(reportingName)) {
				resultsHash = (Hashtable)snmpCommunityHash.get(reportingName);
			} 

			if (resultsHash == null || resultsHash.size() == 0) {
                return;
            }

            // Ids come out in the Hashtable's unspecified order.
            Enumeration ids = resultsHash.keys();
            while (ids.hasMoreElements()) {
                String id = (String)ids.nextElement();
                ArrayList info = (ArrayList)resultsHash.get(id);
                if (info == null || info.size() < 1) {
                    continue;
                }

				String appName = (String)info.get(0);
				if (appName == null || appName.length() <= 0) {
					appName = "-";
				}

                ArrayList snmpConfig = new ArrayList();
				snmpConfig.add(appName);

                addNewMeasure(id, snmpConfig);
            }
        } catch (Exception e) {
            configError = true;
        }
	}

    public static void main(String args[]) {
        CtxNsSnmpCommunity_cf app = new CtxNsSnmpCommunity_cf(args);
        app.computeMeasures(new Hashtable());
    }
}
