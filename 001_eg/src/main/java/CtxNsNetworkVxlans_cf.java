/*
 * Reports one six-column row per VXLAN stored under reportingName in the inherited
 * networkVxlansHash, keyed by VXLAN name. After collectMetrics(), each list yields an Integer VLAN
 * id, four strings and a Long server IP value. Numbers become their decimal text, or "-" when null
 * or negative, and blank strings become "-". getLongAsString() converts the Long, while the
 * Integer VLAN id is converted inline by the same rule. Short lists are skipped, and any exception
 * sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsNetworkVxlans_cf extends CtxNsConfigTestBase {

    public CtxNsNetworkVxlans_cf(String[] localArgs) {
        super(localArgs);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
    }


    public void computeMeasures (Hashtable params) {

        try {
            collectMetrics();

            // vxlansHash contains the following
            // <vxlan-name, arrayList>
            // arrayList contains the following
            // <0> vlan-id
            // <1> source-ip
            // <2> dst-ip
            // <3> lb-mode
            // <4> is-server-ip-enabled
            // <5> server-ip
            Hashtable vxlansHash = null;
            if (networkVxlansHash != null && networkVxlansHash.containsKey(reportingName))
                vxlansHash = (Hashtable)networkVxlansHash.get(reportingName);

            // A missing or empty table prints a message and returns without adding rows.
            if (vxlansHash == null || vxlansHash.size() == 0) {
                System.out.println("[" + entity + "] vxlansHash is null or vxlansHash Size is zero, So return!");
                return;
            }

            Enumeration e = vxlansHash.keys();
            while (e.hasMoreElements()) {
                // get the current vxlansName
                String vxlansName = (String) e.nextElement();

                // get the arrayList corresponding to this vxlan
                ArrayList arrayList = (ArrayList) vxlansHash.get(vxlansName);
                // Six slots are read by index, so shorter lists are skipped instead of aborting
                // the loop through the catch.
                if (arrayList == null || arrayList.size() < 6) {
                    continue;
                }

                // extract values from arrayList
                Integer vlanIdInt = (Integer) arrayList.get(0);
                String srcIp = (String) arrayList.get(1);
                String dstIp = (String) arrayList.get(2);
                String lbMode = (String) arrayList.get(3);
                String isServerIpEnabled = (String) arrayList.get(4);
                // The cast to Long happens before the helper is called. A non-Long value therefore
                // throws here, into the outer catch, not inside getLongAsString.
                String serverIpStr = getLongAsString ((Long) arrayList.get(5));

                // process vlan id
                String vlanId = "-";
                // -5 stands for a null id, so one ">= 0" test sends null and negative ids to "-";
                // 12 becomes "12".
                int vlanIdInt1 = -5;
                if (vlanIdInt != null) {
                    vlanIdInt1 = vlanIdInt.intValue();
                }
                if (vlanIdInt1 >= 0) {
                    vlanId = vlanIdInt1 + "";
                }

                // Each null or empty text column becomes "-", so the row never holds an empty
                // cell.
                if (srcIp == null || srcIp.length() <= 0) srcIp = "-";
                if (dstIp == null || dstIp.length() <= 0) dstIp = "-";
                if (lbMode == null || lbMode.length() <= 0) lbMode = "-";
                if (isServerIpEnabled == null || isServerIpEnabled.length() <= 0) isServerIpEnabled = "-";

                // The adds set the column order: VLAN id, source IP, destination IP, lb mode,
                // server-IP-enabled flag, server IP.
                ArrayList measure = new ArrayList();
                measure.add(vlanId);
                measure.add(srcIp);
                measure.add(dstIp);
                measure.add(lbMode);
                measure.add(isServerIpEnabled);
                measure.add(serverIpStr);

                addNewMeasure(vxlansName, measure);
            }

        } catch (Exception ex) {
            System.out.println("[" + entity + "] Exception occur at computeMeasures() method runnning time " + ex);
            configError = true;
        }
    }

    /**
     * Returns the decimal text of l when it is non-null and non-negative, and "-" otherwise: 0
     * gives "0", while null and -3 give "-". If an exception is caught, it is printed and "-" is
     * still returned, because longStr is assigned only as the last step.
     */
    private String getLongAsString(Long l) {
        String longStr = "-";
        try {
            long longVal = -5;
            if (l != null) {
                longVal = l.longValue();
            }
            if (longVal >= 0) {
                longStr = longVal + "";
            }

        } catch (Exception ex) {
            System.out.println("[" + entity + "] Exception occur will running getLongAsString() method. \n" + ex);
        }
        return longStr;
    }

    //************************************************************************
    //*    main
    //************************************************************************
    public static void main(String args[]) {
        CtxNsNetworkVxlans_cf test = new CtxNsNetworkVxlans_cf(args);
        // computeMeasures ignores params, so an empty table is enough.
        test.computeMeasures (new Hashtable());
    }
    //************************************************************************

}
