/*
 * Turns the per-node RPC entries stored under this test's reportingName in the inherited
 * networkRpcNodeHash into one measure row per node, keyed by node name. computeMeasures calls
 * collectMetrics(), then looks up the inner table. For each node it copies health and the info
 * text key into a two-column row and hands it to addNewMeasure(). Null or empty text becomes "-",
 * entries with fewer than two values are skipped, and any exception sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsNetworkRpcNode_cf  extends CtxNsConfigTestBase {

    public CtxNsNetworkRpcNode_cf(String[] localArgs) {
        super(localArgs);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
    }

    public void computeMeasures (Hashtable params) {

        try {
            collectMetrics();

            // networkRpcNodeHash contains the following
            // <rpc-node, arrayList>
            // arrayList contains the following
            // <0> health
            // <1> info text key
            Hashtable rpcNodesHash = null;
            // The outer table or its entry for reportingName may be missing; either case leaves
            // rpcNodesHash null, so the run ends below without adding rows.
            if (networkRpcNodeHash != null && networkRpcNodeHash.containsKey(reportingName))
                rpcNodesHash = (Hashtable)networkRpcNodeHash.get(reportingName);

            if (rpcNodesHash == null || rpcNodesHash.size() == 0) {
                System.out.println("[" + entity + "] rpcNodesHash is null or rpcNodesHash Size is zero, So return!");
                return;
            }

            // Hashtable keys come back in no fixed order, so rows are added in no particular
            // sequence.
            Enumeration e = rpcNodesHash.keys();
            while (e.hasMoreElements()) {
                // get the current rpcNode
                String rpcNode = (String) e.nextElement();

                // get the arrayList corresponding to this rpcNode
                ArrayList arrayList = (ArrayList) rpcNodesHash.get(rpcNode);
                // A list shorter than two cannot supply both columns, so that node is left out
                // rather than stopping the loop through the catch.
                if (arrayList == null || arrayList.size() < 2) {
                    continue;
                }

                // extract values from arrayList
                String health = (String) arrayList.get(0);
                String infoTxtKey = (String) arrayList.get(1);

                if (health == null || health.length() <= 0) health = "-";
                if (infoTxtKey == null || infoTxtKey.length() <= 0) infoTxtKey = "-";

                // The add order, health then info text key, is the column order of the reported
                // row.
                ArrayList measure = new ArrayList();
                measure.add(health);
                measure.add(infoTxtKey);

                addNewMeasure(rpcNode, measure);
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
        CtxNsNetworkRpcNode_cf test = new CtxNsNetworkRpcNode_cf(args);
        // computeMeasures never reads params, so an empty table is enough to drive a run.
        test.computeMeasures (new Hashtable());
    }
    //************************************************************************
}
