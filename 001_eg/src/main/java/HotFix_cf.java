/*
 * Lists applied patches by running swlist through a shell pipeline that strips leading '#'
 * characters and spaces, then records one configuration entry per patch name, each with the value
 * "-". Empty or missing output, or any exception, sets configError, and agentless mode skips the
 * work entirely.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HotFix_cf extends GenericTest {

    EgUtilities egu = null;

    public HotFix_cf(String[] testargs) {
        super(testargs);
        setMeasureCount(2);
        setConfigInfoTestFlag(true);
        egu = EgUtilities.createInstance();
    }

    public void computeMeasures(Hashtable params) {
        if (meAgentless == true)
            return;

        try {

            String command = "";
            String isPatchedSt = "-";
            command = "/usr/sbin/swlist -l patch | grep applied | sed 's/^ *# *//g' | sed 's/^ *//g'";

            ArrayList updatesTmp = egu.getCommandOutputLines(command, true);

            if (updatesTmp == null || updatesTmp.size() == 0) {
                configError = true;
                return;
            }

            String rTmp = null;
            String ramInfo = null;

            int updatesTmpLen = updatesTmp.size();
            for (int j = 0; j < updatesTmpLen; j++) {
                ramInfo = (String) updatesTmp.get(j);
                // WARNING lines, and lines that still begin with a space after the sed stages, are
                // not patch rows and are skipped.
                if (ramInfo.startsWith("WARNING:") || ramInfo.startsWith(" ")) {
                    continue;
                }

                rTmp = ramInfo.trim();
                if (rTmp.length() == 0) {
                    continue;
                }

                // Only the first whitespace-separated token is kept, so "ABC123 some description"
                // yields the key "ABC123"; the trimmed line is non-empty, so at least one token
                // always exists.
                StringTokenizer catTokens = new StringTokenizer(rTmp);
                while (catTokens.hasMoreTokens()) {
                    rTmp = catTokens.nextToken();
                    break;
                }

                ArrayList al = new ArrayList();
                al.add(isPatchedSt);
                addNewMeasure(rTmp, al);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            configError = true;
        }
    }

    /**
     * Runs one collection pass with empty parameters.
     */
    public static void main(String args[]) throws Exception {
        HotFix_cf fsm = new HotFix_cf(args);
        Hashtable hh = new Hashtable();
        fsm.computeMeasures(hh);
    }
}
