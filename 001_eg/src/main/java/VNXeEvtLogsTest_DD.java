/*
 * Sends the event-log detail rows collected by VNXeEvtLogsTest, one method per severity. Each
 * method casts egtestObj to VNXeEvtLogsTest, reads the critical, error or warning list filled by
 * collectMeasures, prints it to the console, adds every record as a line through the inherited
 * addLine, then calls uploadResults with the caller's arguments. The lists must be filled before
 * these methods run, and a null or empty list ends the call without uploading.
 */
import java.util.ArrayList;

public class VNXeEvtLogsTest_DD extends EgTest_DD {

    /**
     * Holds the result of the last upload by any of the three methods; it stays unchanged if
     * uploadResults throws.
     */
    boolean uploadStatus = false;
    String className = this.getClass().getName();

    public VNXeEvtLogsTest_DD(String testName) {
        super(testName);
        System.out.println(className + " constructor");
    }

    /**
     * Critical rows come from vnxEEvntLogsCriticalDDList, each a fieldSep-joined event record. A
     * wrong egtestObj type is caught below, and the upload still runs with no lines.
     */
    public void critical_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egtestObj) {
        try {
            ArrayList event = ((VNXeEvtLogsTest) egtestObj).vnxEEvntLogsCriticalDDList;
            System.out.println("Critical List " + event);
            if (event == null || event.size() < 1) {
                return;
            }
            for (int i = 0; i < event.size(); i++) {
                // Records are added in the order collectMeasures parsed them from the command
                // output.
                addLine((String) event.get(i));
            }
        } catch (Exception e) {
            System.out.println("Exception in " + className + ".critical_dd():" + e.toString());
            e.printStackTrace();
        }
        try {
            // targetHost and egtestObj are not forwarded. A thrown upload is logged to the error
            // file, and the method returns normally.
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
     * Same flow as critical_dd, reading vnxEEvntLogsErrorDDList.
     */
    public void error_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egtestObj) {
        try {
            ArrayList event = ((VNXeEvtLogsTest) egtestObj).vnxEEvntLogsErrorDDList;
            System.out.println("Error List " + event);
            if (event == null || event.size() < 1) {
                return;
            }
            for (int i = 0; i < event.size(); i++) {
                addLine((String) event.get(i));
            }
        } catch (Exception e) {
            System.out.println("Exception in " + className + ".error_dd():" + e.toString());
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
     * Same flow as critical_dd, reading vnxEEvntLogsWarningDDList.
     */
    public void warning_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egtestObj) {
        try {
            ArrayList event = ((VNXeEvtLogsTest) egtestObj).vnxEEvntLogsWarningDDList;
            System.out.println("Warning List " + event);
            if (event == null || event.size() < 1) {
                return;
            }
            for (int i = 0; i < event.size(); i++) {
                addLine((String) event.get(i));
            }
        } catch (Exception e) {
            System.out.println("Exception in " + className + ".warning_dd():" + e.toString());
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
