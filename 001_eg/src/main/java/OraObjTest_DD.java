/**
 * Builds the detail rows behind the two OraObjTest measures for a single owner. Each method reads
 * the parallel lists left on the test object by the last run and picks the rows whose owner
 * matches the owner part of info. It adds one line per match and then uploads the collected lines.
 */
public class OraObjTest_DD extends EgTest_DD {
    boolean uploadStatus = false;

    public OraObjTest_DD(String testName) {
        super(testName);
    }

    public void Invalid_objects_dd(String methodName, String measureName, String targetHost, String reportingName,
                                   String portNo, String siteName, String info, String msmtHost,
                                   String msmtTime, String state, EgTest testObj) {
        OraObjTest oraObj = (OraObjTest)testObj;
        // With no invalid rows at all, nothing is added or uploaded.
        if (oraObj.invalidOwner == null || oraObj.invalidOwner.size() == 0) {
            return;
        }
        String tmpOwner = info;
        // info may carry a prefix before the info field separator; only the part after it is
        // compared with the owner.
        int sepIndex = info.indexOf(EgConfigInfo.infoFieldSeparator);
        if (sepIndex >= 0) {
            tmpOwner = info.substring(sepIndex + 1);
        }
        // The name and type are taken at the same index as the matching owner, so the three lists
        // must be the same length.
        for (int i = 0; i < oraObj.invalidOwner.size(); i++) {
            if (((String)oraObj.invalidOwner.get(i)).equalsIgnoreCase(tmpOwner)) {
                String tmpName = (String)oraObj.invalidName.get(i);
                String tmpType = (String)oraObj.invalidType.get(i);
                addLine(tmpName + fieldSep
                    + tmpType);
            }
        }


        // The upload result is stored in uploadStatus, and the method returns the same way whether
        // the upload succeeds or fails; only an exception is logged.
        try {
            uploadStatus =
                uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime,
                    state);
            if (uploadStatus)
                return;
            else
                return;
        } catch (Exception err) {
            err.printStackTrace();

            logToErrorFile("Error", "Exception while uploading");

        }

    }

    public void Modified_objects_dd(String methodName, String measureName, String targetHost, String reportingName,
                                    String portNo, String siteName, String info, String msmtHost,
                                    String msmtTime, String state, EgTest testObj) {
        OraObjTest oraObj = (OraObjTest)testObj;
        // Returns at once if there are no modified rows, which is always the case after a first
        // run or a run that skipped the modified-object query.
        if (oraObj.modOwner == null || oraObj.modOwner.size() == 0) {
            return;
        }
        String tmpOwner = info;
        int sepIndex = info.indexOf(EgConfigInfo.infoFieldSeparator);
        if (sepIndex >= 0) {
            tmpOwner = info.substring(sepIndex + 1);
        }
        for (int i = 0; i < oraObj.modOwner.size(); i++) {
            if (((String)oraObj.modOwner.get(i)).equalsIgnoreCase(tmpOwner)) {
                String tmpName = (String)oraObj.modName.get(i);
                String tmpType = (String)oraObj.modType.get(i);
                String tmpTime = (String)oraObj.modTime.get(i);
                // Each line holds the name, type and last DDL time formatted as MM:DD:YYYY
                // HH:MI:SS, joined by fieldSep.
                addLine(tmpName + fieldSep
                    + tmpType + fieldSep + tmpTime);
            }
        }


        try {
            uploadStatus =
                uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime,
                    state);
            if (uploadStatus)
                return;
            else
                return;
        } catch (Exception err) {
            err.printStackTrace();

            logToErrorFile("Error", "Exception while uploading");

        }

    }
}
