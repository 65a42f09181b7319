import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Drill-down for IpcsSemaphorTest: uploads the stored detail lines for one owner or for "Total".
 */
public class IpcsSemaphorTest_DD extends EgTest_DD {
    boolean uploadStatus = false;

    public IpcsSemaphorTest_DD(String name) {
        super(name);
    }

    public void No_semaphor_set_dd(String managerId, String serverId, String agentId, String managerType, String iManagerSubType, String statType, String subEntity, String tabId, String moduleId, String timePeriod, EgTest testInstance) {
        try {
            Hashtable ddHash = ((IpcsSemaphorTest) testInstance).ddHash;
            // With no stored data, nothing is uploaded.
            if (ddHash == null || ddHash.size() == 0) return;
            String passedKey = subEntity;
            // A leading "+" on the sub-entity is dropped before the lookup, so "+root" finds
            // "root". The original subEntity is still passed to the upload.
            if (subEntity.startsWith("+")) {
                passedKey = subEntity.substring(1, subEntity.length());
            }
            ArrayList vDDInfo = (ArrayList) ddHash.get(passedKey);
            if (vDDInfo == null || vDDInfo.size() == 0) return;
            int nInfo = vDDInfo.size();
            for (int i = 0; i < nInfo; i++) {
                String dd = (String) vDDInfo.get(i);
                if (dd == null || dd.length() == 0) continue;
                addLine(dd);
            }
        } catch (Exception ex) {
            // upload whatever lines were added
        }
        // The upload runs even after a failure while adding lines. Both outcomes simply return.
        try {
            uploadStatus = uploadResults(managerId, serverId, managerType, iManagerSubType, statType, subEntity, tabId, moduleId, timePeriod);
            if (uploadStatus) {
                return;
            } else {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
            return;
        }
    }
}
