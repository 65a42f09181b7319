/*
 * Reports, for each key taken from the values of the first table, how much two numbers read from
 * two other tables changed since the previous run, with the second change divided by byteToMb. A
 * probe of versionoid chooses which of two OID sets is read, and getMeasure turns each set into an
 * index-keyed table. The tables are joined by index into curhash and compared with prevhash, the
 * copy kept from the previous run. The first run reports a -5 pair for each key; later runs report
 * the differences, with -5 where a reading was negative or a value went down.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This monitor calculates various stats of a fortinet appliance
 *
 */
class FgFnPolicyTest extends EgSnmpGenericTest {

    public Hashtable curhash = new Hashtable();
    public Hashtable prevhash = new Hashtable();
    /**
     * 1024 * 1024 = 1048576, the divisor for the second difference.
     */
    double byteToMb = 1024 * 1024;
    private static String versionoid = ".1.3.6.1.4.1.12356.1.1.0";
    /**
     * Keeps the empty-table error from being written to the error file more than once for the life
     * of this object.
     */
    boolean isFirst = true;
    boolean b_result = false;

    public FgFnPolicyTest(String[] params) {
        super(params);
        setMeasureCount(2);
        super.snmpPortNo = getValueForParam("snmpPort");
        super.snmpVersion = getValueForParam("snmpVersion");
        super.community = getValueForParam("snmpCommunity");
        super.isNewDynamicInfoTest = true;
    }

    /**
     * Reports per policy the changes of its counters since the previous run
     */
    public void computeMeasures(Hashtable params) {
        try {
            Hashtable fnPolicyIdTable = new Hashtable();
            Hashtable fnPolicypackageTable = new Hashtable();
            Hashtable fnPolicyvdomTable = new Hashtable();

            b_result = runSnmpCmdForOid(versionoid);
            System.err.println("[FgFnPolicyTest:] b_result::" + b_result);
            if (b_result == true) {
                fnPolicyIdTable = getMeasure(".1.3.6.1.4.1.12356.8.1.1.2");
                fnPolicypackageTable = getMeasure(".1.3.6.1.4.1.12356.8.1.1.3");
                fnPolicyvdomTable = getMeasure(".1.3.6.1.4.1.12356.8.1.1.4");
            } else {
                fnPolicyIdTable = getMeasure(".1.3.6.1.4.1.12356.101.5.1.2.1.1.1");
                fnPolicypackageTable = getMeasure(".1.3.6.1.4.1.12356.101.5.1.2.1.1.2");
                fnPolicyvdomTable = getMeasure(".1.3.6.1.4.1.12356.101.5.1.2.1.1.3");
            }
            // An empty first table leaves nothing to join, so the run ends before curhash or
            // prevhash change.
            if (fnPolicyIdTable == null || fnPolicyIdTable.size() == 0) {
                if (isFirst) {
                    logToErrorFile("Error :", "FgFnPolicyTest error occured in getMeasure for targetHost", targetHost);
                    isFirst = false;
                }
                return;
            }
            String fnPolicyId = "";
            String fnPolicyName = "";
            String policypackage = "";
            this.curhash = new Hashtable();
            for (Enumeration e = fnPolicyIdTable.keys(); e.hasMoreElements();) {
                String indexstr = (String) e.nextElement();
                // The value in the first table, not the index, becomes the key, so indexes that
                // share a value leave only one entry, whichever the enumeration reaches last.
                fnPolicyName = (String) fnPolicyIdTable.get(indexstr);
                policypackage = (String) fnPolicypackageTable.get(indexstr);
                fnPolicyId = (String) fnPolicyvdomTable.get(indexstr);
                ArrayList measureList = new ArrayList();
                // A non-numeric or missing value throws here; the catch below prints it, and the
                // run ends with no measures and prevhash unchanged.
                measureList.add(new Double(policypackage));
                measureList.add(new Double(fnPolicyId));
                curhash.put(fnPolicyName, measureList);
            }

            if (curhash != null && curhash.size() > 0) {
                for (Enumeration e = curhash.keys(); e.hasMoreElements();) {
                    String key1 = (String) e.nextElement();
                    // Without a previous snapshot each key gets -5 for both measures.
                    if (prevhash == null || prevhash.size() <= 0) {
                        ArrayList measureList = new ArrayList();
                        measureList.add(new Double(-5));
                        measureList.add(new Double(-5));
                        System.out.println("[FgFnPolicyTest] info==>" + key1 + " " + "valueList====>" + measureList);
                        addNewMeasure(key1, measureList);
                        continue;
                    }

                    ArrayList prevlist = (ArrayList) prevhash.get(key1);
                    ArrayList currlist = (ArrayList) curhash.get(key1);
                    // Keys that are new since the previous run are skipped until prevhash holds
                    // them.
                    if (prevlist == null) {
                        continue;
                    }

                    double bytesC = ((Double) currlist.get(0)).doubleValue();
                    double pktsC = ((Double) currlist.get(1)).doubleValue();

                    double bytesP = ((Double) prevlist.get(0)).doubleValue();
                    double pktsP = ((Double) prevlist.get(1)).doubleValue();

                    double bytes = -5;
                    double pkts = -5;

                    if (bytesC >= 0 && bytesP >= 0) {
                        bytes = bytesC - bytesP;
                    }
                    // Example: a rise of 2097152 in the second value gives 2097152 / 1048576 = 2.
                    if (pktsC >= 0 && pktsP >= 0) {
                        pkts = (pktsC - pktsP) / byteToMb;
                    }


                    // A fall between runs gives -5 rather than a negative number.
                    if (bytes < 0) {
                        bytes = -5;
                    }
                    if (pkts < 0) {
                        pkts = -5;
                    }

                    ArrayList measureList = new ArrayList();
                    measureList.add(new Double(bytes));
                    measureList.add(new Double(pkts));

                    System.out.println("[FgFnPolicyTest]" + "info====>" + key1 + " " + " MeasureList===>" + measureList);
                    addNewMeasure(key1, measureList);
                }
                // A shallow copy is enough because curhash and its lists are rebuilt on every run.
                prevhash = (Hashtable) curhash.clone();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Hashtable getMeasure(String oid) {
        boolean b_result = runSnmpCmdForOid(oid);
        Hashtable retTable = new Hashtable();
        String key = "";
        String val = "";
        try {
            if (b_result == true) {
                for (int i = 0; i < lhs.length; i++) {
                    key = lhs[i];
                    val = rhs[i];
                    // Keys that begin with a dot are left out of the table.
                    if (key.startsWith(".")) {
                        continue;
                    }
                    retTable.put(key, val);
                }
            }
        } catch (Exception e) {
            // An exception while copying entries is logged, and the entries gathered so far are
            // still returned.
            logToErrorFile("Error :", "FgFnAppIMTest error occured in getMeasure", e.toString());
            e.printStackTrace();
        }
        return retTable;
    }
}
