/*
 * Reports one SNMP reading as a single unlabelled measure. computeMeasures fetches the value
 * through getMeasure, converts it to Double and passes it to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class sfwCpuTest extends EgSnmpGenericTest
{
    public sfwCpuTest(final String[] args)
    {
        super(args);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        setMeasureCount(1);
    }

    public void computeMeasures(final Hashtable arg0)
    {
        final ArrayList measureList = new ArrayList();
        final String cpu = getMeasure(".1.3.6.1.4.1.8741.1.3.1.3");
        // A failed query leaves "" here, which the Double constructor rejects with
        // NumberFormatException.
        measureList.add(new Double(cpu));
        System.out.println("[sfwCpuTest]:Non Info====================>" + measureList);
        addNewMeasure(measureList);
    } //end of compute measures

    /**
     * Keeps only the rhs of the final pair, so when the reply holds several values the last one
     * wins.
     */
    public String getMeasure(final String snmpOid)
    {
        String lhsValue = "";
        String rhsValue = "";
        boolean flag = runSnmpCmdForOid(snmpOid);
        if (flag)
        {
            for (int i = 0; i < lhs.length; i++)
            {
                lhsValue = lhs[i];
                rhsValue = rhs[i];
            }
        }
        return rhsValue;
    }
}
