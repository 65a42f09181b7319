/*
 * Produces one eight-column row per VLAN stored under reportingName in the inherited
 * networkVlansHash, keyed by VLAN id. The inner table's keys are Long ids. Each value list holds a
 * String array of interfaces, a Boolean, two Longs and four strings in fixed slots. Every value is
 * turned into display text: interface names joined with commas, the Boolean as text or "none", the
 * Longs as numbers or "-", and blank strings as "-". An empty table or an exception produces no
 * console message; the exception path only sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsNetworkVlans_cf extends CtxNsConfigTestBase {

    public CtxNsNetworkVlans_cf(String[] localArgs) {
        super(localArgs);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
    }

    public void computeMeasures (Hashtable params) {

        try {
            collectMetrics();

            // vlansHash contains the following
            // <vlan-id, arrayList>
            // arrayList contains the following
            // <0> string array of interfaces
            // <1> is-in-use
            // <2> spanning-tree-instance-id
            // <3> spanning-tree-lb-mode
            // <4> spanning-tree-instance-name
            // <5> spanning-tree-lb-exceptions
            // <6> vlan-name
            // <7> vxlan
            Hashtable vlansHash = null;
            if (networkVlansHash != null && networkVlansHash.containsKey(reportingName))
                vlansHash = (Hashtable)networkVlansHash.get(reportingName);

            // Nothing is reported when the table is missing or empty, and the method returns
            // without printing.
            if (vlansHash == null || vlansHash.size() == 0) {
                return;
            }

            Enumeration e = vlansHash.keys();
            while (e.hasMoreElements()) {

                // Keys are cast to Long, so a table keyed by any other type throws into the catch
                // and no further rows are added.
                Long vidLong = (Long) e.nextElement();
                if(vidLong == null){
                    continue;
                }
                
                // get the arrayList corresponding to this vlan
                ArrayList arrayList = (ArrayList) vlansHash.get(vidLong);
                // All eight slots are read below, so shorter lists are skipped rather than failing
                // the loop.
                if (arrayList == null || arrayList.size() < 8) {
                    continue;
                }

                // extract values from arrayList
                String[] interfaces = (String[])arrayList.get(0);
                Boolean isInUse = (Boolean) arrayList.get(1);
                Long stiTmpLong = (Long) arrayList.get(2);
                String stiLbMode = (String) arrayList.get(3);
                String sti = (String) arrayList.get(4);
                String stiLbExceptions = (String) arrayList.get(5);
                String vlanName = (String) arrayList.get(6);
                Long vxlanTmpLong = (Long) arrayList.get(7);

                // process all values to be ready displaying
                String interfacesStr = "-";
                // The first name starts the string and each later one is prefixed by a comma, so
                // {"a","b","c"} becomes "a,b,c". A null or empty array leaves "-".
                if (interfaces != null && interfaces.length >= 0) {
                    for ( int i = 0, m = interfaces.length; i < m; i++) {
                        if (i == 0) {
                            interfacesStr = interfaces[i];
                        } else {
                            interfacesStr = interfacesStr + "," + interfaces[i];
                        }
                    }
                }

                // A null flag is shown as "none" rather than "-", so this column reads differently
                // from the rest.
                String isInUseStr = "none";
                if (isInUse != null) {
                    isInUseStr = isInUse.toString();
                }

                String stiTmpStr = "-";
                // -5 marks a missing id, so the ">= 0" test maps both null and negative ids to
                // "-"; 4 gives "4".
                long stiTmp = -5;
                if (stiTmpLong != null) {
                    stiTmp = stiTmpLong.longValue();
                }
                if (stiTmp >= 0) {
                    stiTmpStr = stiTmp + "";
                }

                if (stiLbMode == null || stiLbMode.length() <= 0) stiLbMode = "-";
                if (sti == null || sti.length() <= 0) sti = "-";
                if (stiLbExceptions == null || stiLbExceptions.length() <= 0) stiLbExceptions = "-";
                if (vlanName == null || vlanName.length() <= 0) vlanName = "-";

                String vxlanTmpStr = "-";
                // Same mapping as the spanning-tree instance id: null or negative becomes "-", and
                // 7 gives "7".
                long vxlanTmp = -5;
                if (vxlanTmpLong != null) {
                    vxlanTmp = vxlanTmpLong.longValue();
                }
                if (vxlanTmp >= 0) {
                    vxlanTmpStr = vxlanTmp + "";
                }

                // The add order sets the eight columns: interfaces, in-use flag, instance id, lb
                // mode, instance name, lb exceptions, VLAN name, vxlan.
                ArrayList measure = new ArrayList();
                measure.add(interfacesStr);
                measure.add(isInUseStr);
                measure.add(stiTmpStr);
                measure.add(stiLbMode);
                measure.add(sti);
                measure.add(stiLbExceptions);
                measure.add(vlanName);
                measure.add(vxlanTmpStr);

                // The Long key becomes the row key as text; for example, 100 becomes "100".
                addNewMeasure(vidLong.toString(), measure);
            }

        } catch (Exception ex) {
            configError = true;
        }
    }

    //************************************************************************
    //*    main
    //************************************************************************
    public static void main(String args[]) {
        CtxNsNetworkVlans_cf test = new CtxNsNetworkVlans_cf(args);
        // params is not read, so main passes an empty table.
        test.computeMeasures (new Hashtable());
    }
    //************************************************************************

}
