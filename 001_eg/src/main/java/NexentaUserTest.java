/*
 * Queries a single OID over SNMP, named noOfUserOid in the code, and reports its value as the only
 * measure. getMeasure runs the query and parses the reply with EgLangInfo.getDoubleValue, falling
 * back to 0.
 */
import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Hashtable;

class NexentaUserTest extends EgSnmpGenericTest{

    private final static int NEXENTA_USER_MEASURE_COUNT=1;
    /**
     * The SNMP port, version and community are read from the test parameters before the measure
     * count is set.
     */
    public NexentaUserTest(String args[]){
        super(args);
        needAgentlessDD = true;
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        setMeasureCount(NEXENTA_USER_MEASURE_COUNT);
    }

    /**
     * Always adds exactly one value, 0 when the query fails, which matches
     * NEXENTA_USER_MEASURE_COUNT.
     */
    public void computeMeasures(Hashtable ht){
        double noOfUsers = 0.0;
        String noOfUserOid = ".1.3.6.1.2.1.25.1.5.0";
        noOfUsers = getMeasure(noOfUserOid);
        if(debug){
            System.out.println((new StringBuilder(String.valueOf(String.valueOf(entity)))).append(" : ").append(reportingName).append(" :  noOfUsers==========>").append(noOfUsers).toString());
        }
        ArrayList measure = new ArrayList();
        measure.add(new Double(noOfUsers));
        if(debug){
            System.out.println((new StringBuilder(String.valueOf(String.valueOf(entity)))).append(" : ").append(reportingName).append(" :  measure===>").append(measure).toString());
        }
        addNewMeasure(measure);
    }

    /**
     * A failed query or a parse exception gives 0. When the reply has several entries, the value
     * from the last rhs entry is kept.
     */
    public double getMeasure(String oid){
        boolean output = runSnmpCmdForOid(oid);
        if(debug){
            System.out.println((new StringBuilder(String.valueOf(String.valueOf(entity)))).append(" : ").append(reportingName).append(" :  OID  ===>").append(oid).toString());
        }
        String result = "";
        double measure = 0.0;
        String temp = "";
        if(output){
            for(int i=0; i<lhs.length; i++){
                temp = rhs[i];
                try{
                    measure = EgLangInfo.getDoubleValue(temp);
                }catch(Exception e){
                    measure = 0.0;
                }
            }
        }
        if(debug){
            System.out.println((new StringBuilder(String.valueOf(String.valueOf(entity)))).append(" : ").append(reportingName).append(" : OID value ===>").append(measure).toString());
        }
        return measure;
    }

    /**
     * Runs one collection with fixed parameters. computeMeasures ignores its Hashtable, so an
     * empty one is passed.
     */
    public static void main(String args[]){
        String cmdArrayParam[]={
                "-host","192.168.9.132",
                "-port","NULL",
                "-snmpPort","161",
                "-snmpversion","v1",
                "-snmpCommunity","public"
        };
        NexentaUserTest nxUser = new NexentaUserTest(cmdArrayParam);
        Hashtable ht = new Hashtable();
        nxUser.computeMeasures(ht);
    }

}
