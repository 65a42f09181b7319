/*
 * Reports six shared-server configuration values. computeMeasures calls the inherited
 * computeValues and, if datacoll has entries, passes each named value through checkNull and adds
 * them as one row in a fixed order.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraSharedServerInfo_cf extends OraServerBase {

    public static void main(String[] args) throws Exception {
            Hashtable currentValues = new Hashtable();

        new OraSharedServerInfo_cf(args).computeMeasures(currentValues);
    }


        public OraSharedServerInfo_cf(String[] args) {
            super(args);
            // Must match the six values added to each row.
            setMeasureCount(6);
            setConfigInfoTestFlag(false);
                setSid(getValueForParam("info"));
        }


        public void computeMeasures(Hashtable params) {
            ArrayList row = null;
            if (computeValues()) {
                    // An empty datacoll adds no row and does not set configError.
                    if (!datacoll.isEmpty()) {
                            row = new ArrayList();
                            row.add(checkNull((String)datacoll.get("circuits"), null));
                            row.add(checkNull((String)datacoll.get("dispatchers"), null));
                            row.add(checkNull((String)datacoll.get("max_dispatchers"), null));
                            row.add(checkNull((String)datacoll.get("max_shared_servers"), null));
                            row.add(checkNull((String)datacoll.get("shared_server_sessions"), null));
                            row.add(checkNull((String)datacoll.get("shared_servers"), null));
                            addNewMeasure(row);
                    }

            } else {
                    // Set only when computeValues reports failure.
                    configError = true;
            }
        }
}
