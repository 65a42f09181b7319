import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Drilldowns for the storage processor health and CPU utilization measures, read from tables held
 * by VNXeSPTest.
 */
public class VNXeSPTest_DD extends EgTest_DD {

    boolean uploadStatus = false;

    Hashtable ddHashtable = null;

    String className = this.getClass().getName();

    public VNXeSPTest_DD(String testName) {
        super(testName);
        System.out.println(className + " constructor");
    }

    /**
     * Adds the stored health detail lines of the storage processor named by
     * info and uploads them.
     */
    public void healthStatus_dd(String methodName, String measureName, String targetHost,
            String reportingName, String portNo, String siteName, String info,
            String msmtHost, String msmtTime, String state, EgTest egobject) {

        try {

            // Get the drilldown Hashtable from the test object
            ddHashtable = ((VNXeSPTest) egobject).vnxESPDDHT;

            String measure_Label1 = "";

            // if the info starts with +
            if (info.startsWith("+")) {
                measure_Label1 = info.substring(1, info.length());
            }

            // get the detail lines for the label
            ArrayList temp = (ArrayList) ddHashtable.get(measure_Label1);

            // Returns before the upload, so nothing is uploaded when the processor has no stored
            // lines.
            if (temp == null || temp.size() < 1) {
                return;
            }

            // get the values out of the Arraylist
            for (int i = 0; i < temp.size(); i++) {
                addLine((String) temp.get(i));
            }

        } catch (Exception e) {
            System.out.println("Exception in " + className
                    + ".healthStatus_dd():" + e.toString());
            e.printStackTrace();
        }

        // Reached whenever the first block ends without returning, including after an exception
        // there.
        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
                    siteName, info, msmtHost, msmtTime, state);

            if (uploadStatus) {
            }
        } catch (Exception ex) {
            logToErrorFile("Error",
                    ("Exception while uploading " + className));
            ex.printStackTrace();
        }
    }

    /**
     * Adds the stored CPU utilization detail lines of the storage processor
     * named by info and uploads them.
     */
    public void utilization_dd(String methodName, String measureName, String targetHost,
            String reportingName, String portNo, String siteName, String info,
            String msmtHost, String msmtTime, String state, EgTest egobject) {

        try {

            // Get the drilldown Hashtable from the test object
            ddHashtable = ((VNXeSPTest) egobject).vnxeCpuUtilDDHT;

            String measure_Label1 = "";

            // if the info starts with +
            if (info.startsWith("+")) {
                measure_Label1 = info.substring(1, info.length());
            }

            // get the detail lines for the label
            ArrayList temp = (ArrayList) ddHashtable.get(measure_Label1);

            // Returns before the upload when no utilization lines are stored for this processor.
            if (temp == null || temp.size() < 1) {
                return;
            }

            // get the values out of the Arraylist
            for (int i = 0; i < temp.size(); i++) {
                addLine((String) temp.get(i));
            }

        } catch (Exception e) {
            System.out.println("Exception in " + className
                    + ".utilization_dd():" + e.toString());
            e.printStackTrace();
        }

        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
                    siteName, info, msmtHost, msmtTime, state);

            if (uploadStatus) {
            }
        } catch (Exception ex) {
            logToErrorFile("Error",
                    ("Exception while uploading " + className));
            ex.printStackTrace();
        }
    }

}
