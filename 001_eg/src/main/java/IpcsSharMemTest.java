/*
 * Runs the ipcs shared-memory listing, groups its rows by owner, and reports four values per
 * owner: segment count, segments with no attaches, summed attach count and summed size in KB. It
 * also reports a running total under "Total". computeMeasures gets the lines through runCommand
 * and passes them to addToReportByOwnerOnly, which rebuilds three detail tables and then calls
 * addNewMeasure. The tables are public so IpcsSharMemTest_DD can read them after computeMeasures
 * has run on the same instance, and freeTest replaces them with empty ones.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IpcsSharMemTest extends GenericTest {
    /**
     * Maps an owner name, or "Total", to every parsed row for that key, each row joined by "~!~".
     */
    public Hashtable ddHash1 = new Hashtable();
    /**
     * Uses the same keys, but holds only rows whose attach column is exactly "0"; an owner with no
     * such row still gets an empty list.
     */
    public Hashtable ddHash2 = new Hashtable();
    /**
     * Uses the same keys, but holds only rows whose attach column is anything other than "0"; an
     * owner whose rows all show "0" gets an empty list.
     */
    public Hashtable ddHash3 = new Hashtable();

    /**
     * Set by the constructor from report_by; with the parameter absent none is true and no measure
     * is added.
     */
    private boolean reportOwnerOnly = false;
    private boolean reportTotalOnly = false;
    private boolean reportBoth = false;

    public IpcsSharMemTest(String[] args) {
        super(args);
        setMeasureCount(this.measureCount);
        this.isNewDynamicInfoTest = true;
        // The match is case-insensitive: "Owner" gives owners only, "Total" gives only the total,
        // and any other non-null value gives both.
        String reportBy = getValueForParam("report_by");
        if (reportBy != null) {
            if (reportBy.equalsIgnoreCase("Owner")) {
                reportOwnerOnly = true;
            } else if (reportBy.equalsIgnoreCase("Total")) {
                reportTotalOnly = true;
            } else {
                reportBoth = true;
            }
        }
    }

    /**
     * Replaces all three tables, so the detail handlers find nothing until the next parse fills
     * them.
     */
    public void freeTest() {
        this.ddHash1 = new Hashtable();
        this.ddHash2 = new Hashtable();
        this.ddHash3 = new Hashtable();
    }

    public void computeMeasures(Hashtable input) {
        ArrayList results = runCommand("ipcs -m -a");
        // Empty or failed output returns before the tables are rebuilt, so they keep their
        // previous contents.
        if (results == null || results.size() == 0) return;
        addToReportByOwnerOnly(results);
    }

    private void addToReportByOwnerOnly(ArrayList results) {
        this.ddHash1 = new Hashtable();
        this.ddHash2 = new Hashtable();
        this.ddHash3 = new Hashtable();
        Hashtable byOwner = new Hashtable();
        int size = results.size();
        for (int i = 0; i < size; i++) {
            String line = (String) results.get(i);
            if (line == null || line.length() == 0) continue;
            line = line.trim();
            // Title and header lines are dropped by their leading text.
            if (line.startsWith("IPC") || line.startsWith("T") || line.startsWith("ID") || line.startsWith("Shared")) continue;
            StringTokenizer stz = new StringTokenizer(line, " ");
            int sz = stz.countTokens();
            // Rows with fewer than fifteen tokens are skipped. The first four tokens are discarded
            // and the next eleven are read in order, so the fifth token is taken as the owner.
            if (sz < 15) continue;
            stz.nextToken();
            stz.nextToken();
            stz.nextToken();
            stz.nextToken();
            String owner = stz.nextToken();
            String perms = stz.nextToken();
            String uid = stz.nextToken();
            String gid = stz.nextToken();
            String nattch = stz.nextToken();
            String byt = stz.nextToken();
            String cpid = stz.nextToken();
            String lpid = stz.nextToken();
            String atime = stz.nextToken();
            String dtime = stz.nextToken();
            String ctime = stz.nextToken();

            // per-owner value is "<segments>#<unattached segments>#<attaches>#<bytes>"
            if(byOwner.containsKey(owner.trim())) {
                String val = (String) byOwner.get(owner.trim());
                StringTokenizer vstz = new StringTokenizer(val, "#");
                int sz1 = vstz.countTokens();
                int noProc = 0, noSeg0 = 0, noAtch = 0;
                long totSize = 0;
                // Example: owner db first seen with attaches 2 and 4096 bytes stores "1#0#2#4096".
                // A second db row with attaches 0 and 1024 bytes gives 2 segments, 1 unattached, 2
                // + 0 = 2 attaches and 5120 bytes, stored as "2#1#2#5120".
                if (sz1 == 4) {
                    String s = vstz.nextToken();
                    try { noProc = Integer.parseInt(s); noProc++; } catch (NumberFormatException e) { noProc = 0; }
                    s = vstz.nextToken();
                    try {
                        noSeg0 = Integer.parseInt(s);
                        // Only the literal text "0" counts as unattached; the same test drives the
                        // split into ddHash2 and ddHash3 below.
                        if (nattch.trim().equalsIgnoreCase("0")) {
                            noSeg0++;
                        }
                    } catch (NumberFormatException e) { noSeg0 = 0; }
                    s = vstz.nextToken();
                    try { noAtch = Integer.parseInt(s); noAtch = noAtch + Integer.parseInt(nattch); } catch (NumberFormatException e) { noAtch = 0; }
                    s = vstz.nextToken();
                    // Bytes are summed as long. A
                    // non-numeric part resets only its own counter to 0.
                    try { totSize = Long.parseLong(s); totSize = totSize + Long.parseLong(byt); } catch (NumberFormatException e) { totSize = 0; }
                    byOwner.put(owner.trim(), noProc + "#" + noSeg0 + "#" + noAtch + "#" + totSize);
                }
            } else {
                // The first row for an owner stores its attach and byte columns as raw text. They
                // are parsed only when a later row for that owner arrives, or in the final loop.
                int noSeg0 = 0;
                if (nattch.trim().equalsIgnoreCase("0")) {
                    noSeg0 = 1;
                }
                byOwner.put(owner.trim(), "1#" + noSeg0 + "#" + nattch + "#" + byt);
            }
            // The detail row carries the size in KB rather than bytes, so 4096 bytes becomes 4.0.
            double szB = Double.parseDouble(byt.trim());
            String dd = owner + "~!~" + perms + "~!~" + uid + "~!~" + gid + "~!~" + nattch + "~!~" + (szB / 1024.0) + "~!~" + cpid + "~!~" + lpid + "~!~" + atime + "~!~" + dtime + "~!~" + ctime;
            if (ddHash1.containsKey(owner.trim())) {
                ArrayList v = (ArrayList) ddHash1.get(owner.trim());
                if (v == null || v.size() == 0) v = new ArrayList();
                v.add(dd);
                ddHash1.put(owner.trim(), v);
            } else {
                ArrayList v = new ArrayList();
                v.add(dd);
                ddHash1.put(owner.trim(), v);
            }

            // Every row also lands under "Total", so that list holds all parsed rows.
            if (ddHash1.containsKey("Total")) {
                ArrayList v = (ArrayList) ddHash1.get("Total");
                if (v == null || v.size() == 0) v = new ArrayList();
                v.add(dd);
                ddHash1.put("Total", v);
            } else {
                ArrayList v = new ArrayList();
                v.add(dd);
                ddHash1.put("Total", v);
            }

            // ddHash2 and ddHash3 take the same row depending on whether its attach column is "0".
            // The list is stored back even when nothing was added, so every owner and "Total" has
            // a key in both tables.
            if (ddHash2.containsKey(owner.trim())) {
                ArrayList v = (ArrayList) ddHash2.get(owner.trim());
                if (v == null || v.size() == 0) v = new ArrayList();
                if (nattch.trim().equalsIgnoreCase("0")) {
                    v.add(dd);
                }
                ddHash2.put(owner.trim(), v);
            } else {
                ArrayList v = new ArrayList();
                if (nattch.trim().equalsIgnoreCase("0")) {
                    v.add(dd);
                }
                ddHash2.put(owner.trim(), v);
            }

            if(ddHash2.containsKey("Total")) {
                ArrayList v = (ArrayList) ddHash2.get("Total");
                if (v == null || v.size() == 0) v = new ArrayList();
                if (nattch.trim().equalsIgnoreCase("0")) {
                    v.add(dd);
                }
                ddHash2.put("Total", v);
            } else {
                ArrayList v = new ArrayList();
                if (nattch.trim().equalsIgnoreCase("0")) {
                    v.add(dd);
                }
                ddHash2.put("Total", v);
            }

            if(ddHash3.containsKey(owner.trim())) {
                ArrayList v = (ArrayList) ddHash3.get(owner.trim());
                if (v == null || v.size() == 0) v = new ArrayList();
                if (!nattch.trim().equalsIgnoreCase("0")) {
                    v.add(dd);
                }
                ddHash3.put(owner.trim(), v);
            } else {
                ArrayList v = new ArrayList();
                if (!nattch.trim().equalsIgnoreCase("0")) {
                    v.add(dd);
                }
                ddHash3.put(owner.trim(), v);
            }

            if (ddHash3.containsKey("Total")) {
                ArrayList v = (ArrayList) ddHash3.get("Total");
                if (v == null || v.size() == 0) v = new ArrayList();
                if (!nattch.trim().equalsIgnoreCase("0")) {
                    v.add(dd);
                }
                ddHash3.put("Total", v);
            } else {
                ArrayList v = new ArrayList();

                if (!nattch.trim().equalsIgnoreCase("0")) {
                    v.add(dd);
                }
                ddHash3.put("Total", v);
            }
        }
        if (byOwner == null || byOwner.size() == 0) return;
        double tProc = 0;
        double tSeg0 = 0;
        double tAtch = 0;
        double tSize = 0;
        // Hashtable enumeration order is unspecified, and the t values are running sums. Each
        // "Total" measure therefore holds only the owners seen so far, and the one sent after the
        // last owner holds the full sum. Example: db "2#1#2#5120" and web "1#0#3#2048" give a
        // final Total of 3, 1, 5 and 7.0 KB.
        Enumeration L = byOwner.keys();
        while (L.hasMoreElements()) {
            double sz = 0;
            double sz1 = -5;
            double sz2 = -5;
            double sz3 = -5;
            double sz4 = -5;
            String key = (String) L.nextElement();
            if (key == null || key.length() == 0) continue;
            String val = (String) byOwner.get(key);
            if (val == null || val.length() == 0) continue;
            StringTokenizer stz = new StringTokenizer(val, "#");
            sz = stz.countTokens();
            if (sz < 4) continue;
            String s = stz.nextToken();
            String h = stz.nextToken();
            String k = stz.nextToken();
            String m = stz.nextToken();
            double noProc = Double.parseDouble(s);
            double noSeg0 = Double.parseDouble(h);
            double noAtch = Double.parseDouble(k);
            double totSize = Double.parseDouble(m);
            // Bytes become KB here, so the fourth measure and its running total are both in KB.
            totSize = totSize / 1024.0;

            // The per-owner measure order is segments, unattached segments, attaches, then KB.
            ArrayList v = new ArrayList();
            v.add(new Double(noProc));
            v.add(new Double(noSeg0));
            v.add(new Double(noAtch));
            v.add(new Double(totSize));
            tProc = tProc + noProc;
            tSeg0 = tSeg0 + noSeg0;
            tAtch = tAtch + noAtch;
            tSize = tSize + totSize;

            ArrayList t = new ArrayList();
            t.add(new Double(tProc));
            t.add(new Double(tSeg0));
            t.add(new Double(tAtch));
            t.add(new Double(tSize));

            if (reportOwnerOnly) {
                addNewMeasure(key, v);
            } else if (reportBoth) {
                addNewMeasure(key, v);
            }

            if (reportTotalOnly) {
                addNewMeasure("Total", t);
            } else if (reportBoth) {
                addNewMeasure("Total", t);
            }
        }
    }


    private ArrayList runCommand(String command) {
        ArrayList result = null;
        try {
            EgUtilities u = EgUtilities.createInstance();
            ArrayList vecResult = u.getExecOutputLines(command);
            // Element 0 is read as the output lines and element 1 as the error lines. Error lines
            // are only printed, and the output is still returned. Any other shape gives null, as
            // does any exception from the call.
            if (vecResult != null && vecResult.size() == 2) {
                result = (ArrayList) vecResult.get(0);
                ArrayList errMsg = (ArrayList) vecResult.get(1);
                if (errMsg != null && errMsg.size() > 0) {
                    String errStr = errMsg.toString();
                    System.out.println("Error Message [IpcsSharMemTest] Could not Run command " + command + "  Error msg =" + errStr);
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
