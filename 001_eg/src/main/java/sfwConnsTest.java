/*
 * Takes two single SNMP readings and reports them together as one unlabelled two-value measure.
 * The constructor reads the port, version and community parameters and declares two measures.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class sfwConnsTest extends EgSnmpGenericTest
{
    public sfwConnsTest(final String[] args)
    {
        super(args);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        setMeasureCount(2);
    }

    public void computeMeasures(final Hashtable arg0)
    {
        final ArrayList measureList = new ArrayList();
        // The order of these two calls fixes the measure order: first OID, then second.
        final String Connection = getMeasure(".1.3.6.1.4.1.8741.1.3.1.1");
        final String Utilized = getMeasure(".1.3.6.1.4.1.8741.1.3.1.2");
        measureList.add(new Double(Connection));
        measureList.add(new Double(Utilized));
        System.out.println("[sfwConnsTest]:Non Info====================>" + measureList);
        addNewMeasure(measureList);
    } //end of compute measures

    /**
     * Returns the rhs of the last pair after a successful query. If the query fails or returns
     * nothing it returns "", and new Double("") then throws NumberFormatException in
     * computeMeasures.
     */
    public String getMeasure(final String snmpOid)
    {
        String lhsValue = "";
        String rhsValue = "";
        final boolean flag = runSnmpCmdForOid(snmpOid);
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
