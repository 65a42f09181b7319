/*
 * Reports one measure set per IP SLA key, taken from data that the base class collectMetrics
 * stores in totalHash under this test's reportingName. Entry 2 of that list is a table mapping
 * each key to its ready-made measure list, and each pair is passed to addNewMeasure as a dynamic
 * instance. The same table is also kept in ddHash.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * Cisco IP Sla Operation
 */
class CisIpSlaOperTest extends CiscoIPSLABaseTest {

    /**
     * Holds the table read from entry 2 on the last successful run, so it remains available after
     * computeMeasures returns.
     */
    Hashtable ddHash = new Hashtable();

    public CisIpSlaOperTest(String args[]) {
        super(args);
        setMeasureCount(measureCount);
        // Marks the test as reporting one instance per key through addNewMeasure(key, list).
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
            System.out.println(" [CisIpSlaOperTest]reporting name:" + reportingName
                    + " targetHost:::" + targetHost + "Current Time::"
                    + new Date().toString() + " totalList::"
                    + measureList);
            // If the base class collected nothing for this reporting name, nothing is reported
            // this run.
            if (measureList == null || measureList.size() == 0) {
                return;
            }

            // ddHash and the measure table both come from entry 2, so they refer to the same
            // table.
            ddHash = (Hashtable) measureList.get(2);
            Hashtable totalOtherTypes2CountHT = (Hashtable) measureList.get(2);

            Hashtable OperatioStatusInfo = totalOtherTypes2CountHT;
            if (OperatioStatusInfo != null && OperatioStatusInfo.size() > 0) {
                Enumeration keys = OperatioStatusInfo.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    ArrayList measureList1 = (ArrayList) OperatioStatusInfo
                            .get(key);
                    System.out
                            .println("[CisIpSlaOperTest] key::" + key+ " measureList::"+measureList1);
                    // Each key becomes its own instance, and its list is passed on unchanged as
                    // that instance's measures.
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
        // The test is built from the real command-line arguments.
        CisIpSlaOperTest obj = new CisIpSlaOperTest(args);
        try {
           
            obj.computeMeasures(dummyParam);
        } catch (Exception e) {
            e.printStackTrace();

        }
        

    }
}
