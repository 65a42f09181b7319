/*
 * Reports the Oracle parameters bitmap_merge_area_size and create_bitmap_area_size as one row of
 * string measures for the SID given by the "info" parameter. computeMeasures copies both values
 * from datacoll through checkNull, in that order, once computeValues returns true. A false result
 * sets configError instead, and an empty datacoll reports nothing.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class retrieves the Configuration values of ORacle Bitmap Info.
 *
 */
public class OraBitMapInfo_cf extends OraServerBase {

    ////// Constructor /////////////
    public OraBitMapInfo_cf(String parameters[]) {
        super(parameters);
        // Two measures, matching the two values added in computeMeasures.
        setMeasureCount(2);
        setConfigInfoTestFlag(false);

        String infoVal = getValueForParam("info");
        setSid(infoVal);
    }

    public void computeMeasures(Hashtable params) {
        Object dummy = null;
        if (computeValues() == false) {
            configError = true;
            return;
        }
        if (!datacoll.isEmpty()) {
            ArrayList measures = new ArrayList();
            measures.add(checkNull((String) datacoll.get("bitmap_merge_area_size"), null));
            measures.add(checkNull((String) datacoll.get("create_bitmap_area_size"), null));

            addNewMeasure(measures); // Organize the Measurements in a format expected out of collect method.
        }
    }

    public static void main(String[] args) throws Exception {
        Hashtable prevResult = new Hashtable();

        OraBitMapInfo_cf obackupInfoRule = new OraBitMapInfo_cf(args);
        obackupInfoRule.computeMeasures(prevResult);

    }
}
