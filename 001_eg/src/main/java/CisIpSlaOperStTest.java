import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * <BODY TEXT="#000000" LINK="#0000ff" VLINK="#800080" ALINK="#0000ff"> <br>
 * <h1>
 * <b>Cisco IP SLA Operation State Test 
 * </b></h1> What It Does:<br>
 * Collects the IP SLA Operation status.<br>
 * Where It Works:<br>
 * This tests works only when support for CISCO IP SLA MIB is enabled on the
 * target host.<br>
 * 
 * Metrics Collected:
 * <br>
 */
class CisIpSlaOperStTest extends CiscoIPSLABaseTest {

    Hashtable ddHash = new Hashtable();

    public CisIpSlaOperStTest(String args[]) {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

   /*** Overriding the base class API
    * computeDynamicMeasure should be implemented
	     * 
	     * @param paramHash
	     *            "Hashtable" of params
	     */
	    public void computeMeasures(Hashtable paramHash) {
        try {
            // Call base class method to collect the varBind data
            collectMetrics();
            // The base collector files results under reportingName; a missing entry means nothing
            // was collected this cycle.
            ArrayList measureList = (ArrayList) totalHash.get(reportingName);
            System.out.println(" [CisIpSlaOperStTest]reporting name:" + reportingName
                    + " targetHost:::" + targetHost + "Current Time::"
                    + new Date().toString() + " totalList::"
                    + measureList);
            if (measureList == null || measureList.size() == 0) {
                return;
            }

            // index 0 holds the operation state information, index 3 the
            // detailed diagnosis data
            Hashtable totalOperSt2CountHT = (Hashtable) measureList.get(0);
            // The diagnosis table is replaced on every run, and the _DD class reads this field
            // from the same instance.
            ddHash = (Hashtable) measureList.get(3);

            Hashtable OperatioStatusInfo = totalOperSt2CountHT;
            if (OperatioStatusInfo != null && OperatioStatusInfo.size() > 0) {
                Enumeration keys = OperatioStatusInfo.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    ArrayList numberInfo = (ArrayList) OperatioStatusInfo
                            .get(key);
                    // The measure is how many entries the state's list holds, not the values in
                    // it.
                    int totalCount = numberInfo.size();
                    ArrayList measureList1 = new ArrayList();
                    measureList1.add(new Double(totalCount));
                    System.out
                            .println("[CisIpSlaOperStTest] key::" + key+ " measureList::"+measureList1);
                    // Each state key becomes one dynamic instance with a single measure.
                    addNewMeasure(key,measureList1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String args[]) {
        // argsTest is never used; the test is built from the real command-line args.
        String argsTest[] = new String[] { "-host", "192.168.10.247", "-port",
                "NULL", "-snmpPort", "161", "-snmpversion", "v1",
                "-snmpCommunity", "public" };
        Hashtable dummyParam = new Hashtable();
        CisIpSlaOperStTest obj = new CisIpSlaOperStTest(args);
        try {
           
            obj.computeMeasures(dummyParam);
        } catch (Exception e) {
            e.printStackTrace();

        }
       

    }
}
