/*
 * Reports seven mts_ settings collected by the base class as a single measure row, or flags a
 * configuration error when collection fails.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraMtsServerInfo_cf extends OraServerBase {
    public OraMtsServerInfo_cf(String[] argsArray) {
        super(argsArray);
        setMeasureCount(7);
        setConfigInfoTestFlag(false);

        String sid = getValueForParam("info");
        setSid(sid);

    }

    public void computeMeasures(Hashtable params) {
        String strMSG = null;
        // A false result sets configError and ends the run with no row.
        boolean flag = computeValues();

        if (!flag) {
            configError = true;
            return;
        }
        if (!datacoll.isEmpty()) {
            // Values go in a fixed order matching setMeasureCount(7); each passes through
            // checkNull with no unit appended.
            ArrayList row = new ArrayList();
            row.add(checkNull((String) datacoll.get("mts_listener_address"), null));
            row.add(checkNull((String) datacoll.get("mts_max_dispatchers"), null));
            row.add(checkNull((String) datacoll.get("mts_max_servers"), null));
            row.add(checkNull((String) datacoll.get("mts_multiple_listeners"), null));
            row.add(checkNull((String) datacoll.get("mts_servers"), null));
            row.add(checkNull((String) datacoll.get("mts_service"), null));
            row.add(checkNull((String) datacoll.get("mts_sessions"), null));
            addNewMeasure(row);
        }
    }

    public static void main(String[] argsArray) throws Exception {

        Hashtable infoTable = new Hashtable();

        OraMtsServerInfo_cf obj = new OraMtsServerInfo_cf(argsArray);
        obj.computeMeasures(infoTable);

    }
}
