/*
 * Turns the fifteen database-wide NLS settings gathered by OraNlsServerBase into one measure row,
 * in the same order as the names queried, with missing or blank values shown as a dash.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraNlsInfo_cf extends OraNlsServerBase {

    public OraNlsInfo_cf(String[] argsArray) {
        super(argsArray);
        setMeasureCount(15);
        setConfigInfoTestFlag(false);
        String sid = getValueForParam("info");
        setSid(sid);

    }

    public void computeMeasures(Hashtable params) {
        String strMSG = null;
        String unavailString = "-";
        // Null when no connection was obtained; after a query failure it may hold only the
        // properties read before the error.
        datacoll = computeValues();
        if (datacoll != null && !datacoll.isEmpty()) {
            ArrayList row = new ArrayList();
            // A name absent from the result returns null from get, which checkNull turns into -.
            row.add(checkNull((String) datacoll.get("NLS_CALENDAR"), null));
            row.add(checkNull((String) datacoll.get("NLS_CURRENCY"), null));
            row.add(checkNull((String) datacoll.get("NLS_DATE_FORMAT"), null));
            row.add(checkNull((String) datacoll.get("NLS_DATE_LANGUAGE"), null));
            row.add(checkNull((String) datacoll.get("NLS_DUAL_CURRENCY"), null));
            row.add(checkNull((String) datacoll.get("NLS_ISO_CURRENCY"), null));
            row.add(checkNull((String) datacoll.get("NLS_LANGUAGE"), null));
            row.add(checkNull((String) datacoll.get("NLS_LENGTH_SEMANTICS"), null));
            row.add(checkNull((String) datacoll.get("NLS_NUMERIC_CHARACTERS"), null));
            row.add(checkNull((String) datacoll.get("NLS_SORT"), null));
            row.add(checkNull((String) datacoll.get("NLS_TERRITORY"), null));
            row.add(checkNull((String) datacoll.get("NLS_TIME_FORMAT"), null));
            row.add(checkNull((String) datacoll.get("NLS_TIME_TZ_FORMAT"), null));
            row.add(checkNull((String) datacoll.get("NLS_TIMESTAMP_FORMAT"), null));
            row.add(checkNull((String) datacoll.get("NLS_TIMESTAMP_TZ_FORMAT"), null));
            addNewMeasure(row);
        }

        // Cleared so the collected properties are not held on the object after the row is added.
        datacoll = null;
    }

    public static void main(String[] argsArray) throws Exception {

        Hashtable infoTable = new Hashtable();

        OraNlsInfo_cf obj = new OraNlsInfo_cf(argsArray);
        obj.computeMeasures(infoTable);

    }

}
