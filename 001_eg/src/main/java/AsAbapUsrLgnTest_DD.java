/*
 * Builds and uploads separator-joined lines for the user-logon test from the data exposed by
 * AsAbapUsrLgnTest. logouts_dd turns each entry of the logout table into a nine-field line, and
 * loggedIn_dd joins the eleven String cells of each logged-in row. Both methods return early on
 * missing or empty data. They also report only when the descriptor, after removing a leading "+",
 * equals ALL in any case. Each then makes at most one uploadResults call for all of its lines.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AsAbapUsrLgnTest_DD extends EgTest_DD {

    /**
     * Result of the latest upload from either method.
     */
    boolean uploadStatus = false;

    public AsAbapUsrLgnTest_DD(String ts) {
        super(ts);

    }

    public void logouts_dd(String contractid, String acct, String tfn, String seg,
                              String prtnrid, String lsvl, String grpnm, String host, String mgrhost,
                              String mgrport, EgTest tf) {

        // With an unrecognized Jco version the getter returns null, so the method ends here
        // silently.
        Hashtable ht_logout = ((AsAbapUsrLgnTest) tf).getLogoutDDTable();

        if (ht_logout == null || ht_logout.isEmpty() || ht_logout.size() == 0) {
            return;
        }

        boolean ddFound = false;
        ArrayList ddLogout = null;
        StringBuffer ddLine = null;
        if (ht_logout != null && ht_logout.size() > 0) {

            String strippedName = new String(grpnm);
            // Example: "+all" becomes "all", which passes the ALL check below because it ignores
            // case.
            if (grpnm.startsWith("+")) {
                strippedName = grpnm.substring(1, grpnm.length());
            }

            //DD is only reported for the ALL descriptor
            if (!strippedName.equalsIgnoreCase("ALL")) {
                return;
            }


            String measureName = null;
            String dName = null;
            Enumeration all_DDLogout = null;

            String lastAccess = "-";
            String lNotAvailable = "-";
            long hoursFromGMT = -5;

            all_DDLogout = ht_logout.keys();


            while (all_DDLogout.hasMoreElements()) {
                dName = (String) all_DDLogout.nextElement();
                ddLogout = (ArrayList) ht_logout.get(dName);
                // Each value list is read as index 0 a String, index 1 a Long logon time, and
                // indexes 2 and 3 Strings.
                Long actualLogonTime = (Long) ddLogout.get(1);
                if (actualLogonTime != null) {
                    lastAccess   = actualLogonTime.toString();
                }
                // Line layout: key, three "-" fields, entry 0, logon time, entry 2, entry 3, then
                // "-", giving nine fields and eight separators.
                ddLine = new StringBuffer();
                ddLine.append(dName);
                ddLine.append(fieldSep);
                ddLine.append(lNotAvailable);  //Empty
                ddLine.append(fieldSep);
                ddLine.append(lNotAvailable);  //Empty
                ddLine.append(fieldSep);
                ddLine.append(lNotAvailable);  //Empty
                ddLine.append(fieldSep);
                ddLine.append((String) ddLogout.get(0));
                ddLine.append(fieldSep);
                ddLine.append(lastAccess);
                ddLine.append(fieldSep);
                ddLine.append((String) ddLogout.get(2));
                ddLine.append(fieldSep);
                ddLine.append((String) ddLogout.get(3));
                ddLine.append(fieldSep);
                ddLine.append(lNotAvailable);  //Empty
                System.out.println("DD : Adding dd line str for user logon test, logout measure : " + measureName);
                super.addLine(ddLine.toString());
                ddFound = true;
            }
            if (ddFound) {
                // One upload covers the lines for every key in the table.
                uploadStatus = uploadResults(contractid, acct, seg, prtnrid, lsvl, grpnm, host, mgrhost, mgrport);
                if (uploadStatus) {
                    System.out.println(strippedName + " : logouts_dd: DD upload success");
                } else {
                    System.out.println(strippedName + " : logouts_dd: DD upload failed");
                }
            } else {
                System.out.println(strippedName + " : logouts_dd : No data to upload");
            }
        } else {
            System.out.println("logouts_dd: No DD");
        }
    }

    public void loggedIn_dd(String methodName, String measureName, String targetHost, String reportingName,
                            String portNo, String siteName, String info, String msmtHost, String msmtTime,
                            String state, EgTest tf) {

        // Each row must hold at least eleven String cells, read by position 0 through 10.
        ArrayList dd_loggedin = ((AsAbapUsrLgnTest) tf).getLoggedInUsersDD();

        if (dd_loggedin == null || dd_loggedin.isEmpty() || dd_loggedin.size() == 0) {
            return;
        }
        boolean ddFound = false;
        ArrayList ddLogin = null;
        StringBuffer ddLine = null;

        // Here the descriptor comes from info; the empty-list return above happens before this
        // check.
        String strippedName = new String(info);
        if (info.startsWith("+")) {
            strippedName = info.substring(1, info.length());
        }

        //DD is only reported for the ALL descriptor
        if (!strippedName.equalsIgnoreCase("ALL")) {
            return;
        }

        String tName = null;
        String dName = null;
        String sysID = null;
        String gate = null;
        String startUpTime = null;
        String actLogTime = null;
        String timeDiff = null;
        String gmtTime = null;
        String prof = null;
        String doName = null;
        String langName = null;

        if (dd_loggedin != null && dd_loggedin.size() > 0) {
            for (int i = 0; i < dd_loggedin.size(); i++) {
                ddLogin = (ArrayList) dd_loggedin.get(i);

                tName = (String) ddLogin.get(0);
                dName = (String) ddLogin.get(1);
                sysID = (String) ddLogin.get(2);
                gate = (String) ddLogin.get(3);
                startUpTime = (String) ddLogin.get(4);
                actLogTime = (String) ddLogin.get(5);
                timeDiff = (String) ddLogin.get(6);
                gmtTime = (String) ddLogin.get(7);
                prof = (String) ddLogin.get(8);
                doName = (String) ddLogin.get(9);
                langName = (String) ddLogin.get(10);

                ddLine = new StringBuffer();

                // Cells are appended in index order with a separator between each, so eleven
                // fields and no trailing separator.
                ddLine.append(tName).append(fieldSep).append(dName).append(fieldSep)
                        .append(sysID).append(fieldSep).append(gate).append(fieldSep)
                        .append(startUpTime).append(fieldSep).append(actLogTime).append(fieldSep)
                        .append(timeDiff).append(fieldSep).append(gmtTime).append(fieldSep)
                        .append(prof).append(fieldSep).append(doName).append(fieldSep)
                        .append(langName);

                super.addLine(ddLine.toString());
                ddFound = true;
            }
            if (ddFound) {
                System.out.println("loggedIn_dd: Added DD lines for descriptor " + strippedName);
            }
        } else {
            System.out.println("loggedIn : no dd data for " + strippedName);
        }

        if (ddFound) {

            // Upload runs only after every row has been added, so all rows go up in one call.
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if (uploadStatus) {
                System.out.println(strippedName + " : loggedIn_dd : DD upload success");
            } else {
                System.out.println(strippedName + " : loggedIn_dd : DD upload failed");
            }
        } else {
            System.out.println(strippedName + " : no dd to upload");
        }
    }
}
