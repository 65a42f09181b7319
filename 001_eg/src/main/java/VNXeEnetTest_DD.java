/*
 * Supplies detail rows for five network-port measures, each method reading a prebuilt table from
 * the VNXeEnetTest instance passed in as egtestObj. Every method follows the same path: pick its
 * table, turn info into a lookup key, add each stored string as a line through the inherited
 * addLine, then call uploadResults with the caller's arguments. Each table maps a key to an
 * ArrayList of strings and must be filled by the measurement object before these methods run. The
 * fields ddHashtable and uploadStatus are overwritten by whichever method ran last.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VNXeEnetTest_DD extends EgTest_DD {
    /**
     * Result of the latest uploadResults call made by any of the five methods; it keeps its
     * previous value if uploadResults throws.
     */
    boolean uploadStatus = false;
    /**
     * Reassigned at the top of each method to that method's table, so it only reflects the last
     * table read.
     */
    Hashtable ddHashtable = null;
    /**
     * Runtime class name, so a subclass reports its own name in the console and error-file
     * messages.
     */
    String className = this.getClass().getName();

    public VNXeEnetTest_DD(String testName) {
        super(testName);
        System.out.println(className + " constructor");
    }

    /**
     * Health rows come from vnxEEtherNetDDHT. If egtestObj is another EgTest type, the cast throws
     * ClassCastException, the first catch swallows it, and the upload still runs with no lines
     * added.
     */
    public void healthStatus_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egtestObj) {
        try {
            ddHashtable = ((VNXeEnetTest) egtestObj).vnxEEtherNetDDHT;
            String ddKey = "";
            // Only a leading plus is stripped: info "+A" gives key "A", while info without a plus
            // leaves the key empty, so the lookup uses "". A null info throws here, is caught
            // below, and the upload still runs.
            if (info.startsWith("+")) {
                ddKey = info.substring(1, info.length());
            }
            ArrayList ddList = null;
            ddList = (ArrayList) ddHashtable.get(ddKey);
            // No rows for the key ends the call here, so nothing is uploaded; only an exception in
            // this block falls through to the upload.
            if (ddList == null || ddList.size() < 1) {
                return;
            }
            for (int i = 0; i < ddList.size(); i++) {
                // Lines go out in list order. If an element is not a String, the cast fails midway
                // and the rows already added are still uploaded.
                addLine((String) ddList.get(i));
            }
        } catch (Exception e) {
            System.out.println("Exception in " + className + ".healthStatus_dd():" + e.toString());
            e.printStackTrace();
        }
        try {
            // targetHost and egtestObj are not forwarded; the upload carries the lines added above
            // together with the remaining arguments.
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if (uploadStatus) {
                return;
            }
        } catch (Exception ex) {
            // A failed upload is only logged, and the method returns normally, so the caller never
            // sees the exception.
            logToErrorFile("Error", "Exception while uploading " + className);
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as healthStatus_dd, reading rows from vnxEEtherNetAvgBandwidthInDDHT.
     */
    public void bandWidthIn_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egtestObj) {
        try {
            ddHashtable = ((VNXeEnetTest) egtestObj).vnxEEtherNetAvgBandwidthInDDHT;
            String ddKey = "";
            if (info.startsWith("+")) {
                ddKey = info.substring(1, info.length());
            }
            ArrayList ddList = null;
            ddList = (ArrayList) ddHashtable.get(ddKey);
            if (ddList == null || ddList.size() < 1) {
                return;
            }
            for (int i = 0; i < ddList.size(); i++) {
                addLine((String) ddList.get(i));
            }
        } catch (Exception e) {
            System.out.println("Exception in " + className + ".bandWidthIn_dd():" + e.toString());
            e.printStackTrace();
        }
        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if (uploadStatus) {
                return;
            }
        } catch (Exception ex) {
            logToErrorFile("Error", "Exception while uploading " + className);
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as healthStatus_dd, reading rows from vnxEEtherNetAvgBandwidthOutDDHT.
     */
    public void bandWidthOut_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egtestObj) {
        try {
            ddHashtable = ((VNXeEnetTest) egtestObj).vnxEEtherNetAvgBandwidthOutDDHT;
            String ddKey = "";
            if (info.startsWith("+")) {
                ddKey = info.substring(1, info.length());
            }
            ArrayList ddList = null;
            ddList = (ArrayList) ddHashtable.get(ddKey);
            if (ddList == null || ddList.size() < 1) {
                return;
            }
            for (int i = 0; i < ddList.size(); i++) {
                addLine((String) ddList.get(i));
            }
        } catch (Exception e) {
            System.out.println("Exception in " + className + ".bandWidthOut_dd():" + e.toString());
            e.printStackTrace();
        }
        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if (uploadStatus) {
                return;
            }
        } catch (Exception ex) {
            logToErrorFile("Error", "Exception while uploading " + className);
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as healthStatus_dd, reading rows from vnxEEtherNetAvgPacketsInDDHT.
     */
    public void packetsIn_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egtestObj) {
        try {
            ddHashtable = ((VNXeEnetTest) egtestObj).vnxEEtherNetAvgPacketsInDDHT;
            String ddKey = "";
            if (info.startsWith("+")) {
                ddKey = info.substring(1, info.length());
            }
            ArrayList ddList = null;
            ddList = (ArrayList) ddHashtable.get(ddKey);
            if (ddList == null || ddList.size() < 1) {
                return;
            }
            for (int i = 0; i < ddList.size(); i++) {
                addLine((String) ddList.get(i));
            }
        } catch (Exception e) {
            System.out.println("Exception in " + className + ".packetsIn_dd():" + e.toString());
            e.printStackTrace();
        }
        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if (uploadStatus) {
                return;
            }
        } catch (Exception ex) {
            logToErrorFile("Error", "Exception while uploading " + className);
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as healthStatus_dd, reading rows from vnxEEtherNetAvgPacketsOutDDHT.
     */
    public void packetsOut_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egtestObj) {
        try {
            ddHashtable = ((VNXeEnetTest) egtestObj).vnxEEtherNetAvgPacketsOutDDHT;
            String ddKey = "";
            if (info.startsWith("+")) {
                ddKey = info.substring(1, info.length());
            }
            ArrayList ddList = null;
            ddList = (ArrayList) ddHashtable.get(ddKey);
            if (ddList == null || ddList.size() < 1) {
                return;
            }
            for (int i = 0; i < ddList.size(); i++) {
                addLine((String) ddList.get(i));
            }
        } catch (Exception e) {
            System.out.println("Exception in " + className + ".packetsOut_dd():" + e.toString());
            e.printStackTrace();
        }
        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if (uploadStatus) {
                return;
            }
        } catch (Exception ex) {
            logToErrorFile("Error", "Exception while uploading " + className);
            ex.printStackTrace();
        }
    }
}
