/*
 * Reports one configuration row per key of the table stored under reportingName in
 * dtlsProfilesHash, after collectMetrics() runs. Each key maps to a list whose first three entries
 * are Longs, rendered as text by getLongAsString, and whose next three are Strings, with null or
 * empty text replaced by "-". Keys whose list is null or shorter than six are skipped; any
 * exception sets configError and stops the loop.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsDtlsProfiles_cf extends CtxNsConfigTestBase {
    public CtxNsDtlsProfiles_cf(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
    }

    /**
     * m is not read. Rows are added in Hashtable key order, which has no fixed sequence; rows
     * added before an exception are not removed here.
     */
    @Override
    public void computeMeasures(Hashtable m) {
        try {
            collectMetrics();
            Hashtable infoHash = null;
            if (dtlsProfilesHash != null && dtlsProfilesHash.containsKey(reportingName))
                infoHash = (Hashtable) dtlsProfilesHash.get(reportingName);

            if (infoHash == null || infoHash.size() == 0)
                return;

            Enumeration em = infoHash.keys();
            while (em.hasMoreElements()) {
                String profileName = (String) em.nextElement();

                ArrayList list = (ArrayList) infoHash.get(profileName);
                if (list == null || list.size() < 6)
                    continue;
                String maxViewSup = getLongAsString((Long) list.get(0));
                String minViewSup = getLongAsString((Long) list.get(1));
                String procedureSup = getLongAsString((Long) list.get(2));
                // These casts expect String entries; any other type throws ClassCastException and
                // ends the loop for every remaining profile, not just this one.
                String allowMultpSSl = (String) list.get(3);
                String allowMultDh = (String) list.get(4);
                String allowMultLogic = (String) list.get(5);
                if (allowMultpSSl == null || allowMultpSSl.length() <= 0)
                    allowMultpSSl = "-";

                if (allowMultDh == null || allowMultDh.length() <= 0)
                    allowMultDh = "-";

                if (allowMultLogic == null || allowMultLogic.length() <= 0)
                    allowMultLogic = "-";

                ArrayList arrayList = new ArrayList();
                arrayList.add(maxViewSup);
                arrayList.add(minViewSup);
                arrayList.add(procedureSup);
                arrayList.add(allowMultpSSl);
                arrayList.add(allowMultDh);
                arrayList.add(allowMultLogic);
                addNewMeasure(profileName, arrayList);
            }
        } catch (Exception e) {
            configError = true;
        }

    }

    /**
     * this method will return string format of long. if param is null or less then zero then this method return's "-".
     */
    private String getLongAsString(Long lng) {
        // For example, 0 gives "0", 42 gives "42" and -1 gives "-". A null argument starts from
        // -5, so it takes the same path as a negative value.
        String re = "-";
        try {
            long value = -5;
            if (lng != null)
                value = lng.longValue();
            if (value >= 0)
                re = value + "";
        } catch (Exception e) {
            System.out.println("[" + entity + "] Exception occur will running getLongAsString() method. \n" + e);
        }
        return re;
    }

    /**
     * Builds the test from the command-line arguments and runs one collection pass with an empty
     * parameter table.
     */
    public static void main(String[] args) {
        Hashtable m = new Hashtable();
        CtxNsDtlsProfiles_cf obj = new CtxNsDtlsProfiles_cf(args);
        obj.computeMeasures(m);
    }
}
