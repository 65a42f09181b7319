/*
 * Uploads the per-key detail lines that an ANLBVSTest gathered, with one method per measure:
 * groupCount_dd reads the test's ddHash1 and rsCount_dd reads its ddHash2. Both take the key from
 * the info argument, add every string listed under that key as a line, then call uploadResults
 * with the same arguments. The two steps sit in separate try blocks, so an upload is still
 * attempted even if reading the table throws.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class ANLBVSTest_DD extends EgTest_DD {
    boolean uploadStatus = false;
    private ANLBVSTest obj = null;

    public ANLBVSTest_DD(String testName) {
        super(testName);
    }

    public void groupCount_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest objTest) {
        try {

            obj = (ANLBVSTest) objTest;
            Hashtable hashtable = obj.ddHash1;

            String hashKey = "";
            // Only a leading "+" is stripped, so "+vs1" gives the key "vs1"; any other info leaves
            // hashKey empty.
            if (info.startsWith("+")) {
                hashKey = info.substring(1, info.length());
            }

/////////////group ////////////
            if (null != hashtable && hashtable.size() > 0) {
                // A missing key gives a null list, which the next check treats as no lines to add.
                ArrayList groupList = (ArrayList) hashtable.get(hashKey);

                if (null != groupList && groupList.size() > 0) {
                    for (int i = 0; i < groupList.size(); i++) {
                        String group = (String) groupList.get(i);
                        addLine(group);
                    }
                }
            }

        } catch (Exception e) {
            this.logToErrorFile("Error:", "Exception occur in ANLBVSTest_DDD Test for groupList," + e.toString());
            e.printStackTrace();
        }

        try {
            // Runs whether or not any lines were added above; the result is kept in uploadStatus,
            // and an exception is logged rather than passed to the caller.
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

            if (uploadStatus == true) {
            } else {
            }
        } catch (Exception ex11) {
            ex11.printStackTrace();
            this.logToErrorFile("Error:", "ANLBVSTest_DD Exception while uploading");
        }
    }

    public void rsCount_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest objTest) {
        try {
            obj = (ANLBVSTest) objTest;
            Hashtable hashtable = obj.ddHash2;
            String hashKey = "";
            // Same key rule as groupCount_dd, so "+rs1" looks up "rs1", here in ddHash2.
            if (info.startsWith("+")) {
                hashKey = info.substring(1, info.length());
            }

//////////////////real service///////////////////

            if (null != hashtable && hashtable.size() > 0) {

                ArrayList groupList = (ArrayList) hashtable.get(hashKey);

                if (null != groupList && groupList.size() > 0) {

                    for (int i = 0; i < groupList.size(); i++) {
                        String group = (String) groupList.get(i);
                        addLine(group);
                    }
                }
            }
        } catch (Exception e) {
            this.logToErrorFile("Error:", "Exception occur in ANLBVSTest_DDD Test for RealserviceList," + e.toString());
            e.printStackTrace();
        }

        try {
            // As in groupCount_dd, the upload runs even when the real-service table was empty or
            // reading it threw.
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

            if (uploadStatus == true) {
            } else {
            }
        } catch (Exception ex11) {
            ex11.printStackTrace();
            this.logToErrorFile("Error:", "Exception occur in ANLBVSTest_DD Exception while uploading");
        }
    }
}
