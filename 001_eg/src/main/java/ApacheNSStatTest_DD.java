/*
 * Uploads detail lines for an Apache status test, one method per connection state (waiting,
 * starting, reading, replying, keep-alive, DNS lookup, logging, graceful finish). Every method
 * casts the passed EgTest to ApacheNSStatTest and reads its matching list field, so the test must
 * have filled that list before the method is called. Non-blank entries are trimmed and added with
 * addLine, then uploadResults is called once with the caller's arguments. An empty or null list
 * means nothing is added or uploaded.
 */
import java.util.ArrayList;

public class ApacheNSStatTest_DD extends EgTest_DD {

    /**
     * Holds the result of the most recent uploadResults call; it is shared by all eight methods
     * and overwritten by each upload.
     */
    boolean uploadStatus = false;

    /**
     * Only constructs an instance with a fixed test name; no detail method is invoked.
     */
    public static void main(String ar[]) {
        ApacheNSStatTest_DD apacheNSStatTest_dd = new ApacheNSStatTest_DD("trr");

    }

    public ApacheNSStatTest_DD(String testName) {
        super(testName);
    }

    /**
     * Sends the waiting-connection detail lines held by the given test.
     */
    public void waitConn_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest et) {

        // The cast is outside the try, so an EgTest of another type throws ClassCastException to
        // the caller.
        ArrayList ddWaitConnectionList = ((ApacheNSStatTest) et).ddWaitConnectionList;

        // With no lines there is no upload at all, not an empty upload.
        if (ddWaitConnectionList == null || ddWaitConnectionList.size() == 0) {
            return;
        } else {
            String serverresult_tmp = "";
            String serverresult = "";

            int serverResultSize = ddWaitConnectionList.size();
            for (int i = 0; i < serverResultSize; i++) {
                serverresult_tmp = (String) ddWaitConnectionList.get(i);
                // Null and zero-length entries are skipped; a whitespace-only entry passes this
                // check and is added as an empty line after trimming.
                if (serverresult_tmp == null || serverresult_tmp.length() == 0) {
                    continue;
                }
                serverresult = serverresult_tmp.trim();

                // Each line is added before the upload, in list order.
                addLine(serverresult);
            }

            try {

                // Uploads once for the whole list; targetHost is not among the forwarded
                // arguments.
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

                if (!uploadStatus) {
                    return;
                }


            } catch (Exception e) {
                // A failed upload is logged and swallowed, so the caller sees no exception.
                e.printStackTrace();
                logToErrorFile("Error", "Exception while uploading [ADRepHealthTest_DD]");
                return;

            }

        }
    }

    /**
     * Sends the starting-up detail lines from ddStartUpList, same add-then-upload sequence.
     */
    public void startUp_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest et) {

        // Casting here fails with ClassCastException if et is not an ApacheNSStatTest.
        ArrayList ddStartUpList = ((ApacheNSStatTest) et).ddStartUpList;

        if (ddStartUpList == null || ddStartUpList.size() == 0) {
            return;
        } else {

            String serverresult_tmp = "";
            String serverresult = "";

            int serverResultSize = ddStartUpList.size();
            for (int i = 0; i < serverResultSize; i++) {
                serverresult_tmp = (String) ddStartUpList.get(i);
                // Skips null or empty entries; only non-empty ones are trimmed and added.
                if (serverresult_tmp == null || serverresult_tmp.length() == 0) {
                    continue;
                }
                serverresult = serverresult_tmp.trim();
                addLine(serverresult);
            }

            try {

                // One upload covers all the lines added in the loop above.
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

                if (!uploadStatus) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                logToErrorFile("Error", "Exception while uploading [ADRepHealthTest_DD]");
                return;
            }

        }
    }

    /**
     * Sends the reading-request detail lines from ddReadRequestList.
     */
    public void readRequest_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest et) {

        ArrayList ddReadRequestList = ((ApacheNSStatTest) et).ddReadRequestList;

        // An absent or empty list ends the call before any line is added.
        if (ddReadRequestList == null || ddReadRequestList.size() == 0) {
            return;
        } else {

            String serverresult_tmp = "";
            String serverresult = "";

            int serverResultSize = ddReadRequestList.size();
            for (int i = 0; i < serverResultSize; i++) {
                serverresult_tmp = (String) ddReadRequestList.get(i);
                if (serverresult_tmp == null || serverresult_tmp.length() == 0) {
                    continue;
                }
                serverresult = serverresult_tmp.trim();
                addLine(serverresult);
            }

            try {
                // Result lands in the shared uploadStatus field.
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                if (!uploadStatus) {
                    return;
                }
            } catch (Exception e) {
                // Exceptions from the upload are printed and logged, then the method returns
                // normally.
                e.printStackTrace();
                logToErrorFile("Error", "Exception while uploading [ADRepHealthTest_DD]");
                return;
            }

        }
    }

    /**
     * Sends the sending-reply detail lines from ddSendReplyList.
     */
    public void sendReply_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest et) {

        ArrayList ddSendReplyList = ((ApacheNSStatTest) et).ddSendReplyList;

        if (ddSendReplyList == null || ddSendReplyList.size() == 0) {
            return;
        } else {

            String serverresult_tmp = "";
            String serverresult = "";

            int serverResultSize = ddSendReplyList.size();
            for (int i = 0; i < serverResultSize; i++) {
                serverresult_tmp = (String) ddSendReplyList.get(i);
                // Blank entries are left out so they add no lines.
                if (serverresult_tmp == null || serverresult_tmp.length() == 0) {
                    continue;
                }
                serverresult = serverresult_tmp.trim();
                addLine(serverresult);
            }

            try {
                // Upload happens only after every non-empty entry has been added.
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                if (!uploadStatus) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                logToErrorFile("Error", "Exception while uploading [ADRepHealthTest_DD]");
                return;
            }

        }
    }

    /**
     * Sends the keep-alive detail lines from ddKeepAliveList.
     */
    public void keepAlive_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest et) {

        ArrayList ddKeepAliveList = ((ApacheNSStatTest) et).ddKeepAliveList;

        // Null or empty list: nothing is added or uploaded.
        if (ddKeepAliveList == null || ddKeepAliveList.size() == 0) {
            return;
        } else {

            String serverresult_tmp = "";
            String serverresult = "";

            int serverResultSize = ddKeepAliveList.size();
            for (int i = 0; i < serverResultSize; i++) {
                serverresult_tmp = (String) ddKeepAliveList.get(i);
                if (serverresult_tmp == null || serverresult_tmp.length() == 0) {
                    continue;
                }
                serverresult = serverresult_tmp.trim();
                addLine(serverresult);
            }

            try {
                // uploadStatus reflects this call only; earlier methods' results are overwritten.
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                if (!uploadStatus) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                logToErrorFile("Error", "Exception while uploading [ADRepHealthTest_DD]");
                return;
            }

        }
    }

    /**
     * Sends the DNS-lookup detail lines from ddDnsLookupList.
     */
    public void dnsLookup_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest et) {

        ArrayList ddDnsLookupList = ((ApacheNSStatTest) et).ddDnsLookupList;

        if (ddDnsLookupList == null || ddDnsLookupList.size() == 0) {
            return;
        } else {

            String serverresult_tmp = "";
            String serverresult = "";

            int serverResultSize = ddDnsLookupList.size();
            for (int i = 0; i < serverResultSize; i++) {
                serverresult_tmp = (String) ddDnsLookupList.get(i);
                // Entries are checked for null before trim, so a null entry never throws here.
                if (serverresult_tmp == null || serverresult_tmp.length() == 0) {
                    continue;
                }
                serverresult = serverresult_tmp.trim();
                addLine(serverresult);
            }

            try {
                // Called once per invocation, regardless of how many lines were added.
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                if (!uploadStatus) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                logToErrorFile("Error", "Exception while uploading [ADRepHealthTest_DD]");
                return;
            }

        }
    }

    /**
     * Sends the logging-state detail lines from ddLoggingList.
     */
    public void logging_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest et) {

        ArrayList ddLoggingList = ((ApacheNSStatTest) et).ddLoggingList;

        if (ddLoggingList == null || ddLoggingList.size() == 0) {
            return;
        } else {

            String serverresult_tmp = "";
            String serverresult = "";

            int serverResultSize = ddLoggingList.size();
            for (int i = 0; i < serverResultSize; i++) {
                // Entries are cast to String, so a list holding another type throws
                // ClassCastException outside the try.
                serverresult_tmp = (String) ddLoggingList.get(i);
                if (serverresult_tmp == null || serverresult_tmp.length() == 0) {
                    continue;
                }
                serverresult = serverresult_tmp.trim();
                addLine(serverresult);
            }

            try {
                // The same nine arguments are forwarded unchanged to uploadResults.
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                if (!uploadStatus) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();

                // The logged message text is fixed and does not include the exception details.
                logToErrorFile("Error", "Exception while uploading [ADRepHealthTest_DD]");
                return;
            }

        }
    }

    /**
     * Same add-then-upload sequence for ddGraceFinishList. As in the others, targetHost is
     * accepted but not passed to uploadResults.
     */
    public void graceFinish_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest et) {

        // Reads the graceful-finish list from the passed test; the cast fails for any other EgTest
        // type.
        ArrayList ddGraceFinishList = ((ApacheNSStatTest) et).ddGraceFinishList;

        if (ddGraceFinishList == null || ddGraceFinishList.size() == 0) {
            return;
        } else {

            String serverresult_tmp = "";
            String serverresult = "";

            int serverResultSize = ddGraceFinishList.size();
            for (int i = 0; i < serverResultSize; i++) {
                serverresult_tmp = (String) ddGraceFinishList.get(i);
                // Empty and null entries are skipped; others are trimmed before being added.
                if (serverresult_tmp == null || serverresult_tmp.length() == 0) {
                    continue;
                }
                serverresult = serverresult_tmp.trim();
                addLine(serverresult);
            }

            try {
                // Uploads the lines added above in one call.
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
                if (!uploadStatus) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                logToErrorFile("Error", "Exception while uploading [ADRepHealthTest_DD]");
                return;
            }

        }
    }
}
