/*
 * Reports seven values named parallel_* as one measure. The constructor declares seven measures,
 * clears the config info test flag and takes the SID from the info parameter. After computeValues
 * from the base class succeeds, computeMeasures reads those entries from datacoll in a fixed
 * order, passes each through checkNull with null as its second argument, and sends the list to
 * addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraParallelSvr_cf extends OraServerBase {

    public OraParallelSvr_cf(String[] argv) {
        super(argv);
        setMeasureCount(7);
        setConfigInfoTestFlag(false);
        setSid(getValueForParam("info"));
    }

    public void computeMeasures(Hashtable params) {

        ArrayList res = null;

        // A failed collection sets configError and reports nothing, while an empty datacoll also
        // reports nothing but leaves the flag alone.
        if (!computeValues()) {
            configError = true;
            return;
        }

        if (!datacoll.isEmpty()) {

            res = new ArrayList();
            res.add(checkNull((String) datacoll.get("parallel_adaptive_multi_user"), null));
            res.add(checkNull((String) datacoll.get("parallel_automatic_tuning"), null));
            res.add(checkNull((String) datacoll.get("parallel_execution_message_size"), null));
            res.add(checkNull((String) datacoll.get("parallel_max_servers"), null));
            res.add(checkNull((String) datacoll.get("parallel_min_percent"), null));
            res.add(checkNull((String) datacoll.get("parallel_min_servers"), null));
            res.add(checkNull((String) datacoll.get("parallel_threads_per_cpu"), null));

            addNewMeasure(res);
        }
    }

    public static void main(String args[]) throws Exception {
        Hashtable dateObject = new Hashtable();
        OraParallelSvr_cf objAdmGts = new OraParallelSvr_cf(args);
        objAdmGts.computeMeasures(dateObject);
    }
}
