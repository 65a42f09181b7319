import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Cisco IP SLA Operation state Test for adding the details for each Dynamic
 * entry..
 * 
 */
public class CisIpSlaOperStTest_DD extends EgTest_DD {

    boolean uploadStatus = false;

    private CisIpSlaOperStTest obj = null;

    public CisIpSlaOperStTest_DD(String args) {
        super(args);
        System.out.println("CisIpSlaOperStTest_DDD constructor");

    }

    /*****
     * Overriding the base class API.
     * Adds the detailed diagnosis lines stored for the given key and
     * uploads the results.
	 * 
	 * @param reportingName --
	 *            The reporting Name, as in the test table
	 * @param info --
	 *            Instance name, prefixed with "+"
	 * @param obj1 --
	 *            Object of the test, so one can use the APIs of the MeasTest...
	 */
    public void Operation_status_count_dd(String methodName,
            String measureName, String targetHost, String reportingName, String portNo,
            String siteName, String info, String msmtHost, String msmtTime,
            String state, EgTest obj1) {
        System.out.println("CisIpSlaOperStTest_DDD method");
        try {
            // The cast throws ClassCastException when obj1 is not a CisIpSlaOperStTest; the catch
            // below logs it, and the upload still runs.
            obj = (CisIpSlaOperStTest) obj1;

            Hashtable ddInfoHT = obj.ddHash;
            System.out
                    .println("[CisIpSlaOperStTest_DDD] ReportingName :"+ reportingName+" DD ddHash:"+ddInfoHT);
            String protocolkey = "";
            // Keys without the leading "+" leave protocolkey empty, so in that case no diagnosis
            // lines are found.
            if (info.startsWith("+")) {
                protocolkey = info.substring(1, info.length());
            }

            if (ddInfoHT != null && ddInfoHT.size() > 0) {
                ArrayList totalBunchofInfoList = (ArrayList) ddInfoHT
                        .get(protocolkey);

                if (totalBunchofInfoList != null
                        && totalBunchofInfoList.size() > 0) {

                    for (int count = 0; count < totalBunchofInfoList.size(); count++) {
                        // Each stored string becomes one diagnosis line, in the order it was
                        // stored.
                        addLine((String) totalBunchofInfoList.get(count));
                    }
                }
            }
        } catch (Exception e) {
            logToErrorFile("Error", " CisIpSlaOperStTest_DDD "
                    + e.toString());
            e.printStackTrace();
        }

        try {
            // Upload runs in its own try, so results are uploaded even when building the diagnosis
            // lines failed.
            uploadStatus = uploadResults(methodName, measureName,
                    reportingName, portNo, siteName, info, msmtHost,
                    msmtTime, state);

        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
        }

    }

}
