/*
 * Collects ZFS space, snapshot, clone, compression and quota figures for each dataset that has no
 * origin, and reports twelve values per dataset. computeMeasures first lists datasets with their
 * origins over a remote shell. For each dataset whose origin column is "-", it runs a series of
 * zfs commands through execCmdForAgentLess, converts sizes with convertToGB, and passes the row to
 * addNewMeasure under the dataset name. Along the way it keeps raw command output per dataset in
 * three public Hashtables, which freeTest replaces with empty ones.
 */
import com.eg.EgDbInfo;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ZFSDiskusageTest extends GenericTest {

    /**
     * Maps a dataset name to its grep'd snapshot lines; set whenever the snapshot command returns
     * any line.
     */
    public Hashtable ddHash_snap = new Hashtable();
    /**
     * Maps a dataset name to the clone command's lines after the first; stored whenever that
     * command returns output.
     */
    public Hashtable ddHash_clone = new Hashtable();
    /**
     * Holds the same snapshot lines as ddHash_snap, but only when their summed used size is above
     * zero.
     */
    public Hashtable ddHash_total_used = new Hashtable();

    public ZFSDiskusageTest(String args[]) {
        super(args);
        setMeasureCount(measureCount);
    }

    @Override
    public void computeMeasures(Hashtable hst) {
        // -5 is the value reported when a figure could not be gathered; these are set once, before
        // the loop over datasets.
        double snapCount = -5;
        double snapUsed = -5;
        double clCount = -5;
        double clUsed = -5;
        double compflag = -5;
        double compratio = -5;
        double qUsed = -5;
        double qUsedSpace = -5;
        double availstor = -5;
        double ref = -5;
        double uspercent = -5;
        double va1total = -5;


        // Only agentless mode collects here; otherwise the method sets isNewDynamicInfoTest and
        // returns without reporting any row.
        if (!this.meAgentless) {

            isNewDynamicInfoTest = true;
            return;
        }
        String zfsPath = null;

        try {

            // Collection runs only for SSH or rexec access to a host whose agentless OS is
            // SOLARIS; any other combination reports nothing.
            if ((isSSH || isRexec) && alos.equalsIgnoreCase("SOLARIS")) {



                // A user of NONE or a password of none (case ignored) is logged as a configuration
                // error and ends the pass.
                if (aluser.equalsIgnoreCase("NONE") || alpassword.equalsIgnoreCase("none")) {
                    errorMsg = "ZFSDiskusageTest is configured in Agentless and os/aluser can't " + " be NONE for " + reportingName;
                    logToErrorFile("ERROR", entity, errorMsg);
                    return;
                }

                // Output is one line per dataset, origin first; a null or empty result ends the
                // pass.
                ArrayList parray = execCmdForAgentLess("/usr/sbin/zfs list -o origin,name");
                if (parray == null || parray.size() == 0) {
                    return;
                }



                String line = null;
                String cloneName = null;
                if (parray != null && parray.size() > 0) {
                    // Starts at 1 to skip the command's header line.
                    for (int i = 1; i < parray.size(); i++) {
                        line = (String) parray.get(i);
                        if (line == null || line.trim().length() == 0) {
                            continue;
                        }

                        // Only datasets whose origin column is "-" get a row, that is, datasets
                        // not cloned from a snapshot. A line such as "- pool/data" yields the
                        // fsName pool/data.
                        if (line.startsWith("-")) {
                            StringTokenizer st = new StringTokenizer(line);
                            String origin = st.nextToken();
                            String fsName = st.nextToken();
                            if (fsName == null || fsName.length() == 0) {
                                continue;
                            }
                            /* for used space used vs Available */
                            try {
                                // The second line of zfs list for one dataset holds name, used,
                                // avail and refer; fewer than two lines skips the dataset
                                // entirely.
                                ArrayList result = execCmdForAgentLess("/usr/sbin/zfs list " + fsName);
                                if (result == null || result.size() < 2) {
                                    continue;
                                }
                                if (result != null && result.size() > 0) {
                                    line = (String) result.get(1);
                                    StringTokenizer st1 = new StringTokenizer(line);
                                    if (st1.countTokens() >= 4) {
                                        String name = st1.nextToken();
                                        qUsed = convertToGB(st1.nextToken());
                                        availstor = convertToGB(st1.nextToken());
                                        ref = convertToGB(st1.nextToken());
                                    }
                                }
                                // Total is used plus available, and the percentage is used over
                                // total. For example, 2 GB used and 6 GB available give a total of
                                // 8 and 25 percent. If both are zero, -5 is reported instead of
                                // dividing by zero.
                                va1total = qUsed + availstor;
                                if (qUsed == 0 && availstor == 0) {
                                    uspercent = -5;
                                } else {
                                    uspercent = (qUsed / va1total) * 100;
                                }

                            } catch (Exception ex) {
                                logToErrorFile("ERROR", entity, "error in executing used Space Cmd");
                            }

                            /* snapshot */
                            try {

                                // grep keeps every snapshot line containing the dataset name. The
                                // line count becomes snapCount, and the second column is summed in
                                // GB over lines with at least five columns.
                                ArrayList result = execCmdForAgentLess("/usr/sbin/zfs list -t snapshot | grep " + fsName);

                                double tuse = 0;
                                if (result != null && result.size() > 0) {
                                    snapCount = result.size();
                                    ddHash_snap.put(fsName, result);
                                    for (int j = 0; j < result.size(); j++) {
                                        line = (String) result.get(j);

                                        StringTokenizer st1 = new StringTokenizer(line);

                                        if (st1.countTokens() >= 5) {
                                            String name = st1.nextToken();
                                            String used = st1.nextToken();
                                            try {
                                                if (used != null && !used.equals("") && used.trim().length() != 0) {
                                                    tuse += convertToGB(used);
                                                }
                                            } catch (Exception e) {
                                                logToErrorFile("ERROR", entity, "Error In converting to gb");
                                            }
                                        }
                                    }
                                    snapUsed = tuse;
                                    if (snapUsed > 0) {
                                        ddHash_total_used.put(fsName, result);
                                    }

                                } else {
                                    snapCount = -5;
                                    snapUsed = -5;
                                }
                            } catch (Exception e) {
                                logToErrorFile("ERROR", entity, "Error while executing snapshot list command");
                            }

                            /* clone count and space used */
                            try {
                                // grep -v - drops every line containing a hyphen, so datasets
                                // without an origin fall away; the loop starts at 1 to skip the
                                // first line of what remains.
                                ArrayList result = execCmdForAgentLess("/usr/sbin/zfs list -o origin,name,used,avail,refer,mountpoint | grep -v -");
                                double tuse = 0;
                                int count = 0;
                                ArrayList ptmp = new ArrayList();
                                String usedStr = null;


                                if (result != null && result.size() > 0) {
                                    for (int k = 1; k < result.size(); k++) {
                                        ptmp.add(result.get(k));
                                        line = (String) result.get(k);
                                        StringTokenizer st1 = new StringTokenizer(line);

                                        String name = st1.nextToken();

                                        // The origin column is cut at "@" to get the source
                                        // dataset, so an origin of pool/data@snap1 matches the
                                        // fsName pool/data.
                                        String orgName = new StringTokenizer(name, "@").nextToken();
                                        if (fsName.equals(orgName)) {
                                            count++;
                                            // Skips the name column so that usedStr is the used
                                            // column.
                                            st1.nextToken();
                                            usedStr = st1.nextToken();
                                            if (!usedStr.equals("") && usedStr != null && usedStr.trim().length() != 0) {
                                                tuse += convertToGB(usedStr);
                                            } else {
                                                tuse = -5;
                                            }

                                        } else {
                                            // A non-matching line sets count back to zero, so
                                            // clCount ends as the run of matching lines at the end
                                            // of the output, while tuse sums every match.
                                            count = 0;
                                        }
                                    }

                                    // ptmp holds every line after the first, not just this
                                    // dataset's clones.
                                    ddHash_clone.put(fsName, ptmp);

                                }
                                clCount = count;
                                clUsed = tuse;

                            } catch (Exception e) {
                                logToErrorFile("ERROR", entity, "Error In Executing The clone command");
                                e.printStackTrace();
                            }

                            try {
                                ArrayList result = execCmdForAgentLess("/usr/sbin/zfs get compression " + fsName);

                                String compression = null;
                                if (result != null && result.size() > 0) {
                                    // The second line of zfs get holds name, property and value,
                                    // and the third token is the value. A value of off gives
                                    // compflag 0; any other setting gives 1.
                                    line = (String) result.get(1);
                                    StringTokenizer st1 = new StringTokenizer(line);
                                    compression = st1.nextToken();
                                    String name = st1.nextToken();
                                    compression = st1.nextToken();
                                    if (compression.equalsIgnoreCase("off")) {
                                        compflag = 0;
                                    } else {
                                        compflag = 1;
                                    }
                                }
                            } catch (Exception e) {
                                logToErrorFile("ERROR", entity, "Error In Executing The Compression Status command");
                            }



                            try {
                                ArrayList result = execCmdForAgentLess("/usr/sbin/zfs get compressratio " + fsName);
                                double value = 0;
                                String compress = null;
                                if (result != null && result.size() > 0) {
                                    line = (String) result.get(1);
                                    StringTokenizer st1 = new StringTokenizer(line);
                                    String name = st1.nextToken();
                                    name = st1.nextToken();
                                    compress = st1.nextToken();
                                    if (!compress.equals("") && compress != null && compress.trim().length() != 0) {
                                        // The ratio is the text before the x, so 1.50x gives 1.5;
                                        // a value without an x stays 0.
                                        if (compress.indexOf("x") >= 0) {
                                            value = Double.parseDouble(compress.substring(0, compress.indexOf("x")));
                                        }
                                    }


                                } else {
                                    value = 0;
                                }
                                compratio = value;
                            } catch (Exception e) {
                                logToErrorFile("ERROR", entity, "Error In Executing The Compress Ratio Command");
                            }



                            try {
                                ArrayList result = execCmdForAgentLess("/usr/sbin/zfs get quota " + fsName);
                                double quota = 0;
                                String qtavalue = null;
                                if (result != null && result.size() > 0) {
                                    line = (String) result.get(1);
                                    StringTokenizer st1 = new StringTokenizer(line);
                                    String name = st1.nextToken();
                                    name = st1.nextToken();
                                    qtavalue = st1.nextToken();


                                    // convertToGB returns 0 on unparseable text, so a quota of
                                    // none is reported as 0: it uppercases to NONE, finds no unit
                                    // letter, and fails to parse NON.
                                    if (!qtavalue.equals("") && qtavalue != null && qtavalue.trim().length() != 0) {
                                        try {
                                            quota = convertToGB(qtavalue);
                                        } catch (Exception ex) {
                                            quota = -5;
                                        }
                                    }


                                }
                                qUsedSpace = quota;
                            } catch (Exception e) {
                                logToErrorFile("ERROR", entity, "Error While Executing The Quota Command");
                            }

                            // The value order is the row layout: available, used, referenced,
                            // total, used percent, snapshot count and size, clone count and size,
                            // compression flag, compression ratio, quota.
                            ArrayList vArray = new ArrayList();
                            vArray.add(new Double(availstor));
                            vArray.add(new Double(qUsed));
                            vArray.add(new Double(ref));
                            vArray.add(new Double(va1total));
                            vArray.add(new Double(uspercent));
                            vArray.add(new Double(snapCount));
                            vArray.add(new Double(snapUsed));
                            vArray.add(new Double(clCount));
                            vArray.add(new Double(clUsed));
                            vArray.add(new Double(compflag));
                            vArray.add(new Double(compratio));
                            vArray.add(new Double(qUsedSpace));




                            addNewMeasure(fsName, vArray);
                        }
                    }
                }
            }
        } catch (Exception e) {

            // Any exception escaping the per-dataset blocks ends the whole pass with this log
            // entry, so no rows are reported for the remaining datasets.
            logToErrorFile("ERROR", entity, "ZFS not found or ZFS not installed");
        }

    }

    /**
     * Runs one shell command on targetHost with the agentless credentials and returns its output
     * lines, or null when the command yields nothing or throws. A new EgJavaSSH object is built
     * for every call.
     */
    public ArrayList execCmdForAgentLess(String arg0) {
        ArrayList tmpArray = null;
        try {
            EgJavaSSH ssh = null;
            if (isSSH || isRexec) {
                ssh = new EgJavaSSH(targetHost, sshPort, aluser, alpassword, EgMainAgent.TIME_OUT_JavaSsh);
            }
            tmpArray = ssh.executeCommand(arg0);
            // A two-element result is treated as a pair whose first element is the list of output
            // lines.
            if (tmpArray != null && tmpArray.size() == 2) {
                tmpArray = (ArrayList) tmpArray.get(0);
            }
            if (tmpArray == null || tmpArray.size() == 0) {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return tmpArray;
    }

    /**
     * Converts a zfs size string to gigabytes, checking the unit letters K, M, G, T in that order
     * after uppercasing. The number before the letter is divided by the factor: 512M gives
     * 512/1024 = 0.5, and 2T gives 2 / (1/1024) = 2048. The result goes through
     * EgDbInfo.formatValue and is parsed back to a double.
     */
    private double convertToGB(String usedV) {
        double tVal = 0;
        double usedVal = 0;
        int index = 0;
        double cFactor = 0;
        try {
            String hucInput = usedV.trim().toUpperCase();
            if (hucInput.indexOf("K") >= 0) {
                index = hucInput.indexOf("K");
                cFactor = 1024 * 1024;
            } else if (hucInput.indexOf("M") >= 0) {
                index = hucInput.indexOf("M");
                cFactor = 1024;
            } else if (hucInput.indexOf("G") >= 0) {
                index = hucInput.indexOf("G");
                cFactor = 1;
            } else if (hucInput.indexOf("T") >= 0) {
                index = hucInput.indexOf("T");
                cFactor = 1.0 / 1024;
            }

            // With no unit letter after the first character, the last character is cut off and the
            // rest is parsed; any parse failure returns 0.
            if (index > 0) {
                return Double.parseDouble(EgDbInfo.formatValue(Double.parseDouble(hucInput.substring(0, index)) / cFactor));
            } else {
                return Double.parseDouble(hucInput.substring(0, hucInput.length() - 1));
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Replaces the three per-dataset Hashtables with empty ones, dropping output kept from earlier
     * passes.
     */
    public void freeTest() {
        ddHash_snap = new Hashtable();
        ddHash_clone = new Hashtable();
        ddHash_total_used = new Hashtable();
    }
}
