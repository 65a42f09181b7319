/*
 * Runs the ipcs semaphore listing, groups its rows by owner, and reports two values per owner: the
 * number of sets and the summed semaphore count. It also reports a running total under "Total".
 * computeMeasures fetches the lines through runCommand and passes them to addToReportByOwnerOnly,
 * which rebuilds ddHash and calls addNewMeasure. ddHash is public so IpcsSemaphorTest_DD can read
 * it after computeMeasures has run, and freeTest empties it.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IpcsSemaphorTest extends GenericTest {
    /**
     * Maps an owner name, or "Total", to a list of "~!~"-joined rows; each parse replaces it with
     * a new table.
     */
    public Hashtable ddHash = new Hashtable();

    /**
     * The constructor sets at most one of these flags; with report_by absent none is set and no
     * measure is ever added.
     */
    private boolean reportOwnerOnly = false;
    private boolean reportTotalOnly = false;
    private boolean reportBoth = false;

    public IpcsSemaphorTest(String[] args) {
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

    public void freeTest() {
        this.ddHash = new Hashtable();
    }

    public void computeMeasures(Hashtable input) {
        ArrayList results = runCommand("ipcs -s -a");
        // With no output this returns before ddHash is rebuilt, so ddHash keeps its previous
        // contents.
        if (results == null || results.size() == 0) return;
        addToReportByOwnerOnly(results);
    }

    private void addToReportByOwnerOnly(ArrayList results) {
        this.ddHash = new Hashtable();
        Hashtable byOwner = new Hashtable();
        int size = results.size();
        for (int i = 0; i < size; i++) {
            String line = (String) results.get(i);
            if (line == null || line.length() == 0) continue;
            line = line.trim();
            if (line.startsWith("IPC") || line.startsWith("T") || line.startsWith("ID") || line.startsWith("Semaphores")) continue;
            StringTokenizer stz = new StringTokenizer(line, " ");
            int sz = stz.countTokens();
            // Rows with fewer than eleven space-separated tokens are skipped. The first four
            // tokens are discarded and the next seven are read in order, so the fifth token is
            // taken as the owner.
            if (sz < 11) continue;
            stz.nextToken();
            stz.nextToken();
            stz.nextToken();
            stz.nextToken();
            String owner = stz.nextToken();
            String perms = stz.nextToken();
            String uid = stz.nextToken();
            String gid = stz.nextToken();
            String nsems = stz.nextToken();
            String otime = stz.nextToken();
            String ctime = stz.nextToken();

            // per-owner value is "<set count>#<semaphore count>"
            if (byOwner.containsKey(owner.trim())) {
                String val = (String) byOwner.get(owner.trim());
                StringTokenizer vstz = new StringTokenizer(val, "#");
                int sz2 = vstz.countTokens();
                int noProc = 0;
                int noSema = 0;
                if (sz2 == 2) {
                    String s = vstz.nextToken();
                    // Example: root first seen with nsems 1 stores "1#1". A second root row with
                    // nsems 3 parses to 2 sets and 1 + 3 = 4 semaphores, stored as "2#4". A
                    // non-numeric nsems throws inside the second parse, so the owner's semaphore
                    // sum drops to 0 while the set count still rises.
                    try { noProc = Integer.parseInt(s); noProc++; } catch (NumberFormatException e) { noProc = 0; }
                    s = vstz.nextToken();
                    try { noSema = Integer.parseInt(s); noSema = noSema + Integer.parseInt(nsems); } catch (NumberFormatException e) { noSema = 0; }
                    byOwner.put(owner.trim(), noProc + "#" + noSema);
                }
            } else {
                byOwner.put(owner.trim(), "1#" + nsems);
            }
            String dd = owner + "~!~" + perms + "~!~" + uid + "~!~" + gid + "~!~" + nsems + "~!~" + otime + "~!~" + ctime;
            if (ddHash.containsKey(owner.trim())) {
                ArrayList v = (ArrayList) ddHash.get(owner.trim());
                if (v == null || v.size() == 0) v = new ArrayList();
                v.add(dd);
                ddHash.put(owner.trim(), v);
            } else {
                ArrayList v = new ArrayList();
                v.add(dd);
                ddHash.put(owner.trim(), v);
            }

            // Every row is also listed under "Total", so that list holds all parsed rows
            // regardless of owner.
            if (ddHash.containsKey("Total")) {
                ArrayList v = (ArrayList) ddHash.get("Total");
                if (v == null || v.size() == 0) v = new ArrayList();
                v.add(dd);
                ddHash.put("Total", v);
            } else {
                ArrayList v = new ArrayList();
                v.add(dd);
                ddHash.put("Total", v);
            }
        }
        if (byOwner == null || byOwner.size() == 0) return;
        double tProc = 0;
        double tSema = 0;
        Enumeration L = byOwner.keys();
        // Hashtable enumeration order is unspecified, and tProc and tSema are running sums. Each
        // "Total" measure therefore holds only the owners seen so far, and the one sent after the
        // last owner holds the full sum. Example: root "2#4" then app "1#2" give Total [2, 4] and
        // then [3, 6].
        while (L.hasMoreElements()) {
            double sz = 0;
            double sz1 = -5;
            double sz2 = -5;
            String key = (String) L.nextElement();
            if (key == null || key.length() == 0) continue;
            String val = (String) byOwner.get(key);
            if (val == null || val.length() == 0) continue;
            StringTokenizer stz = new StringTokenizer(val, "#");
            sz = stz.countTokens();
            if (sz < 2) continue;
            String s = stz.nextToken();
            String h = stz.nextToken();
            double noProc = Double.parseDouble(s);
            double noSema = Double.parseDouble(h);

            ArrayList v = new ArrayList();
            v.add(new Double(noProc));
            v.add(new Double(noSema));
            tProc = tProc + noProc;
            tSema = tSema + noSema;

            ArrayList t = new ArrayList();
            t.add(new Double(tProc));
            t.add(new Double(tSema));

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
            // are only printed, and the output is still returned. Any other shape yields null, as
            // does any exception.
            if (vecResult != null && vecResult.size() == 2) {
                result = (ArrayList) vecResult.get(0);
                ArrayList errMsg = (ArrayList) vecResult.get(1);
                if (errMsg != null && errMsg.size() > 0) {
                    String errStr = errMsg.toString();
                    System.out.println("Error Message [IpcsSemaphorTest] Could not Run command " + command + "  Error msg =" + errStr);
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
