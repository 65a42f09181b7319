/*
 * Reads two login totals over SNMP on each poll and reports four values: both totals and the
 * change in each since the previous poll. The previous totals are kept in fields and replaced at
 * the end of every computeMeasures call that gets that far, so the change values need an earlier
 * poll with positive totals.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DTSecurityTest extends EgSnmpGenericTest{
    
    /**
     * Totals from the last poll; they stay 0 until the first poll ends, which makes the first
     * changes -5.
     */
    private double prev_tot_succ_login = 0;
    private double prev_tot_fail_login = 0;
    
    public DTSecurityTest(String[] args) {
        super(args);
        isNewDynamicInfoTest = true;
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion"); 
        community = getValueForParam("snmpCommunity");
        // Four matches the size of dList built in computeMeasures.
        setMeasureCount(4);
        String deb = getValueForParam("debug");               
        if(deb == null)
            debug = false;    
        if((deb != null) && ((deb.equalsIgnoreCase("true")) || (deb.equalsIgnoreCase("yes"))))
            debug = true;
    }
    
    public void computeMeasures(Hashtable ht){
        
        ArrayList dList = new ArrayList();
        String tot_succ_login_str = getMeasure(".1.3.6.1.4.1.2592.3.5.1.");
        if(debug)
            System.out.println("[DTSecurityTest] tot_succ_login : " + tot_succ_login_str);
        String tot_failure_login_str = getMeasure(".1.3.6.1.4.1.2592.3.5.2.");
        if(debug)
            System.out.println("[DTSecurityTest] tot_failure_login " + tot_failure_login_str );
        
        
        // An empty reply becomes -5 so that it can be parsed below; a non-numeric reply throws
        // from parseDouble and ends the poll.
        if(tot_succ_login_str == null || tot_succ_login_str.length()== 0 )
            tot_succ_login_str = "-5";
        if(tot_failure_login_str == null || tot_failure_login_str.length() == 0 )
            tot_failure_login_str = "-5";
        
        double tot_succ_login_d = Double.parseDouble(tot_succ_login_str);
        if(debug)
            System.out.println("[DTSecurityTest] tot_succ_login_d " + tot_succ_login_d);
        double tot_fail_login_d = Double.parseDouble(tot_failure_login_str);
        if(debug)
            System.out.println("[DTSecurityTest] tot_fail_login_d " + tot_fail_login_d);
        double curr_succ_login,curr_fail_login;
        // A change is computed only when both the current and previous totals are above zero; for
        // example 120 now and 100 before gives 20. A total of exactly 0, or the -5 marker, on
        // either side gives -5.
        if(tot_succ_login_d >0 && prev_tot_succ_login > 0){
            curr_succ_login = tot_succ_login_d - prev_tot_succ_login;
        }
        
        else{
            curr_succ_login = -5; 
        }
        if(debug)
            System.out.println(" [DTSecurityTest] curr_succ_login " + curr_succ_login );
        if(tot_fail_login_d >0 && prev_tot_fail_login > 0){
            curr_fail_login = tot_fail_login_d - prev_tot_fail_login;
        }
        else{
            curr_fail_login = -5; 
        }
        
        if(debug)
            System.out.println("[DTSecurityTest] curr_fail_login  " + curr_fail_login);
        // The totals are reported from the strings as read, so -5 appears where the reply was
        // empty.
        dList.add(new Double(tot_succ_login_str));
        dList.add(new Double(tot_failure_login_str));
        dList.add(new Double(curr_succ_login));
        dList.add(new Double(curr_fail_login));
        if(debug){
            System.out.println("[DTUptimeTest]:Measure====================>" + dList);
        }
        addNewMeasure(dList);
        // These are stored after reporting, including a -5 total, which makes the next poll's
        // change -5 as well.
        prev_tot_succ_login = tot_succ_login_d;
        prev_tot_fail_login = tot_fail_login_d;
        
    }
    
    /**
     * Returns the right side of the last pair when the SNMP call returns true, otherwise an empty
     * string.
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
        DTSecurityTest dts = new DTSecurityTest(arg);
        dts.computeMeasures( new Hashtable());
    }
    
}
