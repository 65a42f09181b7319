/*
 * Reports one three-column row per traffic domain stored under reportingName in the inherited
 * networkTrafficDomainHash. computeMeasures calls collectMetrics() and takes the inner table,
 * which is keyed by domain name. It reads type, operation and description strings from each
 * domain's list, replaces null or empty ones with "-", and hands the row to addNewMeasure() under
 * the domain name. A missing or empty table ends the run with a console message and no rows; any
 * exception sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsNetworkTDomain_cf extends CtxNsConfigTestBase {

    public CtxNsNetworkTDomain_cf(String[] localArgs) {
        super(localArgs);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
    }


    public void computeMeasures (Hashtable params) {

        try {
            collectMetrics();

            // networkTrafficDomainHash contains the following
            // <traffic-domain, arrayList>
            // arrayList contains the following
            // <0> domain-type
            // <1> operation
            // <2> desc
            Hashtable tdHash = null;
            // containsKey is checked first, so a missing reportingName leaves tdHash null and the
            // empty check below returns.
            if (networkTrafficDomainHash != null && networkTrafficDomainHash.containsKey(reportingName))
                tdHash = (Hashtable)networkTrafficDomainHash.get(reportingName);

            if (tdHash == null || tdHash.size() == 0) {
                System.out.println("[" + entity + "] tdHash is null or tdHash Size is zero, So return!");
                return;
            }

            Enumeration e = tdHash.keys();
            while (e.hasMoreElements()) {
                // get tdName for the current traffic-domain
                String tdName = (String) e.nextElement();

                // get the arrayList corresponding to this traffic-domain
                ArrayList arrayList = (ArrayList) tdHash.get(tdName);
                // Lists with fewer than three values are skipped, since get(2) on them would throw
                // into the catch and abort every remaining domain.
                if (arrayList == null || arrayList.size() < 3) {
                    continue;
                }

                // extract values from arrayList
                String trafficType = (String) arrayList.get(0);
                String op = (String) arrayList.get(1);
                String desc = (String) arrayList.get(2);

                // "-" keeps every column a non-empty string; for example, a null operation is
                // reported as "-".
                if (trafficType == null || trafficType.length() <= 0) trafficType = "-";
                if (op == null || op.length() <= 0) op = "-";
                if (desc == null || desc.length() <= 0) desc = "-";

                // The adds run type, operation, description, which sets the row's column order.
                ArrayList measure = new ArrayList();
                measure.add(trafficType);
                measure.add(op);
                measure.add(desc);

                addNewMeasure(tdName, measure);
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
        CtxNsNetworkTDomain_cf test = new CtxNsNetworkTDomain_cf(args);
        // computeMeasures never reads params, so an empty table is passed.
        test.computeMeasures (new Hashtable());
    }
    //************************************************************************

}
