/*
 * Reads one memory-allocation value over SNMP on each poll and reports it as a single measure in
 * megabytes, or -5 when the reply is empty.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DTMemUsageTest extends EgSnmpGenericTest {
    public DTMemUsageTest(String[] args) {
        super(args);
        isNewDynamicInfoTest = true;
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion"); 
        community = getValueForParam("snmpCommunity");
        // One measure, matching the single-entry list built in computeMeasures.
        setMeasureCount(1);
        // true or yes, in any case, turns debug on and a missing value turns it off; other values
        // leave it as it was.
        String deb = getValueForParam("debug");               
        if (deb == null){
            debug = false;    
        }
        if((deb != null) && ((deb.equalsIgnoreCase("true")) || (deb.equalsIgnoreCase("yes")))){
            debug = true;
        }
    }
    /**
     * An empty reply, including a failed SNMP call, is reported as -5; a non-numeric reply throws
     * when parsed.
     */
    public void computeMeasures(Hashtable ht){
        String memallocbytes = getMeasure(".1.3.6.1.4.1.2592.3.2.2");
        if(debug)
            System.out.println("[DTMemoryTest] Allocated Memory in Bytes =======> " + memallocbytes);
        double memallocmb = -5;
        // Bytes are divided by 1024*1024, so 3145728 becomes 3.0.
        if(memallocbytes.length() > 0)
            memallocmb = Double.parseDouble(memallocbytes)/(1024*1024);
        if(debug)
            System.out.println("[DTMemUsageTest] Memory in MB " + memallocmb);
        ArrayList dList = new ArrayList();
        dList.add(new Double(memallocmb ));
        if(debug)
            System.out.println("[DTMemUsageTest]:Measure List Values =================>" + dList);
        addNewMeasure(dList);
    }
    
    /**
     * Returns the right side of the last pair read when runSnmpCmdForOid returns true, or an empty
     * string when it returns false or gives no pairs; no left side is skipped here.
     */
    public String getMeasure(String oidName){
        boolean flag = runSnmpCmdForOid(oidName);
        String portId = "";
        String portValue = "";
        if(flag){
            for(int i=0;i<lhs.length;i++){
                portId = lhs[i];
                portValue = rhs[i];
            }
        }
        return portValue;
    }
    
    public static void main(String[] args){
        String arg[] = new String[10];
        arg[0] = "-host";
        arg[1] = "192.168.8.30";
        arg[2] = "-port";
        arg[3] = "NULL";
        arg[4] = "-snmpPort";
        arg[5] = "161";
        arg[6] = "-snmpversion";
        arg[7] = "v1";
        arg[8] = "-snmpCommunity";
        arg[9] = "public";
        DTMemUsageTest dtm = new DTMemUsageTest(arg);
        dtm.computeMeasures( new Hashtable());
    }
    
    
}
