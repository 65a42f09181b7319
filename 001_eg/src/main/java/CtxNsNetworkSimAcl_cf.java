/*
 * Builds one five-column row per simple ACL found under reportingName in the inherited
 * networkSimpleAclHash, keyed by ACL name. After collectMetrics() runs, each ACL's list supplies
 * type, source and trace level as strings, trace facility as an Integer and reflex time as a Long.
 * Blank strings and null or negative numbers are shown as "-", so every column is a non-empty
 * string before addNewMeasure() receives the row. A short list skips that ACL. Any exception,
 * including a wrong element type in a cast, sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsNetworkSimAcl_cf extends CtxNsConfigTestBase {

    public CtxNsNetworkSimAcl_cf(String[] localArgs) {
        super(localArgs);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
    }

    public void computeMeasures (Hashtable params) {

        try {
            collectMetrics();

            // aclHash contains the following
            // <acl-name, arrayList>
            // arrayList contains the following
            // <0> aclType
            // <1> aclSource
            // <2> traceLevel
            // <3> traceFacility
            // <4> reflexTime
            Hashtable aclHash = null;
            // If there is no outer table or no entry for this reportingName, aclHash stays null
            // and the method returns below.
            if (networkSimpleAclHash != null && networkSimpleAclHash.containsKey(reportingName))
                aclHash = (Hashtable)networkSimpleAclHash.get(reportingName);

            if (aclHash == null || aclHash.size() == 0) {
                System.out.println("[" + entity + "] aclHash is null or aclHash Size is zero, So return!");
                return;
            }

            Enumeration e = aclHash.keys();
            while (e.hasMoreElements()) {
                // get the current aclName
                String aclName = (String) e.nextElement();

                // get the arrayList corresponding to this acl
                ArrayList arrayList = (ArrayList) aclHash.get(aclName);
                // Five values are read by index, and get(4) on a shorter list would throw;
                // skipping such lists keeps the other ACLs reported.
                if (arrayList == null || arrayList.size() < 5) {
                    continue;
                }

                // extract values from arrayList
                String aclType = (String) arrayList.get(0);
                String aclSource = (String) arrayList.get(1);
                String aclTraceLevel = (String) arrayList.get(2);
                // These casts need an Integer at index 3 and a Long at index 4. Any other type
                // throws ClassCastException into the catch, which ends the whole run.
                Integer t1 = (Integer) arrayList.get(3);
                Long t2 = (Long) arrayList.get(4);

                if (aclType == null || aclType.length() <= 0) aclType = "-";
                if (aclSource == null || aclSource.length() <= 0) aclSource = "-";
                if (aclTraceLevel == null || aclTraceLevel.length() <= 0) aclTraceLevel = "-";

                // -5 stands in for a missing value, so the single ">= 0" test turns null and
                // negative alike into "-". For example, 3 gives "3", null gives -5 and then "-",
                // and -1 gives "-".
                int aclTraceFacility = -5;
                if (t1 != null) {
                    aclTraceFacility = t1.intValue();
                }
                String aclTraceFacilityStr = "-";
                if (aclTraceFacility >= 0) {
                    aclTraceFacilityStr = aclTraceFacility + "";
                }

                // Same scheme as trace facility, held as a long to match the Long read from index
                // 4.
                long aclReflexTime = -5;
                if (t2 != null) {
                    aclReflexTime = t2.longValue();
                }
                String aclReflexTimeStr = "-";
                if (aclReflexTime >= 0) {
                    aclReflexTimeStr = aclReflexTime + "";
                }


                // The add order fixes the row's columns: type, source, trace level, facility,
                // reflex time.
                ArrayList measure = new ArrayList();
                measure.add(aclType);
                measure.add(aclSource);
                measure.add(aclTraceLevel);
                measure.add(aclTraceFacilityStr);
                measure.add(aclReflexTimeStr);

                addNewMeasure(aclName, measure);
            }

        } catch (Exception ex) {
            System.out.println("[" + entity + "] Exception occur at computeMeasures() method runnning time " + ex);
            configError = true;
        }
    }

    //************************************************************************
    //*    main
    //************************************************************************
    public static void main(String args[]) {
        CtxNsNetworkSimAcl_cf test = new CtxNsNetworkSimAcl_cf(args);
        // computeMeasures does not read params, so main passes an empty table.
        test.computeMeasures (new Hashtable());
    }
    //************************************************************************

}
