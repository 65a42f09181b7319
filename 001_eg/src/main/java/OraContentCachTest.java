/*
 * Reports content cache activity as rates. computeMeasures reads four cumulative counters for the
 * configured home directory through getMetrics and passes them to getFinalMetrics, which turns
 * requests, hits and combined misses into change divided by timeSinceLastTest. The previous
 * readings live in ht_modPlSql_previous_metrics between runs, so the first run after start, or
 * after that table is cleared, reports -1 for each value. A null read either clears those readings
 * or is reported as a null measure, depending on ht_errors for the home directory.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraContentCachTest
        extends EgO9iASHttpServerTest {

    /**
     * Previous raw values, keyed as s_oraHomeDir plus ":requests.count", ":hits.count" or
     * ":d_missesCount"; each rate is taken against these, and every run replaces them with the
     * current raw values.
     */
    private Hashtable ht_modPlSql_previous_metrics = new Hashtable();
    /**
     * Order matters: getFinalMetrics reads the returned list by position, taking 0 and 1 as the
     * two miss counters, 2 as hits and 3 as requests.
     */
    private String[] s_a_sessionCacheMetrics = {"newMisses.count", "staleMisses.count", "hits.count", "requests.count"};
    private String s_oraHomeDir;

    public OraContentCachTest(String[] argv) {
        super(argv);
        // Three measures, matching the three values getFinalMetrics returns: requests, hits and
        // misses, in that order.
        setMeasureCount(3);
        s_oraHomeDir = getValueForParam("homeDir");
        System.out.println("s_oraHomeDir = " + s_oraHomeDir);
    }

    public void computeMeasures(Hashtable inputHashtable) {
        ArrayList cacheMetrics = getMetrics(s_oraHomeDir, "ContentCache",
                s_a_sessionCacheMetrics, measurePeriod);
        // A null result with ht_errors holding "false" for this home directory discards the stored
        // previous values, so the next successful read starts over with -1 values; other null
        // results report a null measure instead.
        if ((cacheMetrics == null) && (((String) ht_errors.get(s_oraHomeDir)).equals("false"))) {
            for (Enumeration keys = ht_modPlSql_previous_metrics.keys();
                 keys.hasMoreElements();) {
                ht_modPlSql_previous_metrics.remove(keys.nextElement());
            }
            return;
        }
        else if (cacheMetrics != null) {
            addNewMeasure(getFinalMetrics(cacheMetrics));
        }
        else {
            addNewMeasure(null, true);
        }

    }

    private ArrayList getFinalMetrics(ArrayList rawMetrics) {
        double d_value, d_previous_value, currentMissesCount;
        ArrayList cacheMetrics = new ArrayList();

        // Calculate content cache requests value
        if (!(ht_modPlSql_previous_metrics.containsKey(
                s_oraHomeDir + ":requests.count"))) {
            // First sight of the counter: only the baseline is stored and -1 is reported, since a
            // rate needs two readings.
            cacheMetrics.add(new Double( -1));
            ht_modPlSql_previous_metrics.put(
                    s_oraHomeDir + ":requests.count",
                    new Double(((Double) rawMetrics.get(3)).doubleValue()));
        }
        else {
            d_value = ((Double) rawMetrics.get(3)).doubleValue();
            d_previous_value = ( (Double) ht_modPlSql_previous_metrics.get(
                    s_oraHomeDir + ":requests.count")).doubleValue();
            if (timeSinceLastTest > 0) {
                // The rate is the counter's change divided by timeSinceLastTest; e.g. previous
                // 1000, current 1300 and timeSinceLastTest 60 give 5.0.
                d_value = (d_value - d_previous_value) / timeSinceLastTest;
            }
            else {
                // A zero or negative interval gives -1 rather than dividing, and the current value
                // still becomes the new baseline.
                d_value = -1;
            }
            // a negative rate is reported as -1
            if (d_value >= 0) {
                cacheMetrics.add(new Double(d_value));
                ht_modPlSql_previous_metrics.put(
                        s_oraHomeDir + ":requests.count",
                        new Double(((Double) rawMetrics.get(3)).
                                doubleValue()));
            }
            else {
                // The baseline is replaced even when -1 is reported, so after a counter drop, e.g.
                // from 1000 to 200, the next rate is measured from 200.
                cacheMetrics.add(new Double( -1));
                ht_modPlSql_previous_metrics.put(
                        s_oraHomeDir + ":requests.count",
                        new Double(((Double) rawMetrics.get(3)).
                                doubleValue()));
            }
        }

        // Calculate content cache hits value
        if (!(ht_modPlSql_previous_metrics.containsKey(
                s_oraHomeDir + ":hits.count"))) {
            cacheMetrics.add(new Double( -1));
            ht_modPlSql_previous_metrics.put(
                    s_oraHomeDir + ":hits.count",
                    new Double(((Double) rawMetrics.get(2)).doubleValue()));
        }
        else {
            d_value = ((Double) rawMetrics.get(2)).doubleValue();
            d_previous_value = ( (Double) ht_modPlSql_previous_metrics.get(
                    s_oraHomeDir + ":hits.count")).doubleValue();
            if (timeSinceLastTest > 0) {

                d_value = (d_value - d_previous_value) / timeSinceLastTest;
            }
            else {
                d_value = -1;
            }
            // a negative rate is reported as -1
            if (d_value >= 0) {
                cacheMetrics.add(new Double(d_value));
                ht_modPlSql_previous_metrics.put(
                        s_oraHomeDir + ":hits.count",
                        new Double(((Double) rawMetrics.get(2)).
                                doubleValue()));
            }
            else {
                cacheMetrics.add(new Double( -1));
                ht_modPlSql_previous_metrics.put(
                        s_oraHomeDir + ":hits.count",
                        new Double(((Double) rawMetrics.get(2)).
                                doubleValue()));
            }
        }

        // Calculate content cache misses value
        currentMissesCount = ( (Double) rawMetrics.get(0)).doubleValue() +
                ( (Double) rawMetrics.get(1)).doubleValue();
        // Misses combine both miss counters, e.g. 40 new plus 10 stale gives 50, and are tracked
        // under their own d_missesCount key rather than under a raw metric name.
        if (!(ht_modPlSql_previous_metrics.containsKey(
                s_oraHomeDir + ":d_missesCount"))) {
            cacheMetrics.add(new Double( -1));
            ht_modPlSql_previous_metrics.put(
                    s_oraHomeDir + ":d_missesCount",
                    new Double(currentMissesCount));
        }
        else {
            d_value = currentMissesCount;
            d_previous_value = ( (Double) ht_modPlSql_previous_metrics.get(
                    s_oraHomeDir + ":d_missesCount")).doubleValue();
            if (timeSinceLastTest > 0) {
                d_value = (d_value - d_previous_value) / timeSinceLastTest;
            }
            else {
                d_value = -1;
            }
            // a negative rate is reported as -1
            if (d_value >= 0) {
                cacheMetrics.add(new Double(d_value));
                ht_modPlSql_previous_metrics.put(
                        s_oraHomeDir + ":d_missesCount",
                        new Double(currentMissesCount));
            }
            else {
                cacheMetrics.add(new Double( -1));
                ht_modPlSql_previous_metrics.put(
                        s_oraHomeDir + ":d_missesCount",
                        new Double(currentMissesCount));
            }
        }

        // Holds three entries, one per block, each either a non-negative rate or -1.
        return cacheMetrics;
    }

}//end class
