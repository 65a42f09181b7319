import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * <BODY TEXT="#000000" LINK="#0000ff" VLINK="#800080" ALINK="#0000ff"> <br>
 * <h1>
 * <b>Cisco IP SLA Operation Type Test
 * </h1> What It Does:<br>
 * Collects the IP SLA Operation Type details.<br>
 * Where It Works:<br>
 * This tests works only when support for CISCO IP SLA MIB is enabled on the
 * target host.<br>
 * 
 * Metrics Collected:
 * <br>
 */
class CisIpSlaOperTyTest extends CiscoIPSLABaseTest {

    Hashtable ddHash = new Hashtable();


    public CisIpSlaOperTyTest(String args[]) {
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
            ArrayList measureList = (ArrayList) totalHash.get(reportingName);
            System.out.println(" [CisIpSlaOperTyTest]reporting name:" + reportingName
                    + " targetHost:::" + targetHost + "Current Time::"
                    + new Date().toString() + " totalList::"
                    + measureList);
            if (measureList == null || measureList.size() == 0) {
                return;
            }

            // Index 1 holds the per-type tables, which sets this apart from the state test (index
            // 0) and the operation test (index 2).
            Hashtable operTypeHashTablesData = (Hashtable) measureList.get(1);

            Hashtable OperatioStatusInfo = operTypeHashTablesData;
            if (OperatioStatusInfo != null && OperatioStatusInfo.size() > 0) {
                Enumeration keys = OperatioStatusInfo.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    ArrayList measureList1 = (ArrayList) OperatioStatusInfo
                            .get(key);
                    System.out
                            .println("[ CisIpSlaOperTyTest] Key::" + key+ " measureList::"+measureList1);
                    // Lists are reported as stored, one dynamic instance per operation type key.
                    addNewMeasure(key,measureList1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String args[]) {
        String argsTest[] = new String[] { "-host", "192.168.10.247", "-port",
                "NULL", "-snmpPort", "161", "-snmpversion", "v1",
                "-snmpCommunity", "public" };
        Hashtable dummyParam = new Hashtable();
        CisIpSlaOperTyTest obj = new CisIpSlaOperTyTest(args);
        try {
           
            obj.computeMeasures(dummyParam);
        } catch (Exception e) {
            e.printStackTrace();

        }
        

    }

}
