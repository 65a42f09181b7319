/*
 * Reports thirteen Oracle security and audit initialization parameters as one row of string
 * measures for the SID given by the "info" parameter. The constructor sets the measure count and
 * the SID. computeMeasures reads datacoll only after computeValues returns true, passing each
 * value through checkNull in a fixed order and then to addNewMeasure. A false result sets
 * configError and reports nothing, and an empty datacoll also reports nothing.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class retrieves the Configuration values of ORacle Audit Info.
 *
 */
public class OraAuditInfo_cf extends OraServerBase {

    ////// Constructor /////////////
    public OraAuditInfo_cf(String parameters[]) {
        super(parameters);

        // Must match the thirteen values added to the row in computeMeasures.
        setMeasureCount(13);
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

            // The order of these adds fixes which column each parameter lands in; a key absent
            // from datacoll yields null, which goes to checkNull with a null default.
            measures.add(checkNull((String) datacoll.get("O7_DICTIONARY_ACCESSIBILITY"), null));
            measures.add(checkNull((String) datacoll.get("audit_sys_operations"), null));
            measures.add(checkNull((String) datacoll.get("audit_file_dest"), null));
            measures.add(checkNull((String) datacoll.get("max_enabled_roles"), null));
            measures.add(checkNull((String) datacoll.get("os_authent_prefix"), null));
            measures.add(checkNull((String) datacoll.get("os_roles"), null));
            measures.add(checkNull((String) datacoll.get("rdbms_server_dn"), null));
            measures.add(checkNull((String) datacoll.get("remote_login_passwordfile"), null));
            measures.add(checkNull((String) datacoll.get("remote_os_authent"), null));
            measures.add(checkNull((String) datacoll.get("remote_os_roles"), null));
            measures.add(checkNull((String) datacoll.get("sql92_security"), null));
            measures.add(checkNull((String) datacoll.get("transaction_auditing"), null));
            measures.add(checkNull((String) datacoll.get("audit_trail"), null));

            addNewMeasure(measures); // Organize the Measurements in a format expected out of collect method.
        }
    }

    /**
     * Runs one collection from command-line arguments; computeMeasures never reads the empty table
     * passed in.
     */
    public static void main(String[] args) throws Exception {
        Hashtable prevResult = new Hashtable();

        OraAuditInfo_cf oInfoCollect = new OraAuditInfo_cf(args);
        oInfoCollect.computeMeasures(prevResult);

    }
}
