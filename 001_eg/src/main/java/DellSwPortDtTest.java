/*
 * Collects five numeric values for each entry of an SNMP table on the switch and publishes them
 * under a per-entry name. getMeasure walks the OID ending .5 and inverts the result. getMeasure1
 * issues one further query per entry to fetch that entry's name, and getMeasures loads the five
 * value columns keyed by row key. computeMeasures joins them all on that key. Every helper reads
 * the inherited lhs and rhs arrays right after runSnmpCmdForOid, so each walk becomes a Hashtable
 * before the next walk starts.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This test retrieves and displays the port details of a Dell Switch
 */
public class DellSwPortDtTest extends EgSnmpGenericTest {
    /**
     * Cleared after the first empty walk is logged, so later empty polls on this instance stay
     * silent.
     */
    boolean isFirst = true;

    public DellSwPortDtTest(String args[]) {
        super(args);
        setMeasureCount(5);
        snmpPortNo = this.getValueForParam("snmpPort");
        snmpVersion = this.getValueForParam("snmpVersion");
        community = this.getValueForParam("snmpCommunity");
        super.isDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable input_map) {
        try {
            String oid1 = ".1.3.6.1.4.1.6027.3.19.1.2.4.1.5";
            Hashtable oidresults = getMeasure(oid1);
            // namedic is keyed by row key, the lhs of the first walk: a row with lhs A and rhs B
            // gives oidresults B→A, a name query ending .B, and namedic A→name.
            Hashtable namedic = getMeasure1(oidresults);
            Hashtable colthree = getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.4.1.3");
            Hashtable colfour = getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.4.1.4");
            Hashtable colsix = getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.4.1.6");
            Hashtable colet = getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.4.1.8");
            Hashtable colseven = getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.4.1.7");
            if (oidresults == null || oidresults.size() == 0) {
                if (isFirst) {
                    logToErrorFile("Info :", "DellSwPortDtTest error occured in getMeasure for targetHost:", targetHost);
                    isFirst = false;
                }
                return;
            }
            Enumeration e = oidresults.keys();
            while (e.hasMoreElements()) {
                String nexthost = (String) e.nextElement();
                String Nexthost = (String) oidresults.get(nexthost);
                String name = (String) namedic.get(Nexthost);
                // Each column is read by that row key; a row missing from a column gives null,
                // which getDouble turns into -5.
                String unt = (String) colthree.get(Nexthost);
                String grf = (String) colfour.get(Nexthost);
                String thr = (String) colsix.get(Nexthost);
                String ff = (String) colet.get(Nexthost);
                String ss = (String) colseven.get(Nexthost);
                double unit = getDouble(unt);
                double graf = getDouble(grf);
                double thre = getDouble(thr);
                double fff = getDouble(ff);
                double sss = getDouble(ss);
                // Values go in the order of OID endings .3, .4, .6, .8, .7, which gives the five
                // slots set by setMeasureCount(5).
                ArrayList alarmList = new ArrayList();
                alarmList.add(new Double(unit));
                alarmList.add(new Double(graf));
                alarmList.add(new Double(thre));
                alarmList.add(new Double(fff));
                alarmList.add(new Double(sss));
                addNewMeasure(name, alarmList);
            }

        } catch (Exception e) {
            // A non-numeric value thrown from getDouble lands here and ends the loop, so rows not
            // yet reached get no measure in this poll.
            e.printStackTrace();
        }
    }


    public Hashtable getMeasures(String oid) {
        boolean gotResult = runSnmpCmdForOid(oid);
        String message = "";
        String strMsg = "";
        Hashtable oidresults = new Hashtable();
        try {
            if (gotResult) {
                for (int i = 0; i < lhs.length; i++) {
                    String nexthost = lhs[i];
                    String Nexthost = rhs[i];
                    // Rows with an empty lhs are dropped; the key is trimmed but the value is not,
                    // and a repeated key keeps the last row.
                    if (nexthost != null && nexthost.length() > 0) {
                        oidresults.put(nexthost.trim(), Nexthost);
                    }
                }
            }
        } catch (Exception e) {
            logToErrorFile("Error:", "DellSwPortDtTest error occured in getMeasures", e.toString());
            e.printStackTrace();
        }
        return oidresults;
    }

    public Hashtable getMeasure(String oid) {
        boolean gotResult = runSnmpCmdForOid(oid);
        Hashtable oidresults = new Hashtable();
        try {
            if (gotResult) {
                for (int i = 0; i < lhs.length; i++) {
                    // Inverts the walk (rhs→lhs), trimming both sides in place in the shared
                    // arrays; rows with an empty rhs are dropped, and a repeated rhs keeps the
                    // last lhs.
                    if (rhs[i] != null && rhs[i].length() > 0) {
                        rhs[i] = rhs[i].trim();
                        lhs[i] = lhs[i].trim();
                        oidresults.put(rhs[i], lhs[i]);
                    }
                }
            }
        } catch (Exception e) {
            logToErrorFile("Error:", "DellSwPortDtTest error occured in getMeasure", e.toString());
            e.printStackTrace();
        }
        return oidresults;
    }

    public Hashtable getMeasure1(Hashtable results) {
        Hashtable oidresults = new Hashtable();
        String oid="";
        Enumeration e = results.keys();
        while (e.hasMoreElements()) {
            String nexthost = (String) e.nextElement();
            String Nexthost = (String) results.get(nexthost);
             oid=".1.3.6.1.2.1.2.2.1.2."+nexthost;
            boolean gotResult = runSnmpCmdForOid(oid);
            String message = "";

            try {
                if (gotResult) {
                    // Each returned row is written under the same key, so when there are several
                    // rows the last rhs is kept.
                    for (int i = 0; i < lhs.length; i++) {
                        oidresults.put(Nexthost, rhs[i]);
                    }
                }
            } catch (Exception ex) {
                logToErrorFile("Error:", "DellSwPortDtTest error occured in getMeasure1", ex.toString());
                ex.printStackTrace();
            }
        }
        return oidresults;
    }


    public double getDouble(String oid) {
        double val = 0;
        // Null or empty text gives -5, marking a missing value; other text is parsed, and a
        // non-numeric value throws NumberFormatException.
        if (oid != null && oid.length() > 0) {
            
            val = Double.parseDouble(oid);
        }else {
                val = -5;
            }
        
        return val;
    }

    public static void main(String[] args) {
        DellSwPortDtTest obj = new DellSwPortDtTest(args);
        obj.computeMeasures(new Hashtable());
    }


}
