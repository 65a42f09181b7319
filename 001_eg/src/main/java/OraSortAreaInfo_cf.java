/*
 * Reports the two sort area sizes. After a successful computeValues with a non-empty datacoll,
 * each value gets the suffix Bytes and both are added as one row, while a failed computeValues
 * sets configError.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraSortAreaInfo_cf extends OraServerBase {

    public static void main(String[] args) throws Exception {
            Hashtable currentValues = new Hashtable();

        new OraSortAreaInfo_cf(args).computeMeasures(currentValues);
    }

        public OraSortAreaInfo_cf(String[] args) {
            super(args);
            setMeasureCount(2);
            setConfigInfoTestFlag(false);
                setSid(getValueForParam("info"));
        }


        public void computeMeasures(Hashtable params) {
            ArrayList row = null;
            if (computeValues()) {
                    if (!datacoll.isEmpty()) {
                            row = new ArrayList();
                            // A missing key is appended as the text null, which gives null Bytes.
                            row.add(new StringBuffer().append((String)datacoll.get("sort_area_size")).append(" Bytes").toString());
                            row.add(new StringBuffer().append((String)datacoll.get("sort_area_retained_size")).append(" Bytes").toString());
                            addNewMeasure(row);
                    }

            } else {
                configError = true;
            }
        }
}
