/*
 * Reports one value read by SNMP as this test's single measure. The constructor takes the SNMP
 * port, version and community from the test parameters. computeMeasures then queries a fixed OID
 * through getMeasure and passes the number to addNewMeasure, or -5 when the value is missing,
 * unparsable or negative.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class ANLBFanTest extends EgSnmpGenericTest {

    public ANLBFanTest( String[] args ) {

        super( args );
        setMeasureCount(1);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community=getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;
    }
    private static final int ANLBFANTEST_MEASURECOUNT = 1;
    /**
     * Runs one collection with fixed connection arguments.
     */
    public static void main(String args[]){
        ANLBFanTest test = new ANLBFanTest(new String[] {
                "-host", "192.168.9.90",
                "-port", "NULL",
                "-snmpPort","161",
                "-snmpVersion","v1",
                "-snmpCommunity","public"});
        test.computeMeasures(new Hashtable());

    }


    public void computeMeasures( Hashtable ht )
{
        try{
        
        // Negative results, including getMeasure's -5, are reported as -5.
        double fanTemp = getMeasure(".1.3.6.1.4.1.7564.32.2.0");
            if(fanTemp<0)
                fanTemp = -5d;
            ArrayList arr = new ArrayList();
            arr.add(new Double(fanTemp));

            addNewMeasure(arr);
        }
        catch(Exception e)
        {
            logToErrorFile("Error:",""+entity+",Error occur in computeMeasures",e.toString());
            e.printStackTrace();
        }
}





    /**
     * Calls runSnmpCmdForOid and, if it succeeds, parses the rhs entry at each index of lhs, with
     * the last index deciding the result. Empty or unparsable entries give -5, as does a failed
     * call.
     */
    public double getMeasure(String snmpOID){

        boolean flag = runSnmpCmdForOid(snmpOID);
        double d = -5;
        String val = null;
        String tempMeasure=null;
        if(flag)
        {
            for (int i = 0; i < lhs.length; i++)
            {
                String part1 = lhs[i];

                if(rhs[i]!=null && rhs[i].trim().length()>0)
                    part1 = rhs[i].trim();
                else part1 ="-5";

                try
                {
                      d = Double.parseDouble(part1);
                }
                catch (Exception e)
                {
                    d = -5;
                    logToErrorFile("Error:",""+entity+",Error occur in getMeasure",e.toString());
                    e.printStackTrace();
                }
            }
        }

        return d;
    }

}
