/*
 * Reads the device uptime in seconds over SNMP on each poll and reports three values. The first is
 * a flag that is 1 when uptime did not go down since the previous poll, the second is total uptime
 * in whole minutes, and the third is the uptime gained since the previous poll in minutes. The
 * previous reading is kept in prevSysuptime, which starts at 0, so on the first poll the gained
 * minutes equal the total.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DTUptimeTest extends EgSnmpGenericTest{
    /**
     * Seconds read at the last poll; replaced at the end of every computeMeasures call that gets
     * that far.
     */
    private double prevSysuptime = 0;
    
    public DTUptimeTest(String[] args) {
        super(args);
        isNewDynamicInfoTest = true;
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion"); 
        community = getValueForParam("snmpCommunity");
        setMeasureCount(3);
        String deb = getValueForParam("debug");               
        if(deb == null)
            debug = false;    
        if((deb != null) && ((deb.equalsIgnoreCase("true")) || (deb.equalsIgnoreCase("yes"))))
            debug = true;
    }
    
    public void computeMeasures(Hashtable ht){
        ArrayList dList = new ArrayList();
        double dt_boot_status = 0;
        String sysuptime = getMeasure(".1.3.6.1.4.1.2592.3.2.1");
        if(debug)
            System.out.println("[DtUptimeTest] uptime==============:" + sysuptime);
        // An empty reply, which getMeasure returns when the SNMP call fails, makes parseDouble
        // throw and ends the poll before anything is reported.
        double upTime = Double.parseDouble(sysuptime);
        double tot_uptime_min = upTime/60;
        if(debug)
            System.out.println("[DtUptimeTest] tot_uptime_min===========:" + tot_uptime_min);
        // Example: 7200 seconds now and 6900 before gives 300 seconds, which is 5 minutes and flag
        // 1; a reading lower than the previous one gives a negative difference and flag 0.
        double diffValue = (Double.parseDouble(sysuptime)) - prevSysuptime;
        if(debug)
            System.out.println("[DtUptimeTest] diffValue:" + diffValue);
        double diffValue_mins = diffValue/60;
        if(debug)
            System.out.println("[DtUptimeTest] diffValue_mins:" + diffValue_mins);
        
        if(diffValue >= 0){
            dt_boot_status = 1;
        }
        if(debug){
            System.out.println("[DtUptimeTest] Is System Booted : " + dt_boot_status);
            System.out.println("[DtUptimeTest] Total uptime in Mins " + Math.round(tot_uptime_min));
            System.out.println(" [DtUptimeTest] Current uptime in Mins " + diffValue_mins );
            
        }
        dList.add(new Double(dt_boot_status));
        // Total minutes are rounded, so 7230 seconds is 120.5 minutes and is reported as 121.
        dList.add(new Double(Math.round(tot_uptime_min)));
        dList.add(new Double(diffValue_mins ));
        if(debug)
            System.out.println("[DTUptimeTest] Measure List ====================>" + dList);
        addNewMeasure(dList);
        prevSysuptime = upTime;
    }
    
    /**
     * Skips left sides starting with a dot and returns the right side of the last remaining pair,
     * or an empty string if none remains.
     */
    public String getMeasure(String oidName){
        boolean flag = runSnmpCmdForOid(oidName);
        String portId = "";
        String portValue = "";
        if(flag){
            for(int i=0;i<lhs.length;i++){
                if(!lhs[i].startsWith(".")){
                    portId = lhs[i];
                    portValue = rhs[i];
                    
                }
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
        DTUptimeTest dtu = new DTUptimeTest(arg);
        dtu.computeMeasures(new Hashtable());
    }
    
    
}
